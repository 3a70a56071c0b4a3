/*
 * Lets a web page's file input get its files from the camera, a video recorder, the photo album or
 * the system document picker, and always reports the outcome through a single ValueCallback of
 * URIs. openFileChooser picks a path by mode: it either launches capture at once or shows a bottom
 * sheet, and each sheet button forwards the same callback to one capture or picker helper. Every
 * helper calls back once with an array of URIs on success, or with null on cancel, empty or denied
 * results. The system picker registers its result handler on a BasicActivity under request code
 * 998 before it starts the picker, and it is reached only after the storage permission check.
 */
package com.ixrenix.apaas.widget.view.ultraweb

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.tencent.smtt.sdk.ValueCallback
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.album.OnAlbumListener
import com.ixrenix.apaas.photolib.camera.OnCameraListener
import com.ixrenix.apaas.photolib.camera.OnVideoCaptureListener
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.activity.BasicActivity
import com.ixrenix.apaas.widget.service.HandlePhotoService
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import java.util.UUID

/**
 * 文件选择框
 */
object UltraFileChooser {

    /**
     * 文件选择模式
     */
    const val MODE_IMG = 0

    const val MODE_VIDEO = 1

    const val MODE_FILE = 2

    /**
     * 打开文件选择对话框
     * @param activity 当前 Activity
     */
    fun openFileChooser(activity: Activity, mode: Int, captureEnable: Boolean, isMultple: Boolean, valueCallBack: ValueCallback<Array<Uri>>?) {
        // Any mode other than MODE_IMG or MODE_VIDEO, including unknown values, falls through to
        // the general file dialog.
        when(mode) {
            MODE_IMG -> showPicsDialog(activity, isMultple, captureEnable, valueCallBack)
            MODE_VIDEO -> showRecordDialog(activity, isMultple, captureEnable, valueCallBack)
            else -> {
                showFileDialog(activity, isMultple, captureEnable, valueCallBack)
            }
        }
    }

    // 显示文件选择Dialog
    private fun showFileDialog(activity: Context, isMultple: Boolean, captureEnable: Boolean, valueCallBack: ValueCallback<Array<Uri>>?) {
        // With capture enabled, the sheet keeps only the two capture buttons and hides the
        // file-chooser row and its divider. The album button is relabelled and records video
        // instead of opening the album.
        if (captureEnable) {
            val dialog = object : UltraFormDialog(activity) {
                override fun initDialogView() {
                    captureText.text = "拍照"
                    albumText.text = "摄像"
                    fileChooserLayout.visibility = View.GONE
                    fileChooserLine.visibility = View.GONE
                }
            }
            dialog.delegate = object : UltraFormDialog.UltraFormDialogDelegate {
                // Only a dismissal that is not from the user sends null here. A dismissal flagged
                // fromUser returns without calling the callback, so any answer must then come from
                // the chosen action.
                override fun onDismiss(fromUser: Boolean) {
                    if (fromUser) return
                    valueCallBack?.onReceiveValue(null)
                }

                override fun onClickCamera() {
                    takeFromCamera(activity, valueCallBack)
                }

                override fun onClickAlbum() {
                    takeVideo(activity, valueCallBack)
                }
            }
            showDialog(dialog)
            return
        }
        val dialog = object : UltraFormDialog(activity) {
            override fun initDialogView() {
                captureText.text = "拍照"
                albumText.text = "摄像"
            }
        }
        dialog.delegate = object : UltraFormDialog.UltraFormDialogDelegate {
            override fun onDismiss(fromUser: Boolean) {
                if (fromUser) return
                valueCallBack?.onReceiveValue(null)
            }

            override fun onClickCamera() {
                takeFromCamera(activity, valueCallBack)
            }

            override fun onClickAlbum() {
                takeVideo(activity, valueCallBack)
            }

            override fun onFileChoose() {
                // The pair holds the MIME filter first and the chooser title second, and
                // openSystemFileChooser reads them in that order.
                checkAndOpenSystemFileChooser(activity, "*/*" to "选择文件", isMultple, valueCallBack)
            }
        }
        showDialog(dialog)
    }

