/*
 * Signals multi-enterprise config failures with a readable message, such as no proxy answering.
 */
package com.ixrenix.apaas.servicese.multiplatconfig

class MultiPlatConfigException : Exception {
    constructor(message: String) : super(message) {}
}
