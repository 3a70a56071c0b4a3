/*
 * Outcome of comparing one analyzed preview frame with the previous one.
 */
package com.ixrenix.apaas.photolib.camerax

enum class PreviewAnalyzeStatus{
    START,
    SAME,
    DIFF,
    NO_RESULT
}
