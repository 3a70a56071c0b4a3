/*
 * Gets called when a layout container is tapped.
 */
package com.ixrenix.apaas.widget.view.layout;

import android.view.View;

public interface OnLayoutClickListener {
    void onClick(View view);
}
