package com.ixrenix.apaas.widget.view.address

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The address text box; read-only it shows the address without taking focus or input. */
class AddressEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {
    fun setReadOnly(readOnly: Boolean) {
        isFocusable = !readOnly
        isFocusableInTouchMode = !readOnly
        isCursorVisible = !readOnly
    }
}
