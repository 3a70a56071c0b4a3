/*
 * Turns form view models into printer input. fetchPrintInfo walks the model tree and gathers
 * BluePrintContent from leaf models. charCount, fixToLength and expand pad text to column widths
 * in display characters, counting Chinese characters as two. toBitmap renders a model's view onto
 * a white bitmap, stitching child snapshots row by row when a ScrollView sits among its
 * descendants. appendBitMap and compress stack and rescale bitmaps, and CPCLPrintData converts a
 * bitmap into a one-bit CPCL graphics command.
 */
package com.ixrenix.apaas.vm.protocol

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import com.github.promeg.pinyinhelper.Pinyin
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.view.ICustomScreenshot
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Implemented by view models that have something to print. The default yields an empty list, so a
 * leaf that does not override printContent contributes nothing to fetchPrintInfo. limitCharNumber
 * is the line width in display characters that fetchPrintInfo passes down.
 */
interface BluePrintContentProtocol {

    fun printContent(limitCharNumber: Int): List<BluePrintContent> {
        return emptyList()
    }
}

fun Bitmap.CPCLPrintData(dpi: Int): ByteArray {
    val sb = StringBuffer("")
    // CPCL header: offset 0, horizontal and vertical resolution both set to dpi, label height
    // equal to the bitmap height in dots, and one copy.
    sb.append("! 0 $dpi $dpi ${this.height} 1\r\n")

    // Pads each row up to a multiple of 8 pixels so it ends on a whole byte. For example, a width
    // of 100 gives m = 4, width 104 and widthBytes 13.
    val m = if (this.width % 8 == 0) {
        0
    } else {
        8 - this.width % 8
    }
    val width = this.width + m

    val widthBytes = width / 8
    val height: Int = this.height
    // EG takes widthBytes bytes per row for height rows at position 0,0. The hex pairs appended
    // below supply those bytes.
    sb.append("EG $widthBytes $height 0 0 ")

    val heightCounter = this.height
    val widthCounter: Int = width

    // x runs over rows and y over columns, hence getPixel(y, x). Because width is a multiple of 8,
    // k is reset at the end of every row, so no partial byte carries into the next row.
    for (x in 0 until heightCounter) {
        var k: Int = 1 shl 7
        var loop = 0
        for (y in 0 until widthCounter) {
            // Real pixels become a darkness of 0 to 255 from the RGB average; padding columns are
            // 0 and so print blank. For example, the colour (200, 100, 0) averages 100, giving a
            // darkness of 155, which sets the dot.
            val value = if (y < (width - m)) {
                val pixel: Int = this.getPixel(y, x)
                255 - (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3
            } else {
                0
            }



            if (value >= 128) {
                loop = loop or k
            }
            // k is the mask for the current bit, filled most significant first. When it shifts
            // down to 0, eight pixels have been packed into loop, which is written as two
            // uppercase hex digits and then cleared.
            k = k shr 1

            if (k == 0) {
                val reslutValue = loop.toHexString().uppercase(Locale.ROOT)
                sb.append("$reslutValue ")
                loop = 0
                k = 1 shl 7
            }
        }
    }

    // FORM and PRINT end the label after the graphics data.
    sb.append("\r\nFORM\r\nPRINT\r\n")
    return sb.toString().toByteArray()
}

/**
 * Zero-pads to at least two hex digits, so 10 gives "0a". The values CPCLPrintData passes are 0 to
 * 255 and so always come out as exactly two digits.
 */
fun Int.toHexString(): String {
    var hexString = Integer.toHexString(this)
    if (hexString.length < 2) {
        hexString = "0${hexString}"
    }
    return hexString
}

internal fun String.fixToLength(
    length: Int,
    textAlign: TextAlign = TextAlign.Left
): String {
    // Width is measured with charCount, so a Chinese character uses two of the requested columns.
    // Text already as wide as, or wider than, the requested length comes back unchanged and is
    // never truncated.
    val addLength = length - this.charCount()
    if (addLength <= 0) {
        return this
    }
    val appendSpace = " "
    return when (textAlign) {
        // Both sides get addLength / 2 spaces, so an odd remainder drops one space. For example,
        // "ab" fixed to 7 gets 2 spaces on each side and ends up 6 wide.
        TextAlign.Center -> "${String.repeat(appendSpace, addLength / 2)}$this${
            String.repeat(
                appendSpace,
                addLength / 2
            )
        }"
        TextAlign.Right -> "${String.repeat(appendSpace, addLength)}$this"
        else -> "$this${String.repeat(appendSpace, addLength)}"
    }
}

