/*
 * Opens the short-video recording and playback screens, and keeps the callbacks those screens
 * report to in two process-wide fields of a singleton. video() stores the recording listener and
 * asks for camera, storage and audio permissions. It then either opens ShortVideoActivity with the
 * file name, directory and duration limit as extras, or shows a toast about the refused
 * permission. play() stores the edit listener and opens ShortVideoPlayActivity with the value,
 * position and read-only flag.
 */
package com.ixrenix.apaas.widget.view.shortvideo

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Toast

import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoValue
import com.ixrenix.apaas.widget.view.shortvideo.view.ShortVideoActivity
import com.ixrenix.apaas.widget.view.shortvideo.view.ShortVideoPlayActivity

object QuaroraShortVideoService {

    /**
     * There is only one slot for each listener, so every video() or play() call replaces the
     * listener stored by the call before it.
     */
    var onShortVideoListener: OnShortVideoListener? = null
    var onShortVideoEditListener: OnShortVideoDeleteListener? = null

    fun video(context: Context, fileName: String?, fileDir: String?, maxDuration: Int, onShortVideoListener: OnShortVideoListener) {
        this.onShortVideoListener = onShortVideoListener
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException before any permission is requested.
        checkPermission(context as Activity) { isGranted, resultMap ->
            if (isGranted) {
                val intent = Intent(context, ShortVideoActivity::class.java)
                intent.putExtra("fileName", fileName)
                intent.putExtra("fileDir", fileDir)
                intent.putExtra("maxDuration", maxDuration)
                context.startActivity(intent)
            } else {
                val t = Toast.makeText(context, "", Toast.LENGTH_SHORT)
                QuaroraPhotoService.onVideoCaptureListener = null
                // Camera is checked first, so when both camera and audio are refused, only the
                // camera message is set.
                if (resultMap["android.permission.CAMERA"] != true) {
                    t.setText(R.string.camera_permission_not_granted)
                } else if (resultMap["android.permission.RECORD_AUDIO"] != true) {
                    t.setText(R.string.audio_permission_not_granted)
                }
                t.show()
            }
        }
    }

    fun play(context: Context, videoValue: ShortVideoValue?, position: Int, isReadOnly: Boolean, onShortVideoEditListener: OnShortVideoDeleteListener) {
        this.onShortVideoEditListener = onShortVideoEditListener
        val intent = Intent(context, ShortVideoPlayActivity::class.java)
        intent.putExtra("shortVideoParam", videoValue)
        intent.putExtra("isReadOnly", isReadOnly)
        intent.putExtra("position", position)
        context.startActivity(intent)
    }

    private fun checkPermission(activity: Activity,
                                callback: (isGranted: Boolean, resultMap: Map<String, Boolean>) -> Unit) {
        // Each call takes a fresh request code, which ties this callback to its own permission
        // request.
        val requestCode = PermissionRequestUtil.getRequestCode()
        PermissionRequestUtil.addRequestPermission(
            requestCode, arrayListOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
            )
        ) { isGranted, resultMap ->
            try {
                // Exceptions thrown by the callback, including a failed startActivity, are printed
                // and swallowed here and do not propagate into PermissionRequestUtil.
                callback.invoke(isGranted, resultMap)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return@addRequestPermission true
        }.ensurePermissionGranted(requestCode, activity)
    }
}
