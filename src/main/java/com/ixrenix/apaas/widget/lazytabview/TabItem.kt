/*
 * One tab's title, optional icon and lookup tag, read by TabView.
 */
package com.ixrenix.apaas.widget.lazytabview

import android.graphics.drawable.Drawable

class TabItem(val title: String, val iconRes: Drawable?, val tag: Any)
