/*
 * Grid clicks: one general click, plus item tap, delete tap and long press, each with position and
 * data.
 */
package com.ixrenix.apaas.widget.view.shortvideo

interface OnShortVideoGridItemClickListener {
    fun onClick()
    fun onItemClick(position: Int, videoData: Any?)
    fun onItemDelClick(position: Int, videoData: Any?)
    fun onItemLongClick(position: Int, videoData: Any?)
}
