/*
 * A full-screen pager activity that shows a list of ImageUri pages taken from the launching Intent
 * and lets the user delete a page or save one to DCIM/quarora. The ViewPager gets its page count,
 * images and tags from the callback object, and all of these read the same uris list.
 * viewPager.currentItem is used as an index into that list by the delete button, the download icon
 * and the page listener. Pages with an http URL are downloaded into PathConstant.IMAGEPATH and
 * then shown, and other pages go through ImageLoader. Deletions are reported to
 * QuaroraPhotoService.onPhotoEditListener, which onDestroy clears.
 */
package com.ixrenix.apaas.photolib.display

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ixrenix.apaas.lbs.OutFileDownCallBack
import com.ixrenix.apaas.lbs.OutFileDownloader
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.core.ImageLoader
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.core.ImageUriParams
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.service.HandlePhotoService
import com.ixrenix.apaas.widget.view.photo.PhotoQuality

import java.io.File
import java.util.UUID

/**
 * Launch extras are read in onCreate: IMAGEURIPARAMS holds a serializable ImageUriParams,
 * DEFAULTPOSITION is the starting page (default 0) and READONLY hides the delete button.
 */
class MultipleImageViewPagerActivity : AppCompatActivity() {
    /**
     * The page list behind the pager. It is replaced by params.uris in onCreate and shrinks when a
     * page is deleted, so every index from the pager or the callback must be checked against its
     * current size.
     */
    private var uris: MutableList<ImageUri> = arrayListOf()
    private val editPositions: MutableList<Int> = arrayListOf()

