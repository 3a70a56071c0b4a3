/*
 * Converts a single camera frame to a bitmap on request and reports whether it differs from the
 * last analyzed frame. Calling enableAFrameAnalyze arms a flag. The next analyze call clears the
 * flag, converts that frame and calls the listener: START for the first frame, DIFF or SAME
 * afterwards, or NO_RESULT when no bitmap could be made. Frames arriving while the flag is off are
 * closed without work. The flag and the stored previous bitmap are changed under the instance
 * lock.
 */
package com.ixrenix.apaas.photolib.camerax

import android.graphics.Bitmap
import android.util.Log
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

/**
 * Analyzes one frame each time enableAFrameAnalyze is called
 */
class PreviewAnalyzer(private val listener: (Bitmap?, PreviewAnalyzeStatus) -> Unit) : ImageAnalysis.Analyzer {

    companion object {
        private const val TAG = "PreviewAnalyzer"
    }

    private var enable = false
    private var preBitmap: Bitmap? = null

    fun enableAFrameAnalyze() {
        synchronized(this) { enable = true }
    }

    override fun analyze(image: ImageProxy) {
        image.use {
            // This unlocked check skips the lock for the common unarmed frame. The check is
            // repeated inside the lock so only one frame consumes each request.
            if (!enable) return
            synchronized(this) {
                if (!enable) return
                enable = false
                Log.d(TAG, "begin preview analyze")
                val bitmap = BitmapUtils.getBitmap(image)
                if (bitmap != null) {
                    if (bitmap.height == 0 || bitmap.width == 0) {
                        Log.d(TAG, PreviewAnalyzeStatus.NO_RESULT.toString())
                        listener(null, PreviewAnalyzeStatus.NO_RESULT)
                    }
                    if (preBitmap == null) {
                        preBitmap = bitmap
                        listener(bitmap, PreviewAnalyzeStatus.START)
                    } else {
                        Log.d(TAG, "preview height ${bitmap!!.height} width ${bitmap!!.width}")
                        val minSizeHeight = minOf(bitmap!!.height, preBitmap!!.height)
                        val minSizeWidth = minOf(bitmap!!.width, preBitmap!!.width)
                        // sample a 16 x 8 grid of pixels and compare with the previous frame
                        for (y in 0 until minSizeHeight step minSizeHeight / 16) {
                            for (x in 0 until minSizeWidth step minSizeWidth / 8) {
                                if (bitmap!!.getPixel(x, y) != preBitmap!!.getPixel(x, y)) {
                                    preBitmap = bitmap
                                    Log.d(TAG, PreviewAnalyzeStatus.DIFF.toString())
                                    listener(bitmap, PreviewAnalyzeStatus.DIFF)
                                    return
                                }
                            }
                        }
                        // Every sample matched, so the frame counts as SAME, but it still replaces
                        // the stored frame for the next comparison.
                        preBitmap = bitmap
                        Log.d(TAG, PreviewAnalyzeStatus.SAME.toString())
                        listener(bitmap, PreviewAnalyzeStatus.SAME)
                    }
                } else {
                    Log.d(TAG, "something wrong"+image.width + image.height)
                    listener(null, PreviewAnalyzeStatus.NO_RESULT)
                }
            }
        }
    }
}
