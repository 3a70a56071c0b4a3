/*
 * Shows the device's images or videos in a grid, grouped by MediaStore bucket, and collects the
 * file paths the user picks. Intent extras set the limit, media type, preset uris, one-off mode
 * and display texts. The grid is built only after the storage permission callback grants access. A
 * tapped bucket goes through the shared AlbumDataStoreUtil.albumData to AlbumChoiceActivity and is
 * read back and merged into albumList on return. Results go out as a path array in the activity
 * result and as an ImageUri list to the static QuaroraPhotoService.onAlbumListener, which is
 * cleared after use, on back and on destroy.
 */
package com.ixrenix.apaas.photolib.album

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.GridView
import android.widget.TextView
import android.widget.Toast
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.util.AlbumDataStoreUtil
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.activity.NavigationActivity

/**
 * 获相册索引
 */
class AlbumIndexActivity : NavigationActivity() {
    private var adapter: AlbumIndexAdapter? = null
    /**
     * File paths of every selected item across all buckets, rebuilt from each bucket's
     * selectedItemUris and returned as the result array.
     */
    private val uris = ArrayList<String>()
    /**
     * Uris passed in through the "uris" extra; only their count is used, subtracted from maxLimit
     * to get how many more may be picked.
     */
    private val originUris = ArrayList<ImageUri>()//已经存在的
    private var albumList: List<AlbumIndexItem>? = null
    private var maxLimit = 1//多选的最大限制数
    private var gridview: GridView? = null
    private var btnSubmit: Button? = null
    private var maxLimitText: TextView? = null
    private var layoutSubmit: View? = null
    //是否是单独选择
    private var isOneOff = false
    private var albumType = "image"
    /**
     * When non-empty, index 0 is the title, 1 the denial toast, 2 the limit text and 3 the submit
     * button text, so a non-empty array needs at least four entries.
     */
    private var mlTexts: Array<String> = arrayOf()
    private fun initParams()
    {
        mlTexts = intent.getStringArrayExtra("mlTexts")?: arrayOf()
        this.maxLimit = intent.getIntExtra("maxLimit", 1)
        this.albumType = intent.getStringExtra("media_type")?: "image"
        // Every element of the serialized list must be an ImageUri, since each is cast without a
        // type check.
        intent.getSerializableExtra("uris")?.let {
            (it as ArrayList<*>).forEach {
                if (null != it as ImageUri) {
                    val uriVal: ImageUri = it
                    originUris.add(uriVal)
                }
            }
        }
        isOneOff = intent.getBooleanExtra("one-off", false)
    }

    override fun onCreate(paramBundle: Bundle?) {
        super.onCreate(paramBundle)
        setContentView(R.layout.activity_albumindex)
        initParams()
        if (mlTexts.isEmpty())
        {
            navigationBar.setTitle("相册目录".translate())
        }else
        {
            navigationBar.setTitle(mlTexts[0].translate())
        }
        // On denial the screen shows a toast and backs out, which also fires onAlbumCancel; init
        // runs only when access is granted.
        checkPermission(this) { granted ->
            if(!granted)
            {
                if (mlTexts.isEmpty())
                {
                    Toast.makeText(this, "未能获取读取相册权限".translate(), Toast.LENGTH_SHORT).show()
                }else
                {
                    Toast.makeText(this, mlTexts[1].translate(), Toast.LENGTH_SHORT).show()
                }
                onBackPressed()
            }else
            {
                init()
            }
        }
    }

    override fun onClickLeftButton() {
        onBackPressed()
    }