    private lateinit var viewPager: ImageViewPager
    private lateinit var btnDelete: View
    private lateinit var ivDownload: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var backContainer: LinearLayout
    private var defaultPosition: Int = 0
    private var readonly: Boolean = false
    private lateinit var layoutBottom: RelativeLayout
    private lateinit var pageIndex: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The full-screen flag is set before setContentView so the layout is laid out without the
        // status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_prewview_multiple)
        val bg = findViewById<RelativeLayout>(R.id.container)
        bg.setBackgroundColor(resources.getColor(R.color.bg_black))
        // If the extra is missing, params is null, no callback or page listener is attached and
        // uris stays empty, so the title and index are cleared.
        val params: ImageUriParams? = intent.getSerializableExtra(IMAGEURIPARAMS) as ImageUriParams?
        defaultPosition = getIntent().getIntExtra(DEFAULTPOSITION, 0)
        readonly = getIntent().getBooleanExtra(READONLY, false)
        viewPager = findViewById(R.id.image_prewview_viewpager)
        btnDelete = findViewById<View>(R.id.image_prewview_delete)
        ivDownload = findViewById<ImageView>(R.id.iv_download)
        tvTitle = findViewById(R.id.tv_title)
        backContainer = findViewById(R.id.image_prewview_backcontainer)
        layoutBottom = findViewById(R.id.layout_bottom)
        pageIndex = findViewById(R.id.image_prewview_pageidex)
        backContainer.setOnClickListener { finish() }
        btnDelete.setVisibility(if (readonly) View.GONE else View.VISIBLE)
        btnDelete.setOnClickListener {
            // Deletion needs a registered listener. Without one the click does nothing, even when
            // readonly is false.
            if (QuaroraPhotoService.onPhotoEditListener != null && !uris.isEmpty()) {
                val index = viewPager.currentItem
                if (index < uris.size) {
                    val uri = uris[index]
                    // The listener is told the index the page had before removal. For example,
                    // with 3 pages on index 2 it gets onDelete(uri, 2), then the list drops to 2
                    // entries and reload makes the pager ask numberOfPager again.
                    QuaroraPhotoService.onPhotoEditListener!!.onDelete(uri, index)
                    uris.removeAt(index)
                    // When the last page is deleted the screen finishes, but refreshTitle and
                    // reload still run in this same click. refreshTitle then takes its empty
                    // branch.
                    if (uris.isEmpty()) {
                        finish()
                    }
                    refreshTitle()
                    viewPager.reload()
                }
            }
        }
        val bitmapIconDownload = IconDataManager.getIcon(this, "download-f", Color.WHITE, 20)
        ivDownload.setImageBitmap(bitmapIconDownload)
        ivDownload.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    val uriList = uris;
                    // get throws if currentItem is outside the list. The catch below turns that
                    // into the failure toast.
                    val uri = uriList.get(viewPager.currentItem)
                   val path= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + File.separator + "quarora"
                    // A random UUID name gives each save a new file in DCIM/quarora, so an earlier
                    // save is never overwritten.
                    val fileName = path + File.separator + UUID.randomUUID() + ".jpg"
                    // A page without a fileName has no local copy to save, so the click returns
                    // with no toast.
                    if (TextUtils.isEmpty(uri.fileName)) {
                        return;
                    }
                    // The saved image is read from the local copy kept in PathConstant.IMAGEPATH
                    // under the page's fileName.
                    val localPath = PathConstant.IMAGEPATH + "/" + uri.fileName
                    // When waterMarkComposite is "blended", the local file is copied to DCIM byte
                    // for byte. Any other value sends the page through HandlePhotoService.
                    if (uri.waterMark.waterMarkComposite == "blended") {
                        FileUtil.copy(localPath, fileName)
                        // The media scanner broadcast is sent so the gallery lists the new file.
                        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile( File(fileName))))
                        TipDialog.showToast("保存成功",this@MultipleImageViewPagerActivity)
                    } else {
                        // localPath is written onto the shared ImageUri before it is handed to
                        // HandlePhotoService, so the page object keeps this path afterwards.
                        uri.localPath = localPath;
                        val newFile  =File(fileName)
                        // The DCIM/quarora directory and an empty target file are created first,
                        // because HandlePhotoService is given the File object rather than a path.
                        if(!newFile.exists()){
                            newFile.parentFile?.mkdirs()
                            newFile.createNewFile()
                        }
                        HandlePhotoService.handlePhotoAttached(this@MultipleImageViewPagerActivity, uri, newFile, false, PhotoQuality.Compress_No, object : HandlePhotoService.HandlePhotoInterface {
                            override fun onSuccess(imageUri: ImageUri?) {
                                TipDialog.showToast("保存成功",this@MultipleImageViewPagerActivity)
                                // 刷新图片到图库
                                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile))
                                sendBroadcast(intent)
                            }
                            override fun onFailed(e: Exception?) {
                                TipDialog.showToast("保存失败",this@MultipleImageViewPagerActivity)
                            }
                        })
                    }
                }catch (e:Exception){
                    // Any exception in the save chain, including file creation or the copy, ends
                    // in the failure toast.
                    e.printStackTrace()
                    TipDialog.showToast("保存失败",this@MultipleImageViewPagerActivity)
                }
            }
        });
        val pagerChangeListener = PageChangeListener()
        if (params != null) {
            // The cast to MutableList is what lets the delete button remove entries from the list
            // that came from the Intent.
            uris = params.uris as MutableList<ImageUri>
            viewPager.addOnPageChangeListener(pagerChangeListener)
            // The page listener and callback are attached before setCurrentItem, so the pager can
            // count pages when it moves to the start position.
            viewPager.setCallback(callback)
            viewPager.setCurrentItem(defaultPosition)
        }
        refreshTitle()
        if (defaultPosition != 0) {
            viewPager.setCurrentItem(defaultPosition)
        }
        // Calling onPageSelected directly fills in the index text, title and download icon for the
        // first page shown.
        pagerChangeListener.onPageSelected(defaultPosition)
    }

    /**
     * Writes a 1-based index, so currentItem 0 of 4 reads "1/4". The title is changed only when
     * the current page has a non-empty title; otherwise the previous text stays.
     */
    private fun refreshTitle() {
        if (!uris.isEmpty()) {
            pageIndex.setText("${viewPager.currentItem + 1}/${uris.size}")
            var desc: String? = null
            if (viewPager.currentItem < uris.size) {
                desc = uris[viewPager.getCurrentItem()].title
            }
            if (!TextUtils.isEmpty(desc)) {
                tvTitle.setText(desc)
            }
        }else{
            pageIndex.setText("")
            tvTitle.setText("")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is a static field on QuaroraPhotoService, so it is set to null here and is
        // not held after this screen is gone.
        QuaroraPhotoService.onPhotoEditListener = null
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    inner class PageChangeListener() : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        /**
         * The index text uses position, but the title and damage flag are read from
         * viewPager.currentItem. A page whose isDamage flag is true hides the download icon.
         */
        override fun onPageSelected(position: Int) {
            if (uris.isEmpty()) {
                pageIndex.setText("")
                return
            }
            pageIndex.setText("${position + 1}/${uris.size}")
            var desc: String? = uris.get(viewPager.currentItem).title
            if (!TextUtils.isEmpty(desc)) {
                tvTitle.setText(desc)
            } else {
                tvTitle.setText("")
            }
            if (uris.get(viewPager.currentItem).isDamage) {
                ivDownload.visibility = View.GONE
            } else {
                ivDownload.visibility = View.VISIBLE
            }
        }


    }

    /**
     * The data source the pager queries for its page count, the image for each page and a tag per
     * page. Every method reads the live uris list.
     */
    var callback: ImageViewPagerCallback = object : ImageViewPagerCallback {
        override fun numberOfPager(): Int {
            return if (uris.isEmpty()) 0 else uris.size
        }

        override fun loadPagerImage(index: Int, imageView: ImageView) {
            if (index >= uris.size) {
                return
            }
            val uri = uris[index]
            loadImage(uri, imageView)
        }

        // The tag is the page's fileName. It lets the pager map a page back to a position after
        // the list changes.
        override fun pagerTag(index: Int): Any? {
            if (uris.isEmpty() || index >= uris.size) {
                return null
            }
            return uris[index].fileName
        }

        // Returns the first index whose non-null fileName equals the tag, so with duplicate names
        // the earliest page wins. It returns -1 when nothing matches or the list is empty.
        override fun indexOfPager(tag: Any?): Int {
            if (uris.isEmpty()) {
                return -1
            }
            for (i in uris.indices) {
                val uri = uris[i]
                if (uri.fileName != null && uri.fileName == tag) {
                    return i
                }
            }
            return -1
        }

        // A long press offers to save the bitmap currently drawn in the ImageView, not the file on
        // disk. Damaged pages get no dialog.
        override fun itemLongClick(pos: Int, img: ImageView) {
            if (pos >= uris.size) {
                return
            }
            val uri = uris[pos]
            //判断图片是否能够加载
            if (uri.isDamage) {
                return
            }
            val alertDialog: AlertDialog = AlertDialog.Builder(this@MultipleImageViewPagerActivity).setMessage("保存图片到本地相册").setPositiveButton("确定", DialogInterface.OnClickListener { dialog, which ->
                img.invalidate()
                // The compression and file write run on a new thread. The toast is posted back
                // with runOnUiThread because a Toast has to be shown from the UI thread.
                val saveImageRunnable =
                        Runnable {
                            val bitmap = (img.getDrawable() as BitmapDrawable).getBitmap()
                            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + File.separator + "quarora"
                            val fileName = dir + File.separator + UUID.randomUUID() + ".jpg"
                            PhotoUtils.compressBitmapToFile(bitmap, fileName, 10000, false)
                            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(fileName))))
                            runOnUiThread { TipDialog.showToast("保存成功",this@MultipleImageViewPagerActivity) }
                        }
                val thread = Thread(saveImageRunnable)
                thread.start()
            }).setNegativeButton("取消",null).create();
            // The dialog is shown only while the activity is alive, since showing it on a
            // finishing activity would fail.
            if (!isFinishing && !isDestroyed)
                alertDialog.show()
        }
    }

    companion object {
        const val IMAGEURIPARAMS = "ImageUriParams"
        const val DEFAULTPOSITION = "defaultPosition"
        const val READONLY = "ReadOnly"
        const val REQUEST_CROP = 0
    }

    /**
     * Pages are loaded without Glide's memory or disk cache. An http page is fetched through
     * downUrl under a file name taken from its URL. Other pages need a fileName and are drawn by
     * ImageLoader with the page's stroges value, or "" when that is empty.
     */
    private fun loadImage(imageUri: ImageUri, imageView: ImageView) {
        imageUri.thumbnailSize = null
        val requestOptions: RequestOptions = RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
        if (!TextUtils.isEmpty(imageUri.httpUrl) && imageUri.httpUrl.startsWith("http")) {
            // The last path segment becomes the page's fileName, so "x/y/photo.jpg" gives
            // "photo.jpg". pagerTag, indexOfPager and the download icon all then use that name.
            var filename = getFileName(imageUri.httpUrl)
            imageUri.fileName = filename
            downUrl(imageUri, imageView)
        } else {
            if (TextUtils.isEmpty(imageUri.fileName)) {
                // A page with neither an http URL nor a fileName shows the failure drawable.
                Glide.with(this).load(R.drawable.form_image_pictures_failed).centerInside().into(imageView)
                return;
            }
            if (!TextUtils.isEmpty(imageUri.stroges)) {
                ImageLoader.setImageIntoView(imageUri, imageView, requestOptions, imageUri.stroges);
            } else {
                ImageLoader.setImageIntoView(imageUri, imageView, requestOptions, "");
            }
        }
    }

    /**
     * The cache file is PathConstant.IMAGEPATH plus fileName. If it already exists it is shown
     * without a download; otherwise OutFileDownloader writes it there and the callback loads the
     * same File.
     */
    private fun downUrl(imageUri: ImageUri, imageView: ImageView) {
        var tempPath = PathConstant.IMAGEPATH + File.separator + imageUri.fileName
        var file = File(tempPath)
        if (file.exists()) {
            loadUrlImage(file, imageView)
        } else {
            //文件不存在,下载
            OutFileDownloader.download(imageUri.httpUrl, imageUri.fileName, PathConstant.IMAGEPATH, object : OutFileDownCallBack {
                // The callback is moved onto the UI thread before touching the ImageView. A value
                // of 1 loads the downloaded file, and any other value shows the failure drawable.
                override fun callback(value: Int) {
                    runOnUiThread(Runnable {
                        try {
                            // Results that arrive after the activity is finishing or destroyed are
                            // dropped, because Glide.with would be given a dead activity.
                            if (this@MultipleImageViewPagerActivity.isDestroyed || this@MultipleImageViewPagerActivity.isFinishing) {
                                return@Runnable
                            } else {
                                if (value == 1) {
                                    loadUrlImage(file, imageView)
                                } else {
                                    Glide.with(this@MultipleImageViewPagerActivity).load(R.drawable.form_image_pictures_failed).centerInside().into(imageView)
                                }
                            }
                        } catch (e: Exception) {
                            if (!this@MultipleImageViewPagerActivity.isDestroyed && !this@MultipleImageViewPagerActivity.isFinishing) {
                                Glide.with(this@MultipleImageViewPagerActivity).load(R.drawable.form_image_pictures_failed).centerInside().into(imageView)
                                e.printStackTrace()
                            }
                        }
                    })
                }
            })
        }
    }

    private fun loadUrlImage(file: File, imageView: ImageView) {
        Glide.with(this).asBitmap().load(file).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val w = resource.width
                val h = resource.height
                // A bitmap that arrives after the activity has gone is ignored for the same
                // reason.
                if (this@MultipleImageViewPagerActivity.isDestroyed || this@MultipleImageViewPagerActivity.isFinishing) {

                    return;
                }
                // The first load only reads the bitmap's pixel size; this second load is sized
                // from that width and height, used as given in pixels.
                Glide.with(this@MultipleImageViewPagerActivity).load(file).override(w, h).fitCenter().into(imageView)
            }
        })
    }

    /**
     * Returns the text after the last '/'. An empty input or an input with no '/' gives "".
     */
    private fun getFileName(pathandname: String): String {
        if (!TextUtils.isEmpty(pathandname) && pathandname.contains(pathandname)) {
            val start = pathandname.lastIndexOf("/")
            if (start != -1) {
                return pathandname.substring(start + 1)
            }
        }
        return ""
    }
}
