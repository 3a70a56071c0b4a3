/*
 * Draws a barcode-scanner overlay: a centered square scan window cut out of a tinted mask, a green
 * rounded border, a gradient line moving down the window, and recently reported candidate points.
 * onDraw recomputes the window from the view's size on every frame. When a result bitmap is set,
 * that bitmap fills the window instead of the live decorations. Otherwise onDraw reposts a delayed
 * invalidate of only the window, which drives the animation. Points come in through
 * addPossibleResultPoint, and the draw-finish listener is called with the window rect on the first
 * live frame only.
 */
package com.google.zxing

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.google.zxing.camera.CameraManager
import com.ixrenix.apaas.widget.R

class ViewfinderView : View {
    companion object {
        private const val OPAQUE: Int = 0xFF


        private const val ANIMATION_DELAY: Long = 100L

        private const val TAG = "ViewfinderView"
        /**
         * Once the pending list grows past this count, addPossibleResultPoint trims it to the
         * newest half.
         */
        private val MAX_RESULT_POINTS = 20
        /**
         * Pixels the scan line moves per drawn frame, so about 10 px every 100 ms while redraws
         * keep pace with ANIMATION_DELAY.
         */
        private const val SPEED_DISTANCE: Int = 10
        /**
         * These companion values are shared by every instance and are rewritten by each
         * constructor call from that context's density.
         */
        private var MIDDLE_LINE_PADDING: Int = 0
        private var MIDDLE_LINE_WIDTH: Int = 0

    }

    private val tag = TAG
    /**
     * The slide range is taken from the frame on the first drawScanningLine call only; slideBottom
     * is not updated for later frames.
     */
    private var isFirst: Boolean = true
    private val CORNER_PADDING: Int = dip2px(context, 0f)

    private var cameraManager: CameraManager? = null
    private val paint: Paint
    private var resultBitmap: Bitmap? = null
    private val maskColor: Int
    private val resultColor: Int
    private val resultPointColor: Int
    /**
     * addPossibleResultPoint locks on this list; onDraw swaps in a fresh list, and the old one
     * becomes lastPossibleResultPoints.
     */
    private var possibleResultPoints: MutableList<ResultPoint> = ArrayList(5)
    private var lastPossibleResultPoints: List<ResultPoint>? = null
    private var slideTop: Int = 0
    private var slideBottom: Int = 0

    private var vWidth = 0F

    private var vHeight = 0F
    var cameraRect: Rect? = null
    var listener: OnDrawFinishListener? = null
        private set

