package com.ixrenix.apaas.engine.uiflycode.operation

interface SystemOperation {
    fun console(msg: Any)
    fun tenant(): Map<*, *>
    fun getUser(): Map<*, *>
    fun makePhoneCall(phoneNumber: String)
    fun navinfo(key: String): List<*>
    fun context(): Map<*, *>
    fun getUniversalUniqueId(): String
    fun getFunctionCodes(): List<*>
    fun isFirstLoginOfToday(): Boolean
    fun stopAudio()
    /**
     * Completion comes through completionHandler, not a return value.
     */
    fun playSound(soundName: String, completionHandler: (() -> Unit)?)
    /**
     * The resulting URL is delivered as a String to completionHandler.
     */
    fun getOssFileUrl(
        providerKey: String,
        time: String,
        fileName: String,
        completionHandler: (String) -> Unit
    )

    fun functionCheck(functions: List<String>): Boolean
    fun speak(text: String, completionHandler: (() -> Unit)?)
    /**
     * The time is returned as a String, not as a number.
     */
    fun getTrueTime(): String
}
