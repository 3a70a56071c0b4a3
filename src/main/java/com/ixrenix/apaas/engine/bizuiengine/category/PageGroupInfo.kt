/*
 * Holds one page group's id, code and name and turns them into a string map for probe parameters.
 */
package com.ixrenix.apaas.engine.bizuiengine.category

/**
 * 页面埋点产生的页面组信息
 */
class PageGroupInfo(
    val groupId: String,
    val pageCode: String = "",
    val pageName: String,
) {
    /**
     * fromKey是否加上“from"前缀
     */
    fun toMap(fromKey: Boolean = false): Map<String, String> {
        // With fromKey the page code and name keys gain a "from" prefix ("frompagecode",
        // "frompagename"), while "groupid" keeps the same key in both branches.
        return if (fromKey) {
            mutableMapOf(
                "groupid" to this@PageGroupInfo.groupId,
                "frompagecode" to this@PageGroupInfo.pageCode,
                "frompagename" to this@PageGroupInfo.pageName,
            )
        } else {
            mutableMapOf(
                "groupid" to this@PageGroupInfo.groupId,
                "pagecode" to this@PageGroupInfo.pageCode,
                "pagename" to this@PageGroupInfo.pageName,
            )
        }
    }
}
