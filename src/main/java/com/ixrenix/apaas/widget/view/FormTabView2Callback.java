/*
 * Supplies FormTabView2 with the title for each tab position during setup.
 */
package com.ixrenix.apaas.widget.view;

public interface FormTabView2Callback {
    String getTabViewItemTitle(int position);
}
