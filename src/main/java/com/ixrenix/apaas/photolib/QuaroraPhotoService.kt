/*
 * Launches the library's camera, video, album, image-viewer and smart-camera screens and keeps the
 * callbacks for their results in mutable fields of this singleton. Each launcher stores the
 * caller's listener before starting the screen, so a newer call replaces a pending one of the same
 * kind. Camera launches first go through the device-motion prompt, then a runtime request for
 * camera, storage and location permissions; only a grant starts an activity, and a refusal clears
 * the listener and shows a toast. Preference flags under "default" pick the camera implementation
 * and report backup and continuous-shot settings.
 */
package com.ixrenix.apaas.photolib

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.widget.Toast

import com.ixrenix.apaas.photolib.album.AlbumIndexActivity
import com.ixrenix.apaas.photolib.album.OnAlbumListener
import com.ixrenix.apaas.photolib.camera.OnCameraConsecutiveListener
import com.ixrenix.apaas.photolib.camera.OnCameraListener
import com.ixrenix.apaas.photolib.camera.OnVideoCaptureListener
import com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity
import com.ixrenix.apaas.photolib.camerax.CameraActivity
import com.ixrenix.apaas.photolib.camerax.CameraXWaterMarkOption
import com.ixrenix.apaas.photolib.camerax.GroupCameraActivity
import com.ixrenix.apaas.photolib.camerax.SmartCameraActivity
import com.ixrenix.apaas.photolib.camerax.SmartCameraParams
import com.ixrenix.apaas.photolib.camerax.toJson
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.core.ImageUriParams
import com.ixrenix.apaas.photolib.display.ImageViewPagerActivity
import com.ixrenix.apaas.photolib.display.MultipleImageViewPagerActivity
import com.ixrenix.apaas.photolib.display.OnPhotoEditListener
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.view.signature.SignatureViewPagerActivity

import org.json.JSONException

object QuaroraPhotoService {

    /**
     * Preference key read by autoBackupPic; only the stored string "1" counts as enabled, and a
     * missing value falls back to "0".
     */
    const val ENABLE_AUTO_SAVE_PIC = "enable_auto_save_pic"

    @JvmField
    var onCameraListener: OnCameraListener? = null

    @JvmField
    var onPhotoEditListener: OnPhotoEditListener? = null

    @JvmField
    var onAlbumListener: OnAlbumListener? = null

    @JvmField
    var onVideoCaptureListener: OnVideoCaptureListener? = null

    var onCameraConsecutiveListener: OnCameraConsecutiveListener? = null

    /**
     * Listeners keyed by viewCode; registering the same code again replaces the earlier listener,
     * and release removes it.
     */
    @JvmField
    var listenerList: MutableMap<String, OnCameraConsecutiveListener> = mutableMapOf()
    /**
     * One-shot listener: both notify methods call it at most once and then set it to null, so it
     * must be registered again before each smart-camera session.
     */
    private var smartCameraListener: OnSmartCameraResultListener? = null

    @JvmStatic
    @JvmOverloads
    fun camera(
        context: Context,
        filename: String?,
        filedir: String?,
        onCameraListener: OnCameraListener?,
        cameraFacing: String? = "0"
    ) {
        // Read before the prompt; its inverse is passed as the prompt's second argument, so that
        // argument changes with the app-camera preference.
        val appcameraValue = getAppCameraValue(context)
        // 检测应用是否有设备移动权限，未开启提示用户开启
        PermissionRequestUtil.checkDeviceMotionPermission(
            context,
            !appcameraValue
        ) {
            // Only the NEGATIVE button continues; any other button type leaves the listener unset
            // and opens nothing.
            if (it == TipDialog.ButtonType.NEGATIVE) {
                // Stored before the permission request, so the listener is already in place when
                // the activity starts.
                this.onCameraListener = onCameraListener
                // The Context must really be an Activity; any other Context makes this cast throw
                // ClassCastException.
                checkPermission(context as Activity) {
                    if (it) {
                        // Preference "1" opens the in-app CameraActivity; any other value,
                        // including the "0" default, opens the system camera screen.
                        val intent = if (appcameraValue) {
                            Intent(context, CameraActivity::class.java)
                        } else Intent(context, SystemCameraViewActivity::class.java)
                        intent.putExtra("filename", filename)
                        intent.putExtra("filedir", filedir)
                        intent.putExtra("cameraFacing", cameraFacing)
                        context.startActivity(intent)
                    } else {
                        // On refusal the caller is told through onCancel, and the field is cleared
                        // so no stale listener is left behind.
                        onCameraListener?.onCancel()
                        this.onCameraListener = null
                        // The toast is created with empty text and its message is set afterwards
                        // from the string resource.
                        Toast.makeText(context, "", Toast.LENGTH_SHORT).apply {
                            setText(context.getString(R.string.camera_permission_not_granted))
                        }.show()
                    }
                }
            }
        }
    }