    private fun init() {
        maxLimitText = findViewById(R.id.album_index_maxlimit)
        btnSubmit = findViewById(R.id.album_index_submit)
        layoutSubmit = findViewById(R.id.album_index_submitlayout)
        val list = ArrayList<String>()
        // The list passed is empty, so every AlbumPhotoItem is created with selected false;
        // selections come only from the choice screen.
        albumList = if(albumType == "image") getPhotoAlbum(list) else getVideoAlbum(list)
        adapter = AlbumIndexAdapter(albumList!!, this@AlbumIndexActivity)
        gridview = findViewById(R.id.album_index_gridview)
        gridview?.adapter = adapter
        gridview?.onItemClickListener = clickListener
        // The counter row is hidden when maxLimit is 1 or less, and the submit button shows only
        // in one-off mode.
        layoutSubmit?.visibility = if (maxLimit > 1) View.VISIBLE else View.GONE
        btnSubmit?.visibility = if (isOneOff) View.VISIBLE else View.GONE
        if (mlTexts.isEmpty()) {
            // Remaining allowance, e.g. maxLimit 9 with 2 preset uris gives "7".
            maxLimitText?.text = "最多能选择\\(var)张图片".translate((maxLimit - originUris.size).toString())
        }else
        {
            maxLimitText?.text = mlTexts[2].translate((maxLimit - originUris.size).toString())
        }
        // The button path merges AlbumDataStoreUtil.albumData into its bucket inside
        // submitToListener, then returns the current uris and finishes.
        btnSubmit?.setOnClickListener {
            submitToListener(AlbumDataStoreUtil.albumData)
            returnUri()
        }
        // Marks buckets that hold selections and collects their paths into uris; onActivityResult
        // repeats the same pass after each return.
        for (item in albumList!!) {
            val selectedUris = item.selectedItemUris
            if (selectedUris.size == 0) {
                item.isSelected = false
            } else {
                item.isSelected = true
                uris.addAll(selectedUris)
            }
        }
        // With nothing selected the template is formatted with 0; otherwise the count is handed to
        // translate.
        if (uris.size == 0) {
            if (mlTexts.isEmpty()) {
                btnSubmit?.text = String.format("完成".translate(), uris.size)
            }else
            {
                btnSubmit?.text = String.format(mlTexts[3].translate(), uris.size)
            }
        } else {
            if (mlTexts.isEmpty()) {
                btnSubmit?.text = "完成(\\(var))".translate(uris.size.toString())
            }else
            {
                btnSubmit?.text = mlTexts[3].translate(uris.size.toString())
            }
        }

    }
    //申请权限
    private fun checkPermission(context: Context, callback: (Boolean) -> Unit) {
        // The same request code registers the callback and starts the request; context must be an
        // Activity because of the cast below.
        val requestCode = PermissionRequestUtil.requestCode
        PermissionRequestUtil.addRequestPermission(
            requestCode,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
        ) { isGranted: Boolean, _ ->
            try {
                // Exceptions thrown by the callback, including from init, are printed instead of
                // reaching PermissionRequestUtil.
                callback.invoke(isGranted)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            true
        }.ensurePermissionGranted(requestCode, context as Activity)
    }

    /**
     * Sends the selected paths as a String array under Tag_uris with RESULT_OK and closes the
     * screen.
     */
    protected fun returnUri() {
        val intent = Intent()
        intent.putExtra(AlbumIntentTag.Tag_uris, uris.toTypedArray())
        setResult(Activity.RESULT_OK, intent)
        finish()
    }//end method returnUri

    /**
     * Stores the tapped bucket in the shared AlbumDataStoreUtil.albumData before starting the
     * choice screen; onActivityResult reads it back.
     */
    private val clickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
        AlbumDataStoreUtil.albumData = albumList!![i]
        //缓存选中的相册数据
        val intent = Intent(this@AlbumIndexActivity, AlbumChoiceActivity::class.java)
        intent.putExtra(AlbumIntentTag.Tag_maxLimit, maxLimit)
        intent.putExtra(AlbumIntentTag.Tag_selectedTotal, uris.size)
        // Same remaining allowance as the limit text, e.g. 9 - 2 = 7; selectedTotal carries the
        // count already picked across all buckets.
        intent.putExtra(AlbumIntentTag.Tag_unSelectedTotal, maxLimit - originUris.size)
        intent.putExtra(AlbumIntentTag.Tag_mlTexts, mlTexts)
        intent.putExtra(AlbumIntentTag.Type_Select_one_off, isOneOff)
        // TagSelect pairs this request with the check in onActivityResult.
        startActivityForResult(intent, TagSelect)//相册选择
    }

    /**
     * Flattens the selected items of all buckets into ImageUri objects for the external listener;
     * returns at once when no listener is set.
     */
    private fun submitToListener(albumData: AlbumIndexItem)
    {
        val onAlbumListener = QuaroraPhotoService.onAlbumListener?:return
        val list: MutableList<ImageUri> = ArrayList()
        for (item in albumList!!) {
            // The matching bucket's items are replaced in place, so the AlbumIndexItem objects the
            // adapter holds see the new selection state.
            if (item.dir_id == albumData.dir_id) {
                item.bitList.clear()
                item.bitList.addAll(albumData.bitList)
            }
            val bitList = item.bitList
            for (photoItem in bitList) {
                if (photoItem.isSelect) {
                    val model = ImageUri()
                    model.fileName = photoItem.name
                    model.localPath = photoItem.path
                    model.duration = photoItem.duration
                    // Stamped with the current time in milliseconds, not the media's own date.
                    model.createtime = System.currentTimeMillis().toString() + ""
                    list.add(model)
                }
            }
        }
        onAlbumListener.onAlbum(list)
        // Cleared after one delivery, so a later onBackPressed won't also send onAlbumCancel.
        QuaroraPhotoService.onAlbumListener = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("AlbumIndex", "selected from choice activity")
        if (requestCode == TagSelect) {
            // In one-off mode the sync runs even when the choice screen did not return RESULT_OK.
            if(resultCode == Activity.RESULT_OK || isOneOff)
            {
                // Read before resetAlbumData, which would otherwise lose the bucket edited by the
                // choice screen.
                val albumData = AlbumDataStoreUtil.albumData
                AlbumDataStoreUtil.resetAlbumData()
                // Rebuilt from scratch, so deselections made in the choice screen drop their paths
                // here.
                uris.clear()
                for (item in albumList!!) {
                    if (item.dir_id == albumData.dir_id) {
                        item.bitList.clear()
                        item.bitList.addAll(albumData.bitList)
                    }
                    val selectedUris = item.selectedItemUris
                    if (selectedUris.size == 0) {
                        item.isSelected = false
                    } else {
                        item.isSelected = true
                        uris.addAll(selectedUris)
                    }
                }
                Log.d("AlbumIndex", "selected uris ${uris}")
                // A submit flag from the choice screen delivers the result at once; finish does
                // not stop this method, so the button and grid updates below still run.
                if (data?.getBooleanExtra(AlbumIntentTag.Tag_submit, false) == true) {
                    submitToListener(albumData)
                    returnUri()
                }
                if (uris.size == 0) {
                    btnSubmit!!.text = String.format((if (mlTexts.isEmpty()) "完成" else mlTexts[3]).translate(), uris.size)
                } else {
                    btnSubmit!!.text = (if (mlTexts.isEmpty()) "完成(\\(var))" else mlTexts[3]).translate(uris.size.toString())
                }
                // Redraws the grid so the new isSelected flags show.
                adapter!!.notifyDataSetChanged()
            }
        }
    }


