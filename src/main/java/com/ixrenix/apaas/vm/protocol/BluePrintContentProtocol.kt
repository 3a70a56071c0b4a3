package com.ixrenix.apaas.vm.protocol

interface BluePrintContentProtocol {

    /**
     * The default prints nothing, so implementers override only when they have output.
     */
    fun printContent(limitCharNumber: Int): List<BluePrintContent> {
        return emptyList()
    }
}
