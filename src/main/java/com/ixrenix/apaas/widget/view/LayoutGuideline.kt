/*
 * Groups the four ConstraintLayout guidelines that bound an area into one value.
 */
package com.ixrenix.apaas.widget.view

import androidx.constraintlayout.widget.Guideline

public data class LayoutGuideline(val topGuideline: Guideline, val bottomGuideline: Guideline,
                                  val startGuideline: Guideline, val endGuideline: Guideline)
