/*
 * The two page states of the smart camera, capture and review, visible only inside this module.
 */
package com.ixrenix.apaas.photolib.camerax

internal enum class SmartPageStatus { CAPTURE, REVIEW }
