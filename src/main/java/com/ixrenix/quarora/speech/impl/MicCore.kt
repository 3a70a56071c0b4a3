package com.ixrenix.quarora.speech.impl

import kotlinx.coroutines.CoroutineScope

/** 麦克风采集核心。 */
interface MicCore {
    /** 启动录音，持续以 100ms 块回调 onChunk；返回是否起录成功。 */
    fun start(
        scope: CoroutineScope,
        onChunk: (ShortArray) -> Unit,
        onVolume: (Int) -> Unit
    ): Boolean

    /** 停止采集并释放 AudioRecord。 */
    suspend fun stop()
}
