/*
 * Base record holding id, parent id, type, content and call stack; makeCache returns an empty
 * string unless a subclass overrides it.
 */
package com.ixrenix.apaas.servicese.snoop

/**
 * 观察的内容
 */
abstract class SnoopContent(id: String, type: String, content: String) {
    var type: String = ""
    var id: String = ""
    var pid: String = ""
    var content: String = ""
    var callStack: String = ""

    init {
        this.id = id
        this.type = type
        this.content = content
    }

    open fun makeCache(): String = ""
}
