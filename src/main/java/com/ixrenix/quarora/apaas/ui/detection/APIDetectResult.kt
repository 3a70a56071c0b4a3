/*
 * Holds a detection outcome: a success flag and a list of detail strings.
 */
package com.ixrenix.quarora.apaas.ui.detection

class APIDetectResult {
    val isSuccessful: Boolean
    val detail: List<String>

    constructor(isSuccessful: Boolean, detail: List<String>) {
        this.isSuccessful = isSuccessful
        this.detail = detail
    }
}
