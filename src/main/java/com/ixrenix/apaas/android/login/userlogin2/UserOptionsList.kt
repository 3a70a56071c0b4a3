/*
 * Holds a titled list of string-pair options as Compose state and forwards option clicks to the
 * clickAction given at construction.
 */
package com.ixrenix.apaas.android.login.userlogin2

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class UserOptionsList(
    title: String = "",
    initItems: List<Pair<String, String>>,
    val clickAction: (Any) -> Unit
) {
    /** 列表的标题 **/
    var title by mutableStateOf(title)

    /** 选项的集合 **/
    var items by mutableStateOf(initItems)

    /** 选项的点击事件 **/
    fun onClick(item: Any) {
        clickAction(item)
    }

}
