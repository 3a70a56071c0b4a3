/*
 * Gson parses the engine's error callback JSON into this.
 */
package com.ixrenix.quarora.xiaotong.data

data class SpeechRecError(val err_code: Int, val err_msg: String, val reqid: String)
