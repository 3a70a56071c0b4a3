/*
 * Span outcome; SpanProbe starts at UNSET and sends the constant's name.
 */
package com.ixrenix.apaas.servicese.flyeye.probe

enum class StatusCode {
    UNSET,
    OK,
    ERROR
}
