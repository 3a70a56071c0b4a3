/*
 * Intent extra keys read by WebBrowserActivity: index holds the URL, title the initial title.
 */
package com.ixrenix.apaas.servicese.webbrowser

object InitKey {
    val index = "index"
    val title = "title"
}
