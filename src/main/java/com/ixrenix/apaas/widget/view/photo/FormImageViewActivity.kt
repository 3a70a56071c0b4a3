/*
 * Shows one image full screen over a dimmed, transparent window and lets the user save it to the
 * device's pictures. onCreate inflates the layout and sets up the root view so a tap closes the
 * screen and a long press saves. It then decodes the ImageUri passed as JSON into `value`, which
 * both the loader and the save handler read. initRemotePicture picks the source: a local file
 * found by fileName, else an uncached load through ImageLoader, else a URL built by
 * DefaultPhotoDownloader. Saving asks for confirmation, then writes the shown bitmap on a
 * background thread and requests a media scan of the new file.
 */
package com.ixrenix.apaas.widget.view.photo

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.ixrenix.apaas.photolib.core.DefaultPhotoDownloader
import com.ixrenix.apaas.photolib.core.ImageLoader
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.core.PhotoDownloader
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.widget.R
import java.io.File
import java.util.UUID

/**
 * 图片放大查看---activity
 */
class FormImageViewActivity : AppCompatActivity() {

    private lateinit var mMenuView: View

    private lateinit var imageView: ImageView

    /**
     * Null when the extra is absent; then nothing is loaded and a long press only shows the
     * failure toast.
     */
    private var value: ImageUri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        //全屏显示, 背景变暗且透明
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setBackgroundDrawableResource(android.R.color.transparent)

        //使用layout布局
        mMenuView = layoutInflater.inflate(R.layout.activity_form_image_view, null)

        //设置布局View
        setContentView(mMenuView)

        // imageView must be assigned before the listeners and initRemotePicture use it.
        imageView = mMenuView.findViewById(R.id.form_image_big)

        //点击阴影关闭pop
        mMenuView.setOnClickListener { finish() }

        //长按时保存图片到相册
        mMenuView.setOnLongClickListener {
            // Reads the `value` field at press time, so it sees the value decoded below even
            // though the listener is registered first.
            saveImageIntoPictures(imageView, value)
            true
        }

        // The "imageUri" extra must hold an ImageUri serialized as JSON.
        value = Gson().fromJson(intent.getStringExtra("imageUri"), ImageUri::class.java)

        initRemotePicture(value) //网络图片
    }

    //保存图片到相册
    private fun saveImageIntoPictures(imageView: ImageView, value: ImageUri?) {
        if (value == null) {
            Toast.makeText(imageView.context, "保存图片失败", Toast.LENGTH_SHORT).show()
            return
        }

        val alertDialog = AlertDialog.Builder(imageView.context)
            .setTitle("系统信息")
            .setMessage("保存图片到本地相册?")
            .setPositiveButton("确定") { _, _ ->
                imageView.invalidate()
                // Only a BitmapDrawable yields a bitmap to write; a null drawable or any other
                // drawable type falls through to the failure toast.
                val drawable: Drawable? = imageView.drawable
                if (drawable !is BitmapDrawable) {
                    Toast.makeText(imageView.context, "保存图片失败", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // File writing runs off the main thread, and no toast reports whether it
                // succeeded.
                val runnable: Runnable= Runnable {
                    val bitmap: Bitmap = drawable.bitmap

                    // An existing fileName is reused as the file name; otherwise a random UUID
                    // with its dashes removed, plus ".jpeg", gives a 32-character name.
                    val backupFilePath: String = if (value.fileName != null) {
                        PhotoUtils.getBackupFilePath(value.fileName)
                    } else {
                        val temp : String = UUID.randomUUID().toString()
                        PhotoUtils.getBackupFilePath("${temp.replace("-", "")}.jpeg")
                    }
                    PhotoUtils.compressBitmapToFile(bitmap, backupFilePath, 10000,false)

                    //通知相册更新
                    imageView.context.sendBroadcast(
                        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(File(backupFilePath)))
                    )
                }
                Thread(runnable).start()
            }
            .setNegativeButton("取消", null)
            .setCancelable(false)
            .create()
        // The dialog is not cancelable, so the back key and outside taps do not close it; only its
        // two buttons do.
        alertDialog.show()
    }


    /**
     * 初始化远程图片
     */
    private fun initRemotePicture(value: ImageUri?) {
        // Keeps the field in step with what is displayed, so a save writes the same image.
        this.value = value
        if (value == null) {
            return
        }

        // FIT_CENTER scales the whole image into the view and keeps its aspect ratio.
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        //本地文件存在,则不加载网络图片
        if (value.fileName != null) {
            // A file under PathConstant.IMAGEPATH with this name takes priority over any remote
            // source.
            val file = File(PathConstant.IMAGEPATH, value.fileName!!)
            if (file.exists()) {
                Glide.with(this).load(file).into(imageView)
                return
            }

            // With no local copy, both memory and disk caching are turned off for this load.
            val options = RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)

            ImageLoader.setImageIntoView(value, imageView, options, "")

        } else if (!TextUtils.isEmpty(value.httpUrl)) {
            // When fileName is set, this branch is never reached. Only values starting with "http"
            // (which also matches https) are loaded; other non-empty values leave the view blank.
            if (value.httpUrl!!.startsWith("http")) {
                val photoDownloader: PhotoDownloader = DefaultPhotoDownloader()
                val url = photoDownloader.createUrl(value)
                Glide.with(this).load(url).into(imageView)
            }
        }
    }

}
