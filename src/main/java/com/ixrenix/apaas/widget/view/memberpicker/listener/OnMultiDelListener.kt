/*
 * Callback that hands over a single Node through onDelete.
 */
package com.ixrenix.apaas.widget.view.memberpicker.listener

import com.ixrenix.apaas.widget.view.memberpicker.bean.Node

interface OnMultiDelListener {
    fun onDelete(node: Node)
}
