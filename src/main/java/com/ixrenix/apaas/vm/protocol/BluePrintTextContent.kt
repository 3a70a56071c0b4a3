package com.ixrenix.apaas.vm.protocol

/**
 * Text print item with its alignment and its column width in display characters; the width
 * defaults to 1.
 */
class BluePrintTextContent : BluePrintContent {

    var textAlign = TextAlign.Left

    var expectCharNumber: Int? = null

    var content: String? = null
        private set

    private constructor()

    constructor(content: String, expectCharNumber: Int = 1) {
        this.expectCharNumber = expectCharNumber
        this.content = content
    }
}
