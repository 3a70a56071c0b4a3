/*
 * Turns flat cascade-picker data into linked CascadeNode trees. Single nodes come from a raw
 * string or a JsonObject. Lists come from createCascadeNodes, which copies each row's mapped
 * fields into a node, links nodes by matching parentid to id, can drop the top level, and then
 * fills dotted text, id and key paths from each root downward. Linking changes the nodes in place,
 * so the returned list holds the same objects, now joined through parent and children.
 */
package com.ixrenix.quarora.cascade.generator

import android.util.Pair
import com.google.gson.JsonObject
import com.ixrenix.quarora.cascade.bean.CascadeNode
import java.util.regex.Pattern

class CascadeDataGenerator {
    companion object {

        /**
         * 去掉空白字符和引号后，按 component（id/key/text）给新节点的对应字段赋值
         */
        fun createCascadeNode(component: String, data: String): CascadeNode {
             // The \s* alternative already matches every whitespace run, so all spaces, tabs and
             // line breaks are removed; quotes go next, e.g. ' "a b" ' becomes ab.
             val pattern = Pattern.compile("\\s*|\t|\r|\n")
            val matcher = pattern.matcher(data)
            val newStr = matcher.replaceAll("").replace("\"", "").replace("\'", "")
            return CascadeNode().apply {
                // Any component other than id, key or text returns a node with every field at its
                // default.
                when (component) {
                    "id" -> id = newStr
                    "key" -> key = newStr
                    "text" -> text = newStr
                }
            }
        }

        /**
         * 生成 级联框节点结构
         * @param data 节点数据
         */
        fun createCascadeNode(data: JsonObject?): CascadeNode? {
            if (data == null) return null
            // A missing member becomes an empty string.
            val textKey = if (data.has("text")) data.get("text").asString else ""
            val textpath = if (data.has("textpath")) data.get("textpath").asString else ""
            val keyKey = if (data.has("key")) data.get("key").asString else ""
            val keypath = if (data.has("keypath")) data.get("keypath").asString else ""
            val idKey = if (data.has("id")) data.get("id").asString else ""
            val idpath = if (data.has("idpath")) data.get("idpath").asString else ""
            val parentIdKey = if (data.has("parentid")) data.get("parentid").asString else ""
            val isselected = if (data.has("isselected")) data.get("isselected").asString else ""
            return CascadeNode().apply {
                text = textKey
                this.textpath = textpath
                key = keyKey
                this.keypath = keypath
                id = idKey
                this.idpath = idpath
                parentid = parentIdKey
                // Only the exact string "1" marks the node selected; any other value leaves
                // isselected at its default.
                if ("1" == isselected) {
                    this.isselected = true
                }
            }
        }

        /**
         * 生成 级联框节点结构
         * @param keyMaps 控件配置map
         * @param values Map结构的数据原
         */
        fun createCascadeNodes(
            keyMaps: List<Pair<String, String>>,
            values: List<Map<String, Any?>>,
            hideRoot: String
        ): List<CascadeNode> {
            val list = mutableListOf<CascadeNode>()
            var textKey = ""
            var textpath = ""
            var keyKey = ""
            var keypath = ""
            var idKey = ""
            var idpath = ""
            var parentIdKey = ""
            var isselected = ""
            // Each pair maps a row key (first) to a node field (second); if two pairs name the
            // same field, the later one wins, and unknown field names are ignored.
            keyMaps.forEach { pair ->
                when (pair.second) {
                    "id" -> idKey = pair.first
                    "key" -> keyKey = pair.first
                    "text" -> textKey = pair.first
                    "textpath" -> textpath = pair.first
                    "keypath" -> keypath = pair.first
                    "idpath" -> idpath = pair.first
                    "parentid" -> parentIdKey = pair.first
                    "isselected" -> isselected = pair.first
                }
            }
            values.forEach { data ->
                val tempTextKey = data[textKey] as? String ?: ""
                val tempTextPath = data[textpath] as? String ?: ""
                val tempKeyKey = data[keyKey] as? String ?: ""
                val tempKeyPath = data[keypath] as? String ?: ""
                val tempIdKey = data[idKey] as? String ?: ""
                val tempIdPath = data[idpath] as? String ?: ""
                val tempParentIdKey = data[parentIdKey] as? String ?: ""
                val tempIsSelected = data[isselected] as? String ?: ""
                CascadeNode().apply {
                    text = tempTextKey
                    this.textpath = tempTextPath
                    key = tempKeyKey
                    this.keypath = tempKeyPath
                    id = tempIdKey
                    this.idpath = tempIdPath
                    parentid = tempParentIdKey
                    if ("1" == tempIsSelected) {
                        this.isselected = true
                    }
                }.also { list.add(it) }
            }
            // The first pass links parents and children, and the second pass applies hideRoot and
            // builds paths over those links, so the two calls cannot be swapped.
            return buildDataSourceTree(buildDataSourceTree(list), hideRoot)
        }

        /**
         * 生成 级联框树状结构
         * @param cascadeNodes 级联框节点列表
         * @return 一组完整的树结构
         */
        private fun buildDataSourceTree(cascadeNodes: List<CascadeNode>): List<CascadeNode> {
            // With duplicate ids, the last node holding that id wins, so children attach to it.
            val map = hashMapOf<String, Int>()
            cascadeNodes.forEachIndexed { index, cascadeNode ->
                cascadeNode.id?.let {
                    map[it] = index
                }
            }
            // A node whose parentid matches no id keeps a null parent and counts as a root below.
            cascadeNodes.forEach { cascadeNode ->
                val index = map[cascadeNode.parentid]
                index?.let {
                    cascadeNode.parent = cascadeNodes[it]
                    if (cascadeNodes[it].children == null) {
                        cascadeNodes[it].children = mutableListOf()
                    }
                    cascadeNodes[it].children?.add(cascadeNode)
                }
            }
            return cascadeNodes
        }

        /**
         * 生成 级联框树状结构
         * @param cascadeNodes 级联框节点列表
         * @return 若hideRoot不为"1"：保留传值中的根节点。为"1"时，则把根节点去掉，原根节点的子节点成为新的根节点。
         */
        private fun buildDataSourceTree(
            cascadeNodes: List<CascadeNode>,
            hideRoot: String
        ): List<CascadeNode> {
            var nodes = cascadeNodes
            // 需要移除根节点
            if ("1" == hideRoot) {
                // This filter runs before the roots' children are detached, so it keeps every
                // original non-root node, including the children that are about to become the new
                // roots.
                val datas = cascadeNodes.filter { it.parent != null }
                nodes = datas
                // 根节点列表
                val parents = cascadeNodes.filter { it.parent == null }
                // Clearing parent lets these children pass the parent == null test below; the old
                // roots are no longer returned.
                parents.forEach {
                    it.children.forEach { child ->
                        child.parent = null
                    }
                }

            }
            // Only roots with children get paths, and a root's paths are reset to its own text, id
            // and key, overwriting values read from data.
            nodes.forEach {
                if (it.parent == null) {
                    if (it.children.isNotEmpty()) {
                        it.textpath = it.text
                        it.idpath = it.id
                        it.keypath = it.key
                        setReBuildDataLevel(it)
                    }
                }
            }
            return nodes
        }

        /**
         * Walks depth first and gives each child its parent's path plus "." plus its own value:
         * root text A gives A, child B gives A.B, grandchild C gives A.B.C. A path already filled
         * is kept, and a child with an empty value keeps an empty path, which ends that path for
         * all of its descendants.
         */
        private fun setReBuildDataLevel(cascadeNode: CascadeNode) {
            cascadeNode.children?.forEach {
                it.parent?.apply {
                    if (it.textpath.isEmpty() && this.textpath.isNotEmpty() && it.text.isNotEmpty()) {
                        it.textpath = "${this.textpath}.${it.text}"
                    }
                    if (it.idpath.isEmpty() && this.idpath.isNotEmpty() && it.id.isNotEmpty()) {
                        it.idpath = "${this.idpath}.${it.id}"
                    }
                    if (it.keypath.isEmpty() && this.keypath.isNotEmpty() && it.key.isNotEmpty()) {
                        it.keypath = "${this.keypath}.${it.key}"
                    }
                }
                setReBuildDataLevel(it)
            }
        }

    }
}
