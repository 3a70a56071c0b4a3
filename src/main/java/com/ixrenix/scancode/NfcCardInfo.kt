/*
 * Holds an NFC card's identifier, technology names, payloads and details.
 */
package com.ixrenix.scancode

data class NfcCardInfo(
    val uid: String,
    val techList: List<String>,
    val payloads: List<String>,
    val details: Map<String, String>
)
