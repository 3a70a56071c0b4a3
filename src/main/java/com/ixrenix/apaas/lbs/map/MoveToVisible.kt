/*
 * Carries the zoom passed to highlightMarker, 18 by default.
 */
package com.ixrenix.apaas.lbs.map

class MoveToVisible(val zoom:Float = 18.0f)
