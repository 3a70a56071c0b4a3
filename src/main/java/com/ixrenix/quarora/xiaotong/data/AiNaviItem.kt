package com.ixrenix.quarora.xiaotong.data

/**
 * A page that the assistant's answer suggests (page code and title, as in the page navigation).
 */
data class AiNaviItem(
    val code: String?,
    val title: String?
)
