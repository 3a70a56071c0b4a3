package com.ixrenix.apaas.vm.scene.receipt

/**
 * A payment channel: display name and the channel value sent as receipt_channel.
 */
class Channel(var name: String?, var value: String?) {
    @get:JvmName("isSelected")
    var selected = false
}
