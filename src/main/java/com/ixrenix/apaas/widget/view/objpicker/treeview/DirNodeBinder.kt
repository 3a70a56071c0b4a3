/*
 * Binds a directory row: the arrow shows whether the node is expanded, and the name shows the
 * DirNode's text. Any match of the node's "highlight" UI extra is tinted in the primary colour
 * through an HTML font tag. getLayoutId and provideViewHolder build the row, and bindView fills it
 * for each node.
 */
package com.ixrenix.apaas.widget.view.objpicker.treeview

import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.objpicker.bean.DirNode

class DirNodeBinder : TreeViewBinder<DirNodeBinder.ViewHolder>() {

    override fun getLayoutId(): Int {
        return R.layout.item_adapter_dir
    }

    override fun provideViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    override fun bindView(holder: ViewHolder, position: Int, node: TreeNode<*>) {
        val icon = if (node.isExpand) {
            "chevron-down"
        } else {
            "chevron-right"
        }
        // If getIcon yields null, the arrow keeps whatever bitmap the recycled row last had.
        IconDataManager.getIcon(holder.itemView.context, icon, 0xff696e7b.toInt(), 16)?.let {
            holder.arrow.setImageBitmap(it)
        }
        val highlight = node.getUiExtra<String>("highlight")
        if (highlight.isNullOrBlank()) {
            // The cast throws if the node content is not a DirNode.
            holder.name.text = (node.content as DirNode).textValue
        } else {
            val content = (node.content as DirNode).textValue
            // Masking drops the alpha byte so the format prints six hex digits, e.g. 0xFF1A2B3C
            // becomes #1A2B3C.
            val c = ContextCompat.getColor(holder.itemView.context, R.color.primary) and 0xffffff
            val color = String.format("#%06X", c)

            // The match is case-sensitive and every match is replaced, so 'Sales Dept' with
            // highlight 'Dept' becomes 'Sales <font color='#1A2B3C'>Dept</font>'.
            val newStr = content.replace(
                highlight,
                "<font color='${color}'>${highlight}</font>", false
            )
            holder.name.setText(Html.fromHtml(newStr), TextView.BufferType.SPANNABLE)
        }
    }

    class ViewHolder(rootView: View) : TreeViewBinder.ViewHolder(rootView) {
        val arrow: ImageView = rootView.findViewById(R.id.ic_expand_status)
        val name: TextView = rootView.findViewById(R.id.tv_dir_name)
    }
}