/**
 * Places text that is wider than its column. Right-aligned text is shifted to end at column pos +
 * colLimit. Other text starts at pos if it fits in the row from there, otherwise it is pulled left
 * to end at rowLimit, or left unindented when it is wider than the row.
 */
internal fun String.expand(
    pos: Int,
    align: TextAlign,
    colLimit: Int,
    rowLimit: Int
): String {
    val fixText = this.fixToLength(length = colLimit, textAlign = align)
    val fixTextLength = fixText.charCount()
    val space = " "
    return when (align) {
        TextAlign.Right -> {
            if (fixTextLength < (pos + colLimit)) {
                // Example: with pos 10, colLimit 6 and a text 8 wide, 8 spaces are added, so the
                // text ends at column 16.
                val diffSpace = (pos + colLimit) - fixTextLength
                "${String.repeat(space, diffSpace)}$fixText"
            } else {
                fixText
            }
        }
        else -> {
            // Example: with rowLimit 32, pos 20 and a text 16 wide, diffSpace is 16, which is not
            // greater than pos, so 16 spaces make the text end exactly at column 32.
            val diffSpace = rowLimit - fixTextLength
            when {
                diffSpace > pos -> {
                    "${String.repeat(space, pos)}$fixText"
                }
                diffSpace < 0 -> {
                    fixText
                }
                else -> {
                    "${String.repeat(space, diffSpace)}$fixText"
                }
            }
        }
    }
}

fun String.toGBK(): ByteArray? {
    var bytes: ByteArray? = null
    try {
        // GBK stores common Chinese characters in two bytes, matching the width of 2 that
        // charCount gives them.
        val cs = Charset.forName("GBK")
        bytes = "$this".toByteArray(cs)
    } catch (e: UnsupportedEncodingException) {
        e.printStackTrace()
    }
    return bytes
}

fun String.charCount(): Int {
    val length = this.length
    var count = 0
    // Counts per character: anything Pinyin.isChinese accepts counts 2 and everything else counts
    // 1, so "价格A" measures 5.
    for (i in 0 until length) {
        count += if (Pinyin.isChinese(this[i])) 2 else 1
    }

    return count
}

/*
  重复某个字符
 */
fun String.Companion.repeat(repeatString: String, length: Int): String {
    // Returns an empty string when length is zero or negative, because the loop then never runs.
    var result = ""
    for (i in 0 until length) {
        result += repeatString
    }
    return result
}

/**
 * 收集需要打印的内容; 有子节点时递归收集子节点的内容, 否则取自身实现的 BluePrintContentProtocol 的打印内容
 */
fun FormViewModel.fetchPrintInfo(limitCharNumber: Int): List<BluePrintContent> {
    val result = mutableListOf<BluePrintContent>()
    // A node with children contributes only through them, in child order, and its own printContent
    // is never asked. isHidden is checked only on leaves, so the children of a hidden parent are
    // still collected.
    if (this.childNodes.isNotEmpty()) {
        this.childNodes.forEach {
            result.addAll(it.fetchPrintInfo(limitCharNumber))
        }
    } else if (!this.isHidden) {
        (this as? BluePrintContentProtocol)?.printContent(limitCharNumber)?.let {
            result.addAll(it)
        }
    }
    return result
}

/**
 * Depth-first and pre-order, including the receiver itself. toBitmap uses the result to call
 * prepareScreenshot before drawing and restoreScreenshot after.
 */
fun View.collectCustomScreenshotViews(): List<ICustomScreenshot> {
    val results = mutableListOf<ICustomScreenshot>()
    if (this is ICustomScreenshot) {
        results.add(this)
    }
    if (this is ViewGroup) {
        (0 until this.childCount).forEach {
            val childView = this.getChildAt(it)
            results.addAll(childView.collectCustomScreenshotViews())
        }
    }
    return results
}

/**
 * Runs on Main because it reads view positions and draws views. It returns null when there is no
 * view, when no visible child yields a bitmap, when the size is invalid or when memory runs out.
 */
