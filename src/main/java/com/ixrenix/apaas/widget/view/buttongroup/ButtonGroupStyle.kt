/*
 * Maps a style string to one of three button group layouts, falling back to GROUP for any string
 * that matches none of them.
 */
package com.ixrenix.apaas.widget.view.buttongroup

enum class ButtonGroupStyle(val value: String) {
  DROPDOWN("dropdown"),
  SEPARATE("separate"),
  GROUP("group");
  companion object {
    fun match(str: String): ButtonGroupStyle {
      for (style in values()) {
        if (style.value == str) {
          return style
        }
      }
      return GROUP
    }
  }
}
