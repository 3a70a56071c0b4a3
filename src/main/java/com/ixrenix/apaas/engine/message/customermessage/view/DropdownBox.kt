package com.ixrenix.apaas.engine.message.customermessage.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixrenix.apaas.engine.message.R
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.view.selectionIconDown
import com.ixrenix.apaas.widget.view.setCleanIcon

/**
 * Text field with a trailing arrow that becomes a clear button once it holds text. The owner
 * reacts to clearing through OnClearListener.
 */
class DropdownBox : ConstraintLayout {

    private lateinit var editText: EditText
    private lateinit var arrowImg: ImageView
    private var onClearListener: OnClearListener? = null

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    init {
        init()
    }

    private fun init() {
        val inflate = LayoutInflater.from(context)
        inflate.inflate(R.layout.layout_dropdown_box, this, true)
        editText = findViewById(R.id.dropdown_box_edittext)
        arrowImg = findViewById(R.id.dropdown_box_arrow)
        arrowImg.selectionIconDown()
        // Starts in the empty state, matching setText(""): down arrow, not clickable.
        arrowImg.isClickable = false
        // Tapping the arrow empties the text first, so the listener sees getText() == "".
        arrowImg.setOnClickListener {
            clear()
            onClearListener?.onClear()
        }
        // Enlarge the arrow's touch area by 4dp on every side
        arrowImg.post {
            // Runs after layout via post, because getHitRect is in parent coordinates and is still
            // empty before layout. For example, 4dp at density 2 is 8px per side.
            val expandSize = DisplayUtil.dp2px(4f)
            val rect = Rect()
            arrowImg.getHitRect(rect)
            rect.left -= expandSize
            rect.top -= expandSize
            rect.right += expandSize
            rect.bottom += expandSize
            (arrowImg.parent as ViewGroup).touchDelegate = TouchDelegate(rect, arrowImg)
        }
    }

    fun setHint(hint: String) {
        editText.hint = hint
    }

    /**
     * The icon and clickability follow the text. Empty shows the down arrow; anything else shows
     * the clear icon.
     */
    fun setText(text: String) {
        editText.setText(text)
        if (text.isEmpty()) {
            arrowImg.selectionIconDown()
            arrowImg.isClickable = false
        } else {
            arrowImg.setCleanIcon()
            arrowImg.isClickable = true
        }
    }

    fun clear() {
        setText("")
    }

    fun setOnClearListener(listener: OnClearListener) {
        onClearListener = listener;
    }

    fun getText(): String {
        return editText.text.toString();
    }

    /**
     * Clicks go to the inner EditText, not this container, so the listener receives the EditText
     * as v. A null listener removes it.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        if (listener == null) {
            editText.setOnClickListener(null)
        } else {
            editText.setOnClickListener { v ->
                listener.onClick(v)
            }
        }
    }

    interface OnClearListener {
        fun onClear()
    }
}