    // 显示录像选择Dialog
    private fun showRecordDialog(activity: Context, isMultple: Boolean, captureEnable: Boolean, valueCallBack: ValueCallback<Array<Uri>>?) {
        // With capture enabled, no sheet is shown and the recorder opens directly.
        if (captureEnable) {
            takeVideo(activity, valueCallBack)
            return
        }
        val dialog = object : UltraFormDialog(activity) {
            override fun initDialogView() {

            }
        }
        dialog.delegate = object : UltraFormDialog.UltraFormDialogDelegate {
            override fun onDismiss(fromUser: Boolean) {
                if (fromUser) return
                valueCallBack?.onReceiveValue(null)
            }

            override fun onClickCamera() {
                takeVideo(activity, valueCallBack)
            }

            override fun onClickAlbum() {
                // Multiple selection asks the album for up to 9 items. Single selection uses
                // takeFromAlbum's default max of 1.
                if (isMultple) {
                    takeFromAlbum(activity, 9, "video", valueCallBack)
                } else {
                    takeFromAlbum(activity, mediaType = "video", valueCallBack = valueCallBack)
                }
            }

            override fun onFileChoose() {
                checkAndOpenSystemFileChooser(activity, "video/*" to "选择视频", isMultple, valueCallBack)
            }
        }
        showDialog(dialog)
    }

    // 显示图片选择Dialog
    private fun showPicsDialog(activity: Context, isMultple: Boolean, captureEnable: Boolean, valueCallBack: ValueCallback<Array<Uri>>?) {
        // With capture enabled, no sheet is shown and the camera opens directly.
        if (captureEnable) {
            takeFromCamera(activity, valueCallBack)
            return
        }
        val dialog = object : UltraFormDialog(activity) {
            override fun initDialogView() {

            }
        }
        dialog.delegate = object : UltraFormDialog.UltraFormDialogDelegate {
            override fun onDismiss(fromUser: Boolean) {
                if (fromUser) return
                valueCallBack?.onReceiveValue(null)
            }

            override fun onClickCamera() {
                takeFromCamera(activity, valueCallBack)
            }

            override fun onClickAlbum() {
                if (isMultple) {
                    takeFromAlbum(activity, 9, "image", valueCallBack)
                } else {
                    takeFromAlbum(activity, mediaType = "image", valueCallBack = valueCallBack)
                }
            }

            override fun onFileChoose() {
                checkAndOpenSystemFileChooser(activity, "image/*" to "选择图片", isMultple, valueCallBack)
            }
        }
        showDialog(dialog)
    }

    // 打开系统文件选择
    private fun openSystemFileChooser(activity: Context, typeDesc: Pair<String, String>, isMultple: Boolean, valueCallBack: ValueCallback<Array<Uri>>?) {
        // Only a BasicActivity can route the picker's result back, so for any other context
        // nothing is launched and the callback is never called.
        if (activity !is BasicActivity) return
        // The handler is registered before startActivityForResult so that the result for code 998
        // already has a receiver. Both the registration and the launch must use the same code.
        activity.addResultCallback(998) { resultCode, data ->
            val uri = if (data != null && resultCode == Activity.RESULT_OK) data.data else null
            if (uri != null) {
                valueCallBack?.onReceiveValue(arrayOf(uri))
                return@addResultCallback
            }
            // A multi-pick arrives as clipData with one URI per item; for example, three selected
            // files give a three-element array. This branch does not look at resultCode.
            if (data?.clipData != null) {
                val clipData = data.clipData!!
                val uris = ArrayList<Uri>()
                repeat(clipData.itemCount) {
                    uris.add(clipData.getItemAt(it).uri)
                }
                valueCallBack?.onReceiveValue(uris.toTypedArray())
                return@addResultCallback
            }
            valueCallBack?.onReceiveValue(null)
        }
        if (isMultple) {
            // Multi-select wraps the GET_CONTENT intent in a chooser titled with typeDesc.second.
            // Single select instead limits results to openable content and launches without a
            // chooser title.
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType(typeDesc.first).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            activity.startActivityForResult(Intent.createChooser(intent, typeDesc.second), 998)
        } else {
            val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(typeDesc.first)
            activity.startActivityForResult(intent, 998)
        }


    }