    /**
     * @param context
     * @param filedir
     * @param waterMarkOption 自定义水印 配置
     * @param imageUriList 图片列表
     * @param maxPhotoCount 最大拍照数量
     * @param onCameraConsecutiveListener 拍照结果的回调
     * @param cameraFacing 当前打开的方式（前后置）
     */
    @JvmStatic
    @JvmOverloads
    fun camera(
        context: Context,
        filedir: String?,
        waterMarkOption: CameraXWaterMarkOption?,
        imageUriList: ArrayList<ImageUri>?,
        maxPhotoCount: Int,
        onCameraConsecutiveListener: OnCameraConsecutiveListener?,
        cameraFacing: String? = "0"
    ) {
        // 检测应用是否有设备移动权限，未开启提示用户开启
        PermissionRequestUtil.checkDeviceMotionPermission(context) {
            if (it == TipDialog.ButtonType.NEGATIVE) {
                this.onCameraConsecutiveListener = onCameraConsecutiveListener
                checkPermission(context as Activity) {
                    if (it) {
                        // This overload always uses CameraActivity with mode 1, whatever the
                        // app-camera preference says.
                        val intent = Intent(context, CameraActivity::class.java)
                        intent.putExtra("filedir", filedir)
                        intent.putExtra("maxPhotoCount", maxPhotoCount)
                        intent.putExtra("imageUriList", imageUriList)
                        intent.putExtra("watermark", waterMarkOption)
                        intent.putExtra("mode", 1)
                        intent.putExtra("cameraFacing", cameraFacing)
                        context.startActivity(intent)
                    } else {
                        // Unlike the single-shot overload, a refusal here clears the listener
                        // without calling any cancel method on it.
                        this.onCameraConsecutiveListener = null
                        Toast.makeText(context, "", Toast.LENGTH_SHORT).apply {
                            setText(context.getString(R.string.camera_permission_not_granted))
                        }.show()
                    }
                }
            }
        }
    }

    /**
     * 注册数据监听监听
     */
    @JvmStatic
    fun registerListener(viewCode: String, listener: OnCameraConsecutiveListener) {
        listenerList[viewCode] = listener
    }

    /**
     * 去除指定的监听
     */
    @JvmStatic
    fun release(viewCode: String) {
        listenerList.remove(viewCode)
    }

    /**
     * 支持指定控件的相机
     */
    @JvmStatic
    @JvmOverloads
    fun cameraConsecutive(
        context: Context,
        filedir: String?,
        waterMarkOption: CameraXWaterMarkOption?,
        imageUriList: ArrayList<ImageUri>?,
        maxPhotoCount: Int,
        cameraFacing: String? = "0",
        consecutiveValue: String? = "",
        consecutiveSetting: String? = "",
        viewCode: String? = "",
        preview: Boolean = false,
        previewPosition: Int = 0
    ) {
        // 检测应用是否有设备移动权限，未开启提示用户开启
        PermissionRequestUtil.checkDeviceMotionPermission(context) {
            // Stores no listener itself; the viewCode travels in the intent, and callers can pair
            // it with a listener through registerListener.
            if (it == TipDialog.ButtonType.NEGATIVE) {
                checkPermission(context as Activity) {
                    if (it) {
                        // Group camera uses mode 3, with preview and previewPosition choosing
                        // whether and where to start in preview.
                        val intent = Intent(context, GroupCameraActivity::class.java)
                        intent.putExtra("filedir", filedir)
                        intent.putExtra("maxPhotoCount", maxPhotoCount)
                        intent.putExtra("imageUriList", imageUriList)
                        intent.putExtra("watermark", waterMarkOption)
                        intent.putExtra("mode", 3)
                        intent.putExtra("preview", preview)
                        intent.putExtra("viewCode", viewCode)
                        intent.putExtra("cameraFacing", cameraFacing)
                        intent.putExtra("consecutiveValue", consecutiveValue)
                        intent.putExtra("consecutiveSetting", consecutiveSetting)
                        intent.putExtra("previewPosition", previewPosition)
                        context.startActivity(intent)
                    } else {
                        this.onCameraConsecutiveListener = null
                        Toast.makeText(context, "", Toast.LENGTH_SHORT).apply {
                            setText(context.getString(R.string.camera_permission_not_granted))
                        }.show()
                    }
                }
            }
        }
    }

