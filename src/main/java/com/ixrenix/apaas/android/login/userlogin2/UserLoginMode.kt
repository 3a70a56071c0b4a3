/*
 * Keeps an observable list of login modes, each pairing a tag, name and icon key with a click
 * action. onClick dispatches by tag, and getUserLoginIcon turns an icon key into an ImageBitmap.
 */
package com.ixrenix.apaas.android.login.userlogin2

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.ixrenix.apaas.widget.manager.IconDataManager

class UserLoginMode {

    var items = mutableStateListOf<LoginMode>()

    fun getUserLoginIcon(context: Context, icon: String): ImageBitmap {
        return IconDataManager.getIcon(context, icon)!!.asImageBitmap()
    }

    /** 登录模式的点击事件 */
    fun onClick(item: String) {
        // Only the first mode with a matching tag runs, and an unknown tag does nothing.
        items.firstOrNull { it.tag == item }?.clickAction?.invoke()
    }

    data class LoginMode(
        val tag: String, // 用于逻辑区分作用的标识
        val name: String, // 登录模式的名称
        val icon: String, // 登录模式的图标
        val clickAction: () -> Unit // 登录模式点击的动作
    )
}
