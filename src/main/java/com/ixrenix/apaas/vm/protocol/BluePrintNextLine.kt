package com.ixrenix.apaas.vm.protocol

/**
 * 换行
 */
class BluePrintNextLine: BluePrintContent()
