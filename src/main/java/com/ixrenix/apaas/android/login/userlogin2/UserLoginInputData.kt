/*
 * Holds the Compose state behind one login input row: its text, an optional dropdown button with
 * placeholder, an optional image box and the input type. All properties except imgClickAction are
 * backed by mutableStateOf, so assigning them recomposes readers.
 */
package com.ixrenix.apaas.android.login.userlogin2

import android.graphics.Bitmap
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Constructor arguments only seed the initial state values.
 */
class UserLoginInputData(
    showBtn: Boolean = false,
    showImg: Boolean = false,
    btnPlaceHolder: String = "",
    inputType: InputAreaType = InputAreaType.Text,
) {
    /** 输入框的值 **/
    var inputValue by mutableStateOf("")

    /** 输入值改变的动作 */
    fun onValueChange(value: String) {
    }

    /** 是否显示下拉图标 **/
    var showBtn by mutableStateOf(showBtn)

    /** 是否显示图片框 **/
    var showImg by mutableStateOf(showImg)

    /** 图片框的取值 **/
    var imgBitmap by mutableStateOf<Bitmap?>(null)

    /** 下拉图按钮点击的事件 */
    var imgClickAction: (() -> Unit)? = null

    /** 是否启用按钮 **/
    var btnEnable by mutableStateOf(true)

    /** 下拉图的提示语 **/
    var btnPlaceHolder: String by mutableStateOf(btnPlaceHolder)

    /** 输入框类型 **/
    var inputType: InputAreaType by mutableStateOf(inputType)
}
