/*
 * Contract for an icon font: its font path, and icon text by key or attribute index.
 */
package com.ixrenix.apaas.widget.view.segment.font;

//------------------------
//Icon Interface
//------------------------

public interface IconSet {
    public CharSequence fontPath();
    public CharSequence unicodeForKey(CharSequence key);
    public CharSequence iconCodeForAttrIndex(int i);
}
