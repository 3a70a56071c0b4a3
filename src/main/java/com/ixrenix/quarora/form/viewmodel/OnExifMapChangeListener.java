/*
 * Single-method callback that hands its caller a String from getExifMap.
 */
package com.ixrenix.quarora.form.viewmodel;

public interface OnExifMapChangeListener {
    String getExifMap();
}
