/*
 * Holds one cached control value for a page, with trigger always set to onvaluechange by both
 * constructors; keyPath stays empty unless the four-argument constructor supplies it.
 */
package com.ixrenix.apaas.engine.form.model

class CacheValueInfo {

    var pageCode : String
    var ctrlCode : String
    var value : String
    var trigger :String
    var keyPath :String

    constructor(pageCode:String,ctrlCode:String,value:String){
        this.pageCode = pageCode
        this.ctrlCode = ctrlCode
        this.value = value
        this.trigger = "onvaluechange"
        this.keyPath = ""
    }

    /**
     * Argument order puts keyPath before value.
     */
    constructor(pageCode:String,ctrlCode:String,keyPath:String,value:String){
        this.trigger = "onvaluechange"
        this.pageCode = pageCode
        this.ctrlCode = ctrlCode
        this.keyPath = keyPath
        this.value = value
    }

}
