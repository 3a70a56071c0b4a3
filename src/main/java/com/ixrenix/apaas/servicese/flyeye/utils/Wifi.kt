package com.ixrenix.apaas.servicese.flyeye.utils

import java.net.Inet4Address
import java.net.NetworkInterface

object Wifi {
    /**
     * The device's IPv4 address on the wireless LAN (wlan*), else on any other non-loopback interface; "" when none.
     */
    val ip: String
        get() {
            val addresses = try {
                NetworkInterface.getNetworkInterfaces()?.toList().orEmpty().filter { it.isUp && !it.isLoopback }
                    .sortedBy { !it.name.startsWith("wlan") }
                    .flatMap { it.inetAddresses.toList() }.filterIsInstance<Inet4Address>()
            } catch (e: Exception) {
                emptyList()
            }
            return addresses.firstOrNull()?.hostAddress ?: ""
        }
}
