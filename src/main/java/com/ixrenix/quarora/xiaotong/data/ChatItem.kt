/*
 * Every field is mutable and has a default, so an item can be created empty and filled in later.
 * Only isShowBubble starts true, and extension can carry any extra payload.
 */
package com.ixrenix.quarora.xiaotong.data

data class ChatItem(
    var id : Long = 0L,
    var content : String = "",
    var time : String = "",
    var type : Int = 0,
    var isSend : Boolean = false,
    var isRead : Boolean = false,
    var isShowTime : Boolean = false,
    var isShowAvatar : Boolean = false,
    var isShowName : Boolean = false,
    var isShowBubble : Boolean = true,
    var isShowRead : Boolean = false,
    var isShowTimeBubble : Boolean = false,
    var extension : Any? = null
)