    // 检查读写权限并打开系统文件选择器
    private fun checkAndOpenSystemFileChooser(activity: Context, typeDesc: Pair<String, String>, isMultple: Boolean, valueCallBack: ValueCallback<Array<Uri>>?) = checkPermission(activity as Activity) {
        if (it) {
            openSystemFileChooser(activity, typeDesc, isMultple, valueCallBack)
        } else {
            valueCallBack?.onReceiveValue(null)
            Toast.makeText(activity, translate("未能获取读取本地文件权限"), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE under the shared request code from PermissionRequestUtil and
     * passes the granted state to the callback. Exceptions thrown by the callback are caught and
     * printed so they do not escape the permission handler, and the handler always returns true.
     */
    private fun checkPermission(activity: Activity, callback: (Boolean) -> Unit) {
        val requestCode = PermissionRequestUtil.requestCode
        val permissions = arrayListOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        PermissionRequestUtil.addRequestPermission(requestCode, permissions) { state, _ ->
            try {
                callback.invoke(state)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            true
        }.ensurePermissionGranted(requestCode = requestCode, context = activity)
    }

    /**
     * Docks the dialog to the bottom edge at full width and content height, with no window padding
     * and a transparent background. These window settings are applied before show().
     */
    private fun showDialog(dialog: UltraFormDialog) {
        // 调整dialog背景大小
        val dialogWindow = dialog.window
        val lp = dialogWindow?.attributes
        dialogWindow?.decorView?.setPadding(0, 0, 0, 0);
        lp?.gravity = Gravity.BOTTOM;
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow?.attributes = lp
        dialogWindow?.setBackgroundDrawable(ColorDrawable(0))

        dialog.show()
    }

    // 录像
    private fun takeVideo(activity: Context, valueCallBack: ValueCallback<Array<Uri>>?) {
        // A recorded video is delivered as a single-element array; cancelling sends null.
        QuaroraPhotoService.video(activity, object : OnVideoCaptureListener {
            override fun onCaptured(uri: Uri) {
                valueCallBack?.onReceiveValue(arrayOf(uri))
            }

            override fun onCancel() {
                valueCallBack?.onReceiveValue(null)
            }
        })
    }

    // 从相机取值
    private fun takeFromCamera(activity: Context, valueCallBack: ValueCallback<Array<Uri>>?) = QuaroraPhotoService.camera(activity, UUID.randomUUID().toString() + ".jpg", PathConstant.IMAGEPATH, object : OnCameraListener {
        override fun onCamera(originImg: ImageUri) {
            HandlePhotoService.handlePhoto(originImg, activity, "", PhotoQuality.Compress_5, false) {
                valueCallBack?.onReceiveValue(arrayOf(Uri.parse("file:${it.localPath}")))
            }
        }

        override fun onCancel() {
            super.onCancel()
            valueCallBack?.onReceiveValue(null)
        }
    })

    // 从相册取值
    private fun takeFromAlbum(activity: Context, max: Int = 1, mediaType: String = "image", valueCallBack: ValueCallback<Array<Uri>>?) {
        // Requests above 9 are clamped, so max = 12 gives count = 9. Values of 9 or less pass
        // through unchanged.
        val count = if (max > 9) 9 else max

        QuaroraPhotoService.album(activity, getMLTexts(), mediaType = mediaType, max = count, onAlbum = object : OnAlbumListener {
            override fun onAlbum(imageUris: List<ImageUri?>?) {
                // A null or empty selection is reported as null rather than as an empty array.
                if (imageUris == null || imageUris.isEmpty()) {
                    valueCallBack?.onReceiveValue(null)
                    return
                }
                valueCallBack?.onReceiveValue(ArrayList<Uri>().apply {
                    repeat(imageUris.size) {
                        // Each selected item's localPath becomes a file: URI, keeping the album's
                        // order.
                        add(Uri.parse("file:${imageUris[it]!!.localPath}"))
                    }
                }.run { if (this.isEmpty()) null else toTypedArray() })
            }

            override fun onAlbumCancel() {
                valueCallBack?.onReceiveValue(null)
            }

        })
    }

    // 相册多语言text
    private fun getMLTexts() = arrayOf(translate("相册目录"), translate("未能获取读取相册权限"), translate("最多能选择\\(var)张图片"), translate("完成"),
        translate("完成(\\(var))"), translate("选择照片"), translate("已选择\\(var) / \\(var)"), translate("你最多只能同时选择\\(var)张照片"))
}