suspend fun FormViewModel.toBitmap(): Bitmap? = withContext(Dispatchers.Main) {
    // 辅助数据类：存储子组件的绘制信息
    data class ChildDrawInfo(
        val bitmap: Bitmap,
        val left: Int,
        val top: Int,
        val bottom: Int
    )

    val view = this@toBitmap.behavior?.view ?: return@withContext null
    
    // 如果有 ScrollView 子组件，按各子组件的实际位置分行绘制
    if (this@toBitmap.hasScrollChild()) {
        // 收集所有子组件的 Bitmap 和位置信息
        val childDrawInfos = mutableListOf<ChildDrawInfo>()

        // 获取根视图在屏幕上的位置，用来校准子项相对坐标
        val scrollViewLocation = IntArray(2)
        view.getLocationOnScreen(scrollViewLocation)

        // Each visible child is rendered by a recursive toBitmap call, so a child that itself
        // holds a ScrollView is stitched the same way.
        this@toBitmap.childNodes.forEach { childViewModel ->
            val childView = childViewModel.behavior?.view

            if (childView != null && childView.visibility != View.GONE) {
                val childBitmap = childViewModel.toBitmap()
                if (childBitmap != null) {
                    // 使用 getLocationOnScreen 获取相对于屏幕的位置,
                    // 注意: 这个方法的数据是动态变化的， 放到判断条件里面，避免收集到过时的数据
                    val childLocation = IntArray(2)
                    childView.getLocationOnScreen(childLocation)
                    // 减去父视图在屏幕上的位置，得到相对父视图的坐标
                    val childLeft = (childLocation[0] - scrollViewLocation[0]).toInt()
                    val childTop = (childLocation[1] - scrollViewLocation[1]).toInt()
                    // bottom comes from the laid-out height, while the child's bitmap may be
                    // taller, for example a ScrollView child drawn at its content size. rowHeights
                    // below uses that difference.
                    val childBottom = childTop + childView.height

                    childDrawInfos.add(
                        ChildDrawInfo(
                            bitmap = childBitmap,
                            left = childLeft,
                            top = childTop,
                            bottom = childBottom
                        )
                    )
                }
            }
        }

        if (childDrawInfos.isEmpty()) {
            return@withContext null
        }

        // 在 Default dispatcher 上执行 Bitmap 创建与绘制
        return@withContext withContext(Dispatchers.Default) {
            // 按行分组：根据 top 位置将组件分组到不同的行
            // 容差阈值：如果两个组件的 top 差异小于某个值，认为在同一行；
            // 这里按参考组件高度的一半给出容差，高度无效时取 20。
            val rows = mutableListOf<MutableList<ChildDrawInfo>>()
            
            // 先按 top 排序
            childDrawInfos.sortBy { it.top }
            
            // The reference is the first item of the last row, not the previous item. For example,
            // with a reference at top 0 and height 40, the tolerance is 20: a child at top 15
            // joins the row and one at top 25 starts a new row.
            if (childDrawInfos.isNotEmpty()) {
                val firstRow = mutableListOf(childDrawInfos[0])
                rows.add(firstRow)
                
                for (i in 1 until childDrawInfos.size) {
                    val currentInfo = childDrawInfos[i]
                    // 使用最后一行的第一个组件作为参考，确定当前行的高度范围
                    val referenceInfo = rows.last().first()
                    val referenceRowHeight = referenceInfo.bottom - referenceInfo.top
                    val rowTolerance =
                        if (referenceRowHeight > 0) referenceRowHeight / 2 else 20
                    
                    if (abs(currentInfo.top - referenceInfo.top) < rowTolerance) {
                        // 同一行：添加到最后一行
                        rows.last().add(currentInfo)
                    } else {
                        // 新行：创建新行
                        rows.add(mutableListOf(currentInfo))
                    }
                }
            }
            
            // 计算每行的额外高度（该行组件截图高度超出布局高度的最大值，至少为 0）
            val rowHeights = mutableListOf<Int>()
            var totalHeight = 0
            rows.forEach { row ->
                val rowHeight = maxOf(row.maxOfOrNull { it.bitmap.height - (it.bottom - it.top) } ?: 0, 0)
                rowHeights.add(rowHeight)
                totalHeight += rowHeight
            }
            
            // 计算实际宽度：取视图宽度和最大right的较大值（防止内容溢出）
            val maxRight = childDrawInfos.maxOfOrNull { it.left + it.bitmap.width } ?: 0
            val actualWidth = maxOf(view.measuredWidth, maxRight)
            // 宽度无效时使用默认宽度，避免创建无效的Bitmap
            val bitmapWidth = if (actualWidth > 0) actualWidth else 1080 // 默认宽度
            
            // Starts from the view's measured height and adds every row's overflow, so the taller
            // bitmaps fit.
            val totalHeightWithScroll = view.measuredHeight + totalHeight
            // 确保高度至少为1，避免创建无效的Bitmap
            if (totalHeightWithScroll <= 0) {
                // 如果高度无效，清理 Bitmap 并返回 null
                childDrawInfos.forEach { it.bitmap.recycle() }
                return@withContext null
            }
            
            // 使用实际宽度创建画布
            val bitmap = try {
                Bitmap.createBitmap(
                    bitmapWidth,
                    totalHeightWithScroll,
                    Bitmap.Config.ARGB_8888
                )
            } catch (e: OutOfMemoryError) {
                // 内存不足时，清理 Bitmap 并返回 null
                childDrawInfos.forEach { it.bitmap.recycle() }
                return@withContext null
            }

            val canvas = Canvas(bitmap)
            // 填充白色背景
            canvas.drawColor(android.graphics.Color.WHITE)

            // 按行绘制：每行的组件在同一水平线上，保持各自的水平位置
            var currentY = 0
            // currentY is the summed overflow of the rows above, so each row is pushed down by
            // that amount. For example, after a first row with 200 extra, a child at top 120 is
            // drawn at 320. Child bitmaps are recycled once drawn and on every early return, so
            // childDrawInfos cannot be drawn again.
            rows.forEachIndexed { index, row ->
                // 整行沿同一y基线排列，x按自身left维持偏移
                val rowHeight = rowHeights[index]
                row.forEach { info ->
                    canvas.drawBitmap(info.bitmap, info.left.toFloat(), (currentY + info.top).toFloat(), null)
                    info.bitmap.recycle()
                }
                currentY += rowHeight
            }

            bitmap
        }
    }
    
    // 处理 ScrollView 包裹的情况
    val viewToScreenshot: View = when (view) {
        is android.widget.ScrollView -> {
            // For a ScrollView the first child is captured, so the bitmap takes that child's
            // measured size rather than the scroll view's.
            if (view.childCount > 0) view.getChildAt(0) else view
        }
        else -> view
    }
    
    // Views that are gone or not yet measured give null rather than an empty bitmap.
    if (viewToScreenshot.visibility == View.GONE || viewToScreenshot.measuredWidth == 0 || viewToScreenshot.measuredHeight == 0) {
        return@withContext null
    }

    // Custom views anywhere in the subtree, including the root, are prepared before the draw and
    // restored after it.
    val customScreenshotViews = viewToScreenshot.collectCustomScreenshotViews()
    customScreenshotViews.forEach { it.prepareScreenshot() }

    val bitmap = Bitmap.createBitmap(
        viewToScreenshot.measuredWidth,
        viewToScreenshot.measuredHeight,
        Bitmap.Config.ARGB_8888
    )

    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.WHITE)

    viewToScreenshot.draw(canvas)

    customScreenshotViews.forEach { it.restoreScreenshot() }

    bitmap
}

