/*
 * Carries padding defaults of 120 left and right and 140 top and bottom, plus a mutable firstHigh
 * flag.
 */
package com.ixrenix.apaas.lbs.map

class MoveToBounds(val paddingLeft: Int = 120,
                   val paddingRight: Int = 120,
                   val paddingTop:Int = 140,
                   val paddingBottom:Int = 140,
                   var firstHigh:Boolean = false)
