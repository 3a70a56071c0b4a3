/*
 * Tells the member request listener whether a call loads an organization or searches.
 */
package com.ixrenix.apaas.widget.view.memberpicker

enum class RequestType {

    /**
     * 根据组织ID请求
     */
    ORGID,
    /**
     * 搜索
     */
    SEARCH
}
