/*
 * Click handler for one user-config grid item. When unreadPageMap holds the page code, it stores
 * that code in clearMsgPageCode, then opens the page at this position.
 */
package com.ixrenix.quarora.apaas.ui.fragment

import android.view.View

import com.ixrenix.apaas.widget.OnSafeClickListener

/**
 * 用户配置条目点击监听器
 */
class UserConfigOnBindClickListener2(
    private val fragment: ApplicationFragment2,
    private val pageCode: String,
    private val adapter: ApplicationFragment2.UserConfigGridAdapter,
    private val position: Int
) : OnSafeClickListener() {

    override fun onSafeClick(v: View?) {
        // 如果该页面有消息，点击后清除消息提示
        if (fragment.unreadPageMap.containsKey(pageCode)) {
            fragment.clearMsgPageCode = pageCode
        }

        adapter.clickLinkToPage(position)
    }
}
