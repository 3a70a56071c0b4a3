/*
 * Supplies one tab's visibility, title and color, and fills its page into a given FrameLayout.
 */
package com.ixrenix.apaas.widget.view.tabboard;

import android.widget.FrameLayout;

public interface TabBoardDelegate {
  boolean isHidden();

  String getTitle();

  String getColor();

  void fillContent(FrameLayout root);
}
