/*
 * Mutable holder for a module key, an index tag and an untyped query.
 */
package com.ixrenix.smart.widget.spu.bean

// 通用参数
class JsParamBean {
    var modulekey = ""
    var indextag = ""
    var query: Any = ""
}
