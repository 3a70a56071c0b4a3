package com.ixrenix.apaas.servicese.snoop

/**
 * 配置文件
 */
class SnoopConfig(val storeSnoopContent: StoreSnoopContent)
