/*
 * Turns a flat MemberTree list into picker nodes and filters those nodes by keyword.
 * convertSelections starts at entries whose parentid is empty, and buildChildTree recursively
 * links organizations (DirNode) to their children by matching parentid against id. traverseNode
 * then flattens each tree in pre-order, so every node follows its parent. treeListFilter takes
 * such a flat list, restarts from the parentless DirNodes and returns the matching nodes together
 * with their ancestor paths, still in pre-order.
 */
package com.ixrenix.apaas.engine.newapproval.ui

import com.ixrenix.apaas.engine.newapproval.model.person.AfMembertreeItem
import com.ixrenix.apaas.engine.newapproval.model.person.MemberTree
import com.ixrenix.apaas.widget.view.objpicker.bean.DirNode
import com.ixrenix.apaas.widget.view.objpicker.bean.ExtraProperty
import com.ixrenix.apaas.widget.view.objpicker.bean.LeafNode

object TreeViewDataUtil {

    /**
     * Builds one node and, for an organization, its whole subtree. Each DirNode scans all of
     * origin for children, so n entries cost about n×n comparisons.
     */
    private fun buildChildTree(
        item: AfMembertreeItem,
        origin: List<AfMembertreeItem?>
    ): com.ixrenix.apaas.widget.view.objpicker.bean.Node {
        // 判断是根节点还是块机构
        if (item.level == "" && item.parentid != "") {
            // 叶子节点
            return LeafNode().apply {
                keyValue = item.afMemberid ?: ""
                textValue = item.afMembername ?: ""
                // When a post name is present, it is attached as an extra property shaped like
                // "(Manager)", and the keyword filters also search that property.
                item.afPostname.takeIf { !it.isNullOrEmpty() }?.apply {
                    val postProperty = ExtraProperty().also {
                        it.name = item.afPostid ?: ""
                        it.title = ""
                        it.value = "(${item.afPostname ?: ""})"
                    }
                    extraProperties.add(postProperty)
                }
            }
        } else {
            // 根节点  递归封装子节点
            val dirNode = DirNode().apply {
                keyValue = item.afOrgid ?: ""
                textValue = item.afOrgname ?: ""
            }
            // Children are found by scanning the whole list for parentid equal to this item's id.
            // Null entries are skipped here. A parentid cycle would recurse without end.
            val selfData = origin.filter {
                it != null && it.parentid == item.id
            }
            val childNodes = selfData.map { mappedItem ->
                buildChildTree(mappedItem!!, origin)
            }
            // Only children get a parent here. Roots keep whatever parent DirNode starts with, and
            // treeListFilter looks for roots with a null parent.
            childNodes.forEach { child ->
                when (child) {
                    is DirNode -> child.parent = dirNode
                    is LeafNode -> child.parent = dirNode
                }
                dirNode.child.add(child)
            }
            return dirNode
        }
    }

    /**
     * Pre-order walk: the node first, then each child's subtree in child order.
     */
    private fun traverseNode(node: com.ixrenix.apaas.widget.view.objpicker.bean.Node): List<com.ixrenix.apaas.widget.view.objpicker.bean.Node> {
        val result = mutableListOf<com.ixrenix.apaas.widget.view.objpicker.bean.Node>()
        result.add(node)
        if (node is DirNode) {
            node.child.forEach {
                result.addAll(traverseNode(it))
            }
        }
        return result
    }

    /**
     * 将选择人员List转化为公共树对象List*
     */
    fun convertSelections(result: MemberTree): MutableList<com.ixrenix.apaas.widget.view.objpicker.bean.Node> {
        val tree = mutableListOf<com.ixrenix.apaas.widget.view.objpicker.bean.Node>()
        result.afMembertree?.also { tNodes ->
            val rootNode = tNodes.filter { it?.parentid == "" }
            rootNode.mapNotNull { item ->
                item?.let {
                    buildChildTree(it, result.afMembertree)
                }
            }.forEach {
                tree.add(it)
            }
        }
        val nodes = mutableListOf<com.ixrenix.apaas.widget.view.objpicker.bean.Node>()
        tree.forEach {
            nodes.addAll(
                traverseNode(it)
            )
        }
        return nodes
    }

    /**
     * Nodes are returned in pre-order with each ancestor path kept. Leaf nodes without a parent
     * are not treated as roots, so they never appear in the result.
     */
    fun treeListFilter(
        dataList: List<com.ixrenix.apaas.widget.view.objpicker.bean.Node>,
        keyword: String
    ): List<com.ixrenix.apaas.widget.view.objpicker.bean.Node> {
        val result = mutableListOf<com.ixrenix.apaas.widget.view.objpicker.bean.Node>()

        // 支持多根节点的数据
        val rootNodes = dataList.filterIsInstance<DirNode>().filter { it.parent == null }

        rootNodes.forEach { rootNode ->
            val filteredNodes = filterFromRoot(rootNode, keyword, false)
            result.addAll(filteredNodes)
        }

        return result
    }

    private fun filterFromNodes(
        root: com.ixrenix.apaas.widget.view.objpicker.bean.Node,
        keyword: String
    ): List<com.ixrenix.apaas.widget.view.objpicker.bean.Node> {
        val result = mutableListOf<com.ixrenix.apaas.widget.view.objpicker.bean.Node>()
        val selfMatch = root.textValue.contains(keyword)
                || root.extraProperties.any { prop -> prop.value.contains(keyword) }

        when (root) {
            is DirNode -> {
                // 处理子节点
                val childResults = root.child.mapNotNull {
                    val childResults = filterFromNodes(it, keyword)
                    childResults.takeIf { it.isNotEmpty() }
                }.flatten()

                when {
                    childResults.isNotEmpty() -> {
                        result.add(root)
                        result.addAll(childResults)
                    }

                    selfMatch -> result.add(root)
                }
            }

            else -> {
                if (selfMatch) {
                    result.add(root)
                }
            }
        }

        return result
    }

    /**
     * inherit passes a match down the tree: once a DirNode matches, its whole subtree is kept. For
     * example, keyword "Sales" on org "Sales Dept" returns the org and all its members.
     */
    private fun filterFromRoot(
        root: com.ixrenix.apaas.widget.view.objpicker.bean.Node, keyword: String,
        inherit: Boolean
    ): List<com.ixrenix.apaas.widget.view.objpicker.bean.Node> {
        val result = mutableListOf<com.ixrenix.apaas.widget.view.objpicker.bean.Node>()

        // 深度优先匹配
        val selfMatch = inherit || root.textValue.contains(keyword)
                || root.extraProperties.any { prop -> prop.value.contains(keyword) }

        when (root) {
            is DirNode -> {
                // 处理子节点
                val childResults = root.child.mapNotNull {
                    val childResults = filterFromRoot(it, keyword, selfMatch)
                    childResults.takeIf { it.isNotEmpty() }
                }.flatten()

                when {
                    // Any matching descendant keeps this DirNode in the result, ahead of the
                    // matches, so the path to them stays visible.
                    childResults.isNotEmpty() -> {
                        // 添加结构父路径
                        result.add(root)
                        result.addAll(childResults)
                    }

                    selfMatch -> {
                        // 没有子路径，但自身匹配
                        result.add(root)
                    }
                }
            }

            else -> {
                if (selfMatch)
                    result.add(root)
            }
        }

        return result
    }
}
