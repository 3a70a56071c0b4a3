/*
 * Contract for an overlay that reports whether it is animating or being dragged.
 */
package com.ixrenix.apaas.engine.bizuiengine.page

/**
 * 浮层接口
 */
interface FloatOverlay {
    val isAnimating: Boolean
    val isDragged: Boolean
}
