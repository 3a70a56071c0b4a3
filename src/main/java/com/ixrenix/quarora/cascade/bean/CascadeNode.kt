/*
 * Represents one node of a cascading-selection tree, linked upward through parent and downward
 * through children. Depth and parent expansion are worked out by walking the parent reference, and
 * collapsing a node collapses its whole subtree. The @Expose marks choose which identity and path
 * fields Gson writes when it filters by exposure.
 */
package com.ixrenix.quarora.cascade.bean

import com.google.gson.annotations.Expose
import java.io.Serializable

class CascadeNode() : Serializable {
    /**
     * 展开与否
     */
    var isExpand : Boolean = false
        set(value) {
            field = value
            // Only collapsing spreads to descendants: setting false goes through each child's own
            // setter, so the whole subtree closes. Expanding leaves the children as they are.
            if(!value) {
                children.forEach {
                    it.isExpand = isExpand
                }
            }
        }

    var isselected : Boolean = false

    /**
     * 级别
     */
    var level : Int = 0
        get() {
            // Computed from the parent chain and never from a stored value: a root gives 0, its
            // child 1 and a grandchild 2.
            return if(null == parent) {
                0
            }else {
                parent!!.level+1
            }
        }

    var parent : CascadeNode? = null
    @Expose
    var text : String = ""
    @Expose
    var textpath : String = ""
    @Expose
    var key : String = ""
    @Expose
    var keypath : String = ""
    @Expose
    var id : String = ""
    @Expose
    var idpath : String = ""
    @Expose
    var parentid : String = ""

    var children : MutableList<CascadeNode> = ArrayList()
    /**
     * 自定义参数
     */
    /**
     * 展开态图标
     */
    var iconExpand = -1

    /**
     * 闭合态图标
     */
    var iconNoExpand = -1

    /**
     * 显示的图标
     */
    var icon = -1

    var isNewAdd : Boolean = true

    constructor(key : String,id : String,parentId : String) : this() {
        this.key = key
        this.id = id
        this.parentid = parentId
    }

    fun isRoot() = null == parent

    fun isParentExpand() : Boolean{
        return if(null == parent) {
            false
        } else {
            parent!!.isExpand
        }
    }

    fun isLeaf() = children.isEmpty()

    /**
     * Nesting happens through the children list's own toString, which calls this method on each
     * child.
     */
    override fun toString(): String {
        var s = "{text: '${text}', textpath: '${textpath}', key: '${key}', keypath: '${keypath}', id: '${id}', idpath: '${idpath}', parentid: '${parentid}'"
        s += if (children.isNotEmpty()) {
            ", children: '${children}'"
        } else {
            ", leaf: true"
        }
        return s
    }
}
