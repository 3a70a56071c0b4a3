/*
 * Image view that shows a blurred snapshot of its host activity's window. makeBlur takes the decor
 * view and renders its first child, if that child is a LinearLayout, or else the whole decor. The
 * render is made at one tenth of the size and blurred with RenderScript. The view does nothing
 * when its context is not an Activity, or when that activity is finishing or destroyed. Any
 * exception is printed and leaves the current image unchanged.
 */
package com.ixrenix.quarora.xiaotong

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.ixrenix.apaas.vm.R

internal class BaseFloatingBgView(context: Context) : AppCompatImageView(context){

    init {
        id = 8888
        setBackgroundColor(Color.WHITE)
    }

    private fun getActivity(): Activity?{
        return (context as? Activity)?.run {
            if (!isDestroyed && !isFinishing){
                this
            }else{
                null
            }
        }
    }

    private fun getDecorView(): ViewGroup? {
        return getActivity()?.window?.decorView as? ViewGroup
    }

    /**
     * For example, a 1080x1920 view gives a 108x192 bitmap, and the canvas scale maps view
     * coordinates into it. The primary color shows through wherever the view draws nothing. A side
     * under 10 px yields a size of 0, which createBitmap rejects, and makeBlur's catch then
     * absorbs the error.
     */
    private fun toBitmap(view: View, width: Int, height: Int): Bitmap {
        val screenShot = Bitmap.createBitmap(width/10, height/10, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(screenShot)
        canvas.drawColor(context.getColor(R.color.primary))
        canvas.scale(1F/10, 1F/10)
        view.draw(canvas)
        return screenShot
    }

    /**
     * Returns null when there is no child or the first child is not a LinearLayout, and makeBlur
     * then captures the whole decor view.
     */
    private fun findView(viewGroup: ViewGroup): View?{
        return viewGroup.getChildAt(0) as? LinearLayout
    }

    fun makeBlur() {
        val decorView = getDecorView()

        if(decorView == null) {
            return
        }
        try {
            val linear = findView(decorView)

            val bitmap = blurBitmap(if(linear != null) {
                toBitmap(linear, linear.width, linear.height)
            } else {
                toBitmap(decorView, decorView.width, decorView.height)
            }, 10)

            // FIT_START scales the small blurred bitmap up while keeping its aspect ratio and
            // aligns it to the top-left.
            this@BaseFloatingBgView.scaleType = ImageView.ScaleType.FIT_START
            setImageBitmap(bitmap)
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes into a new bitmap of the same size and leaves the input unchanged. The radius of 10
     * lies inside the 0 to 25 range that ScriptIntrinsicBlur accepts.
     */
    private fun blurBitmap(bitmap: Bitmap, radius: Int): Bitmap
    {
        val overlay = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val rs = RenderScript.create(context)
        val overlayAlloc = Allocation.createFromBitmap(rs, bitmap)
        val out = Allocation.createFromBitmap(rs, overlay)
        val theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        theIntrinsic.setRadius(radius.toFloat())
        theIntrinsic.setInput(overlayAlloc)
        theIntrinsic.forEach(out)
        out.copyTo(overlay)
        theIntrinsic.destroy()
        rs.destroy()
        return overlay
    }

}