    fun video(context: Context, listener: OnVideoCaptureListener?) {
        onVideoCaptureListener = listener
        checkPermission(context as Activity) {
            if (it) {
                val intent = Intent(context, SystemCameraViewActivity::class.java)
                // Extra "type" = 1 sends the shared system camera screen that camera() uses into
                // video capture.
                intent.putExtra("type", 1)
                context.startActivity(intent)
            } else {
                listener?.onCancel()
                onVideoCaptureListener = null
                Toast.makeText(context, "", Toast.LENGTH_SHORT).apply {
                    setText(context.getString(R.string.camera_permission_not_granted))
                }.show()
            }
        }

    }

    @JvmStatic
    fun compress(
        sourcePath: String,
        thumPath: String,
        maxSize: Int
    ) {
        // Declared var because it is replaced by the rotated copy when the source needs rotating.
        var thumBitmap: Bitmap? =
            PhotoUtils.decodeUriAsBitmap(sourcePath, maxSize)
        // If decoding yields null, nothing is written to thumPath.
        thumBitmap?.let {
            // 解决拍照后图片旋转问题
            val degree: Int = PhotoUtils.readPictureDegree(sourcePath)
            // Rotation only runs for a nonzero degree; for example, a 4000x3000 bitmap with degree
            // 90 becomes a 3000x4000 copy before saving.
            if (degree != 0) {
                val matrix = Matrix()
                matrix.postRotate(degree.toFloat())
                thumBitmap = Bitmap.createBitmap(
                    it,
                    0,
                    0,
                    it.width,
                    it.height,
                    matrix,
                    true
                )
            }
            // Saves the rotated bitmap when a rotation happened, otherwise the decoded one.
            PhotoUtils.saveBitmap2file(thumBitmap, thumPath)
        }
    }

    @JvmStatic
    fun show(
        context: Context,
        imageUris: List<ImageUri>?,
        readOnly: Boolean,
        defaultPosition: Int,
        onPhotoEditListener: OnPhotoEditListener?
    ) {
        // Replaces any listener left by an earlier viewer call.
        QuaroraPhotoService.onPhotoEditListener = onPhotoEditListener
        val intent = Intent(context, ImageViewPagerActivity::class.java)
        intent.putExtra("defaultPosition", defaultPosition)
        intent.putExtra("ReadOnly", readOnly)
        // The list is wrapped in ImageUriParams so it travels as one extra.
        intent.putExtra("ImageUriParams", ImageUriParams(imageUris))
        context.startActivity(intent)
    }

    @JvmStatic
    fun showMultipleImage(
        context: Context,
        imageUris: List<ImageUri>?,
        readOnly: Boolean,
        defaultPosition: Int,
        onPhotoEditListener: OnPhotoEditListener?
    ) {
        QuaroraPhotoService.onPhotoEditListener = onPhotoEditListener
        // Same extras as show with a list, but the multiple-image viewer screen receives them.
        val intent = Intent(context, MultipleImageViewPagerActivity::class.java)
        intent.putExtra("defaultPosition", defaultPosition)
        intent.putExtra("ReadOnly", readOnly)
        intent.putExtra("ImageUriParams", ImageUriParams(imageUris))
        context.startActivity(intent)
    }

    @JvmStatic
    fun show(
        context: Context,
        imageUri: ImageUri,
        readOnly: Boolean,
        defaultPosition: Int,
        onPhotoEditListener: OnPhotoEditListener?
    ) {
        val imageUris = mutableListOf<ImageUri>()
        imageUris.add(imageUri)
        QuaroraPhotoService.onPhotoEditListener = onPhotoEditListener
        // Despite sharing the name show, this overload opens the signature pager for its single
        // image.
        val intent = Intent(context, SignatureViewPagerActivity::class.java)
        intent.putExtra("defaultPosition", defaultPosition)
        intent.putExtra("ReadOnly", readOnly)
        intent.putExtra("ImageUriParams", ImageUriParams(imageUris))
        context.startActivity(intent)
    }

    @JvmStatic
    fun show(
        context: Context,
        imageUri: ImageUri,
        readOnly: Boolean,
        onPhotoEditListener: OnPhotoEditListener?
    ) {
        val imageUris = mutableListOf<ImageUri>()
        imageUris.add(imageUri)
        // Delegates to the list overload, so this single image opens in the plain image viewer at
        // position 0, not the signature pager.
        show(context, imageUris, readOnly, 0, onPhotoEditListener)
    }

