/*
 * Answers search queries from the object picker dialog by refilling a shared search list from the
 * original nodes and handing it back to the dialog; tree mode filters through TreeViewDataUtil and
 * also passes the query text, while flat mode filters locally.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import com.ixrenix.apaas.engine.newapproval.ui.TreeViewDataUtil
import com.ixrenix.apaas.widget.view.objpicker.BizSearchRequestListener
import com.ixrenix.apaas.widget.view.objpicker.bean.Node

/**
 * 对选择信息等弹框的搜索监听
 */
class DialogSearchListener(private val treeMode: Boolean,
                           private val searchData: MutableList<Node>,
                           private val originData: MutableList<Node>,
                           private val activity: DetailSupportActivity) : BizSearchRequestListener {

    override fun searchRequest(queryText: String) {
        if (treeMode) {
            searchData.clear()
            searchData.addAll(TreeViewDataUtil.treeListFilter(originData, queryText))
            activity.objPickerDialog?.setTreeSearchDataSouce(searchData, queryText)
        } else {
            searchData.clear()
            // Case-sensitive substring match: a node is kept if its text or any extra property
            // value contains the query, so an empty query keeps every node.
            searchData.addAll(originData.filter { it.textValue.contains(queryText) || it.extraProperties.any { value -> value.value.contains(queryText) } })
            activity.objPickerDialog?.setSearchDataSource(searchData)
        }
        //暂无补充数据功能
        activity.objPickerDialog?.setSearchNoMoreData(true)
    }
}