/**
 * 判断子组件（递归）中是否有 ScrollView
 */
fun FormViewModel.hasScrollChild(): Boolean {
    // Searches subVMs at every depth and is true as soon as any behavior view is a ScrollView. The
    // receiver's own view is not checked.
    if (this.subVMs.isEmpty()) return false
    
    return this.subVMs.any { viewModel ->
        // 检查当前组件的 view 是否是 ScrollView
        viewModel.behavior?.view is ScrollView ||
        // 递归检查子组件
        viewModel.hasScrollChild()
    }
}

/**
 * Stacks bitmap below the receiver on a canvas as wide as the wider of the two. For example,
 * 300x100 plus 200x50 gives 300x150, and the area the narrower one leaves uncovered is not
 * painted. A null argument returns the receiver itself.
 */
fun Bitmap.appendBitMap(bitmap: Bitmap?): Bitmap {
    if (bitmap == null) return this
    val tbitmap = Bitmap.createBitmap(
        maxOf(this.width, bitmap.width),
        this.height + bitmap.height,
        Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(tbitmap)
    canvas.drawBitmap(this, 0f, 0f, null)
    canvas.drawBitmap(bitmap, 0f, this.height.toFloat(), null)
    return tbitmap
}

/**
 * Scales to targetWidth while keeping the aspect ratio, on a white background. For example,
 * 1000x500 at a targetWidth of 576 becomes 576x288.
 */
fun Bitmap.compress(targetWidth: Int): Bitmap {
    val heigh = ((this.height * targetWidth).toFloat() / this.width).roundToInt()
    val bitmapNew = Bitmap.createBitmap(targetWidth, heigh, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmapNew)
    canvas.drawColor(android.graphics.Color.WHITE)
    canvas.drawBitmap(this, Rect(0, 0, this.width, this.height), Rect(0, 0, targetWidth, heigh), null)
    return bitmapNew
}
