package com.ixrenix.quarora.apaas.ui.detection

/**
 * The state of one network check row: status 0 waiting, 1 running, 2 done; a done check has
 * either errorCode with errorDetail, or result; detail holds the request timing lines.
 */
class DetectionResult {
    var name: String = ""
    var status: Int = 0
    var errorCode: String? = null
    var errorDetail: String? = null
    var result: String? = null
    var detail: List<String>? = null
}
