/*
 * A multi-line input view built on FormBaseEditText with three added behaviours. First, touch
 * handling keeps a parent from stealing drags while the text itself can scroll. Second, the
 * measure pass caps height at maxLines and reports line-count changes. Third, in read-only mode a
 * 2-second press copies text from a provider to the clipboard. onTouchEvent schedules and cancels
 * longPressCopyRunnable, which reads longPressCopyMoved and readonlyLongPressCopyProvider when it
 * fires, while onMeasure runs the base measure first so layout exists before lines are counted.
 */
package com.ixrenix.apaas.widget.view.input

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.Layout
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.Toast
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.view.FormBaseEditText
import kotlin.math.abs

/**
 * 长文本输入控件，支持按最大行数限制高度、行数变化回调、只读长按复制。
 */
class AreaEditText : FormBaseEditText {

    /** 只读模式标记，true 时禁用粘贴和剪切菜单。 */
    var isReadOnly: Boolean = false

    /** 只读模式下长按复制回调，返回需要复制到剪贴板的文本。 */
    var readonlyLongPressCopyProvider: (() -> String?)? = null

    /** 上一次记录的文本行数，用于监听变化并触发对外回调。 */
    private var lastLineCount = -1

    /** 内部触摸滑动阈值，来源于系统配置的移动判定距离。 */
    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop  // 触摸滑动阈值

    /** 行数变化回调，当测量结果发生变化时触发。 */
    var onLineCountChanged: (() -> Unit)? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Touch-down coordinates, recorded on ACTION_DOWN and read by both MOVE branches in
     * onTouchEvent to compare drag distance with touchSlop.
     */
    private var downX = 0f

    private var downY = 0f

    /**
     * Whether the current drag was found able to scroll the text; reset on each ACTION_DOWN.
     */
    private var isHandling = false

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (isReadOnly && readonlyLongPressCopyProvider != null) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    longPressCopyMoved = false;
                    removeCallbacks(longPressCopyRunnable);
                    // A new press first clears any pending copy so only one is queued; the copy
                    // then runs after 2000 ms unless a move past touchSlop, an UP or a CANCEL
                    // removes it first.
                    postDelayed(longPressCopyRunnable, 2000);
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = abs(ev.x - downX)
                    val dy = abs(ev.y - downY)

                    if (dx > touchSlop || dy > touchSlop) {
                       longPressCopyMoved = true
                       removeCallbacks(longPressCopyRunnable);
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    removeCallbacks(longPressCopyRunnable);
                }
            }
        }

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                // Every gesture starts by asking the parent not to intercept, so early moves reach
                // this view before it knows whether its text can scroll.
                isHandling = false
                // 初始状态让父布局不拦截
                parent.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = abs(ev.x - downX)
                val dy = abs(ev.y - downY)

                if (dx > touchSlop || dy > touchSlop) {
                    // Checked only once the finger passes touchSlop; text that cannot scroll in
                    // either direction hands the gesture back to the parent.
                    isHandling = canScrollVertically(1) || canScrollVertically(-1) // 内容出现滚动
                    if (isHandling) {
                        // 如果可以滚动，阻止父布局拦截
                        parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        // 如果不需要处理，恢复父布局拦截
                        parent.requestDisallowInterceptTouchEvent(false)
                        // Returning false here skips super.onTouchEvent for this move, so the view
                        // does not act on it.
                        return false
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // 手势结束，恢复父布局拦截
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }

        return super.onTouchEvent(ev)
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        // 只读模式下禁用粘贴和剪切
        if (isReadOnly && (id == android.R.id.paste || id == android.R.id.cut)) {
            // Returning true reports the item as handled, so the base class never performs the
            // paste or cut.
            return true
        }
        return super.onTextContextMenuItem(id)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 先调用基类测量，给 layout 赋值
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val currentLineCount = layout?.lineCount ?: 0
        // 仅当行数真正变化时才触发回调，避免首次+重复触发
        if (lastLineCount != -1 && currentLineCount != lastLineCount) {
            onLineCountChanged?.invoke()
        }
        lastLineCount = currentLineCount

        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        // A height fixed by the parent with EXACTLY is kept as measured.
        if (heightMode == View.MeasureSpec.EXACTLY) return

        val lines = maxLines
        // Only a finite positive maxLines caps the height. For example, lineHeight 40, maxLines 3
        // and padding of 8 top and 8 bottom give 136. Once the layout holds 3 or more lines,
        // getLineTop(3) plus 16 is used instead, which includes line spacing.
        if (lines > 0 && lines < Int.MAX_VALUE) {
            val lineHeight = lineHeight
            // 计算基于行数的高度
            var desiredHeight = lineHeight * lines + compoundPaddingTop + compoundPaddingBottom

            // 如果实际内容行数达到最大行数，使用前 maxLines 行的实际高度
            layout?.let { currentLayout ->
                if (currentLayout.lineCount >= lines) {
                    // 使用 Layout 的实际高度（包含行间距）
                    desiredHeight = currentLayout.getLineTop(lines) + compoundPaddingTop + compoundPaddingBottom
                }
            }
            // 确保不小于最小高度
            desiredHeight = maxOf(desiredHeight, minimumHeight)
            // 只在需要缩小高度时才调整
            if (measuredHeight > desiredHeight) {
                // Height is only lowered, never raised, so a base measure already at or below the
                // cap stays unchanged.
                setMeasuredDimension(measuredWidth, desiredHeight)
            }
        }
    }

    /** 长按计时是否被拖动取消，只读模式下防止误触发复制 */
    private var longPressCopyMoved = false

    /** 只读模式下长按复制逻辑，2s 后复制 provider 返回的文本 */
    private val longPressCopyRunnable = Runnable {
        // A drag past touchSlop during the press sets this flag, so a runnable that still fires
        // copies nothing.
        if (!longPressCopyMoved) {
            val text = readonlyLongPressCopyProvider?.invoke()
            // Null, empty or whitespace-only text from the provider leaves the clipboard unchanged
            // and shows no toast.
            if (!text.isNullOrBlank()) {
                // 获取系统剪切板服务
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // 创建ClipData并设置到剪切板
                val clip = ClipData.newPlainText("", text)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(context, "复制成功".translate(), Toast.LENGTH_SHORT).show()
            }
        }
    }

}