    // This constructor is used when the class is built from an XML resource.
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // For example, at density 2.0, 20 dp becomes (20 × 2 + 0.5).toInt() = 40 px.
        MIDDLE_LINE_PADDING = dip2px(context, 20f)
        MIDDLE_LINE_WIDTH = dip2px(context, 3f)
        // Initialize these once for performance rather than calling them every time in onDraw().
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val resources = resources
        maskColor = resources.getColor(R.color.viewfinder_mask)
        resultColor = resources.getColor(R.color.result_view)
        resultPointColor = resources.getColor(R.color.possible_result_points)
    }

    fun setOnDrawFinishListener(listener: OnDrawFinishListener?) {
        this.listener = listener
    }

    /**
     * Fresh points are drawn at radius 6 and full alpha; on the next frame that same batch is
     * drawn at radius 3 and half alpha; on the frame after, it is gone, because
     * lastPossibleResultPoints becomes null once no new points arrive.
     */
    @SuppressLint("DrawAllocation")
    public override fun onDraw(canvas: Canvas) {
        val frame = getScanRect()
        drawCover(canvas, frame)
        if (resultBitmap != null) {
            // Draw the result bitmap over the scanning rectangle
            paint.alpha = 160
            canvas.drawBitmap(resultBitmap!!, null, frame, paint)
        } else {
            // 画扫描框的圆角边框
            drawRectLineEdges(canvas, frame)
            drawScanningLine(canvas, frame)
            val currentPossible = possibleResultPoints
            val currentLast = lastPossibleResultPoints
            if (currentPossible.isEmpty()) lastPossibleResultPoints =
                null else {
                possibleResultPoints = ArrayList(5)
                lastPossibleResultPoints = currentPossible
                paint.alpha = OPAQUE
                paint.color = resultPointColor
                // Locking the same list object that addPossibleResultPoint uses means an add that
                // grabbed the list before the swap finishes before iteration starts.
                synchronized(currentPossible) {
                for (point in currentPossible) {
                    // Point coordinates are offsets from the scan window's top-left corner.
                    canvas.drawCircle(
                        (frame.left + point.x),
                        (frame.top + point.y),
                        6.0f,
                        paint
                    )
                }
                }
            }
            if (currentLast != null) {
                // OPAQUE / 2 is 127 in integer division.
                paint.alpha = OPAQUE / 2
                paint.color = resultPointColor
                synchronized(currentLast) {
                for (point in currentLast) {
                    canvas.drawCircle(
                        (frame.left + point.x),
                        (frame.top + point.y),
                        3.0f,
                        paint
                    )
                }
                }
            }


            // Request another update at the animation interval, but don't repaint the entire viewfinder mask.
            postInvalidateDelayed(
                ANIMATION_DELAY, frame.left, frame.top,
                frame.right, frame.bottom
            )

            // 扫描框区域绘制完成后通知监听者（只通知一次）
            if (listener != null && !hasNotified) {
                // hasNotified is never reset here, so the listener fires once per view instance.
                listener!!.onDrawFinish(frame)
                hasNotified = true
            }
        }
    }

    // 计算居中的正方形扫描框区域，边长为视图高度的三分之一
    fun getScanRect(): android.graphics.Rect {
        // The side length comes from the height alone, and leftSet and topSet are stored as a side
        // effect. For example, 1080×1920 gives side 640, left 220 and top 640, so the rect is
        // (220, 640, 860, 1280).
        this.vWidth = (getHeight() / 3).toFloat()
        this.vHeight = (getHeight() / 3).toFloat()
        leftSet = (getWidth() - vWidth) / 2
        topSet = ((getHeight().toFloat() - vHeight) / 2)
        return android.graphics.Rect(
            leftSet.toInt(),
            topSet.toInt(),
            (leftSet + vWidth).toInt(),
            (topSet + vHeight).toInt()
        )

    }




    private var topSet = 0f
    private var leftSet = 0f
    private var hasNotified = false


    private fun drawScanningLine(canvas: Canvas, frame: android.graphics.Rect) {
        if (isFirst) {
            isFirst = false
            slideTop = frame.top
            slideBottom = frame.bottom
        }

        // With top 640 and bottom 1280, slideTop goes 650, 660, and so on; on reaching 1280 it
        // jumps back to 640.
        slideTop += SPEED_DISTANCE
        if (slideTop >= slideBottom) {
            slideTop = frame.top
        }

        // 动态线性渐变
        val leftX = (frame.left + MIDDLE_LINE_PADDING).toFloat()
        val rightX = (frame.right - MIDDLE_LINE_PADDING).toFloat()
        val topY = slideTop.toFloat()
        val bottomY = (slideTop + MIDDLE_LINE_WIDTH).toFloat()
        val transparentGreen = 0x0015A680
        val solidGreen = context.getColor(R.color.success)
        // The colour fades from transparentGreen at both ends to the success colour over the first
        // and last 15% of the line's width.
        val shader = LinearGradient(
            leftX, 0f, rightX, 0f,
            intArrayOf(transparentGreen, solidGreen, solidGreen, transparentGreen),
            floatArrayOf(0.0f, 0.15f, 0.85f, 1.0f),
            Shader.TileMode.CLAMP  // 使用标准渐变模式
        )
        paint.setShader(shader)
        paint.style = Paint.Style.FILL
        val scanLine = RectF(leftX, topY, rightX, bottomY)
        canvas.drawRoundRect(
            scanLine,
            dip2px(context, 2f).toFloat(),
            dip2px(context, 2f).toFloat(),
            paint
        )
        // The shared paint is cleared of the shader so later fills, such as the mask and the
        // points, use a plain colour.
        paint.setShader(null)
    }


    /**
     * The mask uses resultColor while a result bitmap is shown and maskColor otherwise.
     */
    private fun drawCover(canvas: Canvas, frame: android.graphics.Rect) {
        val width = canvas.width
        val height = canvas.height
        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.color = if (resultBitmap != null) resultColor else maskColor
        paint.style = Paint.Style.FILL
        var cardRadius = dip2px(context, 8f).toFloat()  // 圆角大小

        // 1. 创建路径（注意不要调用 reset()）
        val path = Path()

        // 2. 添加整个屏幕区域（顺时针）
        path.addRect(
            0f, 0f,
            width.toFloat(), height.toFloat(),
            Path.Direction.CW
        )

        // 3. 添加扫描框区域（逆时针制造洞）
        path.addRoundRect(
            RectF(
                frame.left.toFloat(),
                frame.top.toFloat(),
                frame.right.toFloat(),
                frame.bottom.toFloat()
            ),
            cardRadius,
            cardRadius,
            Path.Direction.CCW
        )

        // 设置填充类型
        path.fillType = Path.FillType.EVEN_ODD

        // 4. 绘制路径
        canvas.drawPath(path, paint)
    }

    /**
     * The paint keeps the success colour and 1 dp stroke width afterwards; drawCover and the point
     * drawing set their own colours before use.
     */
    private fun drawRectLineEdges(canvas: Canvas, frame: android.graphics.Rect) {
        // 边框设置
        val cardRadius = dip2px(context, 8f).toFloat()  // 圆角大小
        this.paint.color = context.getColor(R.color.success)
        this.paint.strokeWidth = dip2px(context, 1f).toFloat()
        this.paint.style = Paint.Style.STROKE

        // 绘制带圆角的边框
        canvas.drawRoundRect(
            RectF(
                frame.left.toFloat(),
                frame.top.toFloat(),
                frame.right.toFloat(),
                frame.bottom.toFloat()
            ),
            cardRadius, cardRadius, this.paint
        )

        // 恢复原始设置
        this.paint.style = Paint.Style.FILL
    }


    /**
     * Four corner bitmaps are decoded on every call, drawn inset by CORNER_PADDING (0 dp here),
     * with the bottom pair lowered 2 px, and then recycled.
     */
    private fun drawRectEdges(canvas: Canvas, frame: android.graphics.Rect) {
        paint.color = Color.WHITE
        paint.alpha = OPAQUE


        val r = resources
        val bmpTL = BitmapFactory.decodeResource(r, R.drawable.jdme_scan_corner_top_left)
        val bmpTR = BitmapFactory.decodeResource(r, R.drawable.jdme_scan_corner_top_right)
        val bmpBL = BitmapFactory.decodeResource(r, R.drawable.jdme_scan_corner_bottom_left)
        val bmpBR = BitmapFactory.decodeResource(r, R.drawable.jdme_scan_corner_bottom_right)

        // 画扫描框的四个角
        canvas.drawBitmap(
            bmpTL,
            (frame.left + CORNER_PADDING).toFloat(),
            (frame.top + CORNER_PADDING).toFloat(),
            paint
        )
        canvas.drawBitmap(
            bmpTR,
            (frame.right - CORNER_PADDING - bmpTR.width).toFloat(),
            (frame.top + CORNER_PADDING).toFloat(),
            paint
        )
        canvas.drawBitmap(
            bmpBL,
            (frame.left + CORNER_PADDING).toFloat(),
            (frame.bottom - CORNER_PADDING - bmpBL.height + 2).toFloat(),
            paint
        )
        canvas.drawBitmap(
            bmpBR, (frame.right - CORNER_PADDING - bmpBR.width).toFloat(),
            (frame.bottom - CORNER_PADDING - bmpBR.height + 2).toFloat(), paint
        )
        bmpTL.recycle()
        bmpTR.recycle()
        bmpBL.recycle()
        bmpBR.recycle()
    }

    fun setCameraManager(cameraManager: CameraManager?) {
        this.cameraManager = cameraManager
    }

    /**
     * The old result bitmap is recycled, so the view owns bitmaps passed to drawResultBitmap;
     * invalidating then restarts the live animation loop.
     */
    fun drawViewfinder() {
        val resultBitmap = this.resultBitmap
        this.resultBitmap = null
        resultBitmap?.recycle()
        invalidate()
    }

    /**
     * Draw a bitmap with the result points highlighted instead of the live scanning display.
     *
     * @param barcode An image of the decoded barcode.
     */
    fun drawResultBitmap(barcode: Bitmap?) {
        // The bitmap is scaled into the scan window at alpha 160 on the next onDraw.
        resultBitmap = barcode
        invalidate()
    }

    /**
     * For example, a 21st point gives size 21 > 20, so subList(0, 11) is cleared, leaving the
     * newest 10.
     */
    fun addPossibleResultPoint(point: ResultPoint) {
        synchronized(possibleResultPoints) {
            possibleResultPoints.add(point)
            val size = possibleResultPoints.size
            if (size > MAX_RESULT_POINTS) {
                // trim it
                possibleResultPoints.subList(0, size - MAX_RESULT_POINTS / 2).clear()
            }
        }
    }

    interface OnDrawFinishListener {
        fun onDrawFinish(frame: android.graphics.Rect)
    }

    /**
     * Adding 0.5 before truncation rounds to nearest: 3 dp at density 2.75 gives 8.25 + 0.5 =
     * 8.75, which becomes 8.
     */
    private fun dip2px(context: Context, dipValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dipValue * scale + 0.5f).toInt()
    }
}
