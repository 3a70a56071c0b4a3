/*
 * When invoked, compares name.hashCode() with the hash held in query.atomicName, then reports the
 * outcome through completeHandler.
 */
package com.ixrenix.apaas.vm.scene.storeinput

internal class GoInternalHashCheck(
    private val query: StoreQuery,
    private val name: String,
    private val completeHandler: (Boolean, String, Map<String, Any>) -> Unit,
    private val data: Map<String, Any>
) : () -> Unit {

    override fun invoke() {
        // 用暂存的 hash 值判断两次是否一致
        if (query.atomicName.get() != name.hashCode()) {
            // 两次输入的不一致时，则清空，保持为最新的一次
            completeHandler.invoke(true, name, emptyMap())
        } else {
            // The hashes match, so data is passed along with false.
            completeHandler.invoke(false, name, data)
        }
    }
}
