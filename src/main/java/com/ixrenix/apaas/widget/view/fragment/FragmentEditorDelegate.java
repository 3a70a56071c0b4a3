/*
 * Receives user actions from the adapter; row indices exclude the header item.
 */
package com.ixrenix.apaas.widget.view.fragment;

public interface FragmentEditorDelegate {
    void appendFragment();

    void cleanFragment();

    void deleteFragmentRowAt(int index);

    void clickFragmentRowAt(int index);
}
