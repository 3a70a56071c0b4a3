/*
 * Holds the decoded glyph text and the font path used to render it.
 */
package com.ixrenix.apaas.widget.manager

internal class IconResolution(val unicode: String?, val fontPath: String?)