    @JvmStatic
    @JvmOverloads
    fun album(
        context: Context,
        mlTexts: Array<String>? = null,
        imageUris: ArrayList<ImageUri>? = null,
        mediaType: String? = "image",
        max: Int = 1,
        onAlbum: OnAlbumListener? = null,
        isOneOff: Boolean = false
    ) {
        // The album launcher does not request any permission first; max defaults to 1 and
        // mediaType to "image".
        this.onAlbumListener = onAlbum
        val intent = Intent(context, AlbumIndexActivity::class.java)
        intent.putExtra("maxLimit", max)
        intent.putExtra("media_type", mediaType)
        intent.putExtra("mlTexts", mlTexts)
        intent.putExtra("uris", imageUris)
        intent.putExtra("one-off", isOneOff)
        context.startActivity(intent)
    }

    /**
     * Each call takes a new request code, so overlapping requests keep their results apart.
     */
    private fun checkPermission(activity: Activity, callback: (Boolean) -> Unit) {
        val requestCode = PermissionRequestUtil.getRequestCode()
        // All four permissions are requested together, and the callback gets one boolean for the
        // whole set.
        val list = mutableListOf<String>().apply {
            add(Manifest.permission.CAMERA)
            add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            add(Manifest.permission.ACCESS_FINE_LOCATION)
            add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        PermissionRequestUtil.addRequestPermission(
            requestCode,
            list
        ) { permission, _ ->
            try {
                // Exceptions thrown by the callback are caught and printed, so they never reach
                // the permission utility.
                callback(permission)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The handler always returns true, whatever the grant outcome.
            true
        }.ensurePermissionGranted(requestCode, activity)
    }

    private fun getAppCameraValue(context: Context): Boolean {
        // Stored as a string: "1" means the in-app camera, "0" the system camera; a missing key
        // counts as "0".
        val value = SPUtils.getString(context, "default", "enable_appcamera", "0")
        // 0：系统相机 1：App相机
        return value == "1"
    }

    /**
     * 启动自定义的智能相机，结果通过 onActivityResult 返回
     */
    @Throws(JSONException::class)
    fun startSmartCamera(activity: Activity, requestCode: Int, params: SmartCameraParams) {
        // This overload skips the motion prompt and permission request, and params.toJson may
        // throw JSONException, as declared.
        val intent = Intent(activity, SmartCameraActivity::class.java)
        intent.putExtra("extra_params_json", params.toJson())
        // The result comes back through the caller's onActivityResult under requestCode, not
        // through the registered listener.
        activity.startActivityForResult(intent, requestCode)
    }

    fun registerSmartCameraListener(listener: OnSmartCameraResultListener) {
        smartCameraListener = listener
    }

    fun notifySmartCameraResult(photosJson: String) {
        // After calling the listener, the field is cleared, so a second notification reaches
        // nobody.
        smartCameraListener?.onResult(photosJson)
        smartCameraListener = null
    }

    fun notifySmartCameraCancelled() {
        smartCameraListener?.onCancelled()
        smartCameraListener = null
    }

    /**
     * Takes JSON that is already built and starts the screen without a request code, so results
     * arrive only through the registered listener.
     */
    fun startSmartCamera(activity: Activity, paramsJson: String) {
        PermissionRequestUtil.checkDeviceMotionPermission(activity) { type ->
            if (type == TipDialog.ButtonType.NEGATIVE) {
                checkPermission(activity) { granted ->
                    if (granted) {
                        val intent = Intent(activity, SmartCameraActivity::class.java)
                        intent.putExtra("extra_params_json", paramsJson)
                        activity.startActivity(intent)
                    } else {
                        Toast.makeText(activity, "", Toast.LENGTH_SHORT).apply {
                            setText(activity.getString(R.string.camera_permission_not_granted))
                        }.show()
                        // A refusal reports cancellation to the registered listener, so register
                        // it before calling this for the cancel to reach it.
                        notifySmartCameraCancelled()
                    }
                }
            }
        }
    }

    /**
     * 是否有自动备份附件的配置
     */
    @JvmStatic
    fun autoBackupPic(): Boolean {
        // Reads through the application context, so it needs no caller Context, unlike
        // getAppCameraValue.
        val autoBackupPicValue = SPUtils.getString(
            ApplicationContext.context,
            "default",
            ENABLE_AUTO_SAVE_PIC,
            "0"
        )
        return autoBackupPicValue == "1"
    }

    /**
     * 是否开启连拍
     */
    @JvmStatic
    fun enableContinue(): Boolean {
        // Stored as a boolean, unlike the string flags, and a missing key means continuous
        // shooting is on.
        return SPUtils.getBoolean(ApplicationContext.context, "default", "user_enable_appcamera_continue", true)
    }
}