    /**
     * Same grouping as getPhotoAlbum, adding each video's duration from column 2.
     */
    private fun getVideoAlbum(uris: List<String>): List<AlbumIndexItem> {
        val list: MutableList<AlbumIndexItem> = ArrayList()
        val cursor = contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            STORE_VIDEO,
            null,
            null,
            MediaStore.Video.Media._ID + " desc"
        )
        // Keyed by BUCKET_ID; the first row seen for a bucket creates its AlbumIndexItem and later
        // rows append to it.
        val idlist: MutableMap<String, AlbumIndexItem> = HashMap()
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val name = cursor.getString(0)
                cursor.getString(6)
                val path = cursor.getString(1)
                val duration = cursor.getLong(2)
                val tag = cursor.getString(3)
                val dir_id = cursor.getString(4)
                val dir_name = cursor.getString(5)
                val selected = uris.contains(path)
                if (!idlist.containsKey(dir_id)) {
                    val item = AlbumIndexItem()
                    item.name = dir_name
                    item.dir_id = dir_id
                    // Rows come in descending _ID order, so the cover path is the bucket's item
                    // with the highest _ID.
                    item.bitmap= path
                    item.count = "1"
                    item.bitList.add(AlbumPhotoItem(SafeParser.safeToInt(tag), name, path, selected, duration))
                    if (selected) {
                        item.isSelected = true
                    }
                    idlist[dir_id] = item
                } else {
                    val item = idlist[dir_id]!!
                    // count is kept as a string and bumped by parsing, e.g. "3" becomes "4".
                    item.count = (SafeParser.safeToInt(item.count) + 1).toString() + ""
                    item.bitList.add(AlbumPhotoItem(SafeParser.safeToInt(tag), name, path, selected, duration))
                }
            }
            cursor.close()
        }
        // HashMap key order, so buckets are not listed in query order.
        for (key in idlist.keys) {
            list.add(idlist[key]!!)
        }
        return list
    }

    private fun getPhotoAlbum(uris: List<String>): List<AlbumIndexItem> {
        val list: MutableList<AlbumIndexItem> = ArrayList()
        val cursor = MediaStore.Images.Media.query(
            contentResolver,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            STORE_IMAGES,
            null,
            MediaStore.Images.Media._ID + " desc "
        )
        val idlist: MutableMap<String, AlbumIndexItem> = HashMap()
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val name = cursor.getString(0)
                val path = cursor.getString(1)
                // Column 3 is _ID, parsed by SafeParser.safeToInt into the item's tag; column 2 is
                // not read.
                val tag = cursor.getString(3)
                val dir_id = cursor.getString(4)
                val dir_name = cursor.getString(5)
                val selected = uris.contains(path)
                if (!idlist.containsKey(dir_id)) {
                    val item = AlbumIndexItem()
                    item.name = dir_name
                    item.dir_id = dir_id
                    item.bitmap= path
                    item.count = 1.toString() + ""
                    item.bitList.add(AlbumPhotoItem(SafeParser.safeToInt(tag), name, path, selected))
                    if (selected) {
                        item.isSelected = true
                    }
                    idlist[dir_id] = item
                } else {
                    val item = idlist[dir_id]!!
                    item.count = (SafeParser.safeToInt(item.count) + 1).toString() + ""
                    item.bitList.add(AlbumPhotoItem(SafeParser.safeToInt(tag), name, path, selected))
                }
            }
            cursor.close()
        }
        for (key in idlist.keys) {
            list.add(idlist[key]!!)
        }
        return list
    }
    /**
     * Tells the listener the pick was cancelled and clears it; this also covers the permission
     * denial path.
     */
    override fun onBackPressed() {
        QuaroraPhotoService.onAlbumListener?.let {
            it.onAlbumCancel()
            QuaroraPhotoService.onAlbumListener = null
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the static listener so it is not kept past this screen.
        QuaroraPhotoService.onAlbumListener = null
    }

    companion object {
        private const val TagSelect = 1111
        /**
         * Cursors are read by position, so the column order here must match the indices used in
         * getPhotoAlbum and getVideoAlbum.
         */
        private val STORE_IMAGES = arrayOf(
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        )
        private val STORE_VIDEO = arrayOf(
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE
        )
    }
}
