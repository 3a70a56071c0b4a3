/*
 * Describes one detection entry by name, host and business, with a type code that defaults to 0.
 */
package com.ixrenix.quarora.apaas.ui.detection

class DetectionItem {
    var name: String = ""
    var type: Int = 0 //0-业务，1-接口，2-开放接口
    var host:String=""
    var business:String=""
    constructor(name: String,type: Int = 0, host: String,business:String) {
        this.name=name
        this.type=type
        this.host=host
        this.business=business
    }
}
