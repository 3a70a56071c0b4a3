/*
 * Sets up an XRecyclerView as a plain vertical list, with pull-to-refresh and load-more turned
 * off, and owns the FragmentEditorAdapter that init creates. The setters pass their values
 * straight to that adapter. notifyDataSetChanged also reports a height change to the observer, so
 * an enclosing form can lay itself out again after rows change.
 */
package com.ixrenix.apaas.widget.view.fragment

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.MyDecoration

class FormFragmentEditorView : XRecyclerView {

    var adapter: FragmentEditorAdapter? = null

    var decoration: MyDecoration? = null

    var viewObservable: ViewObservable? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        // Lets the manager measure its children when the list is sized to wrap its content.
        linearLayoutManager.isAutoMeasureEnabled = true
        layoutManager = linearLayoutManager
        setLoadingMoreEnabled(false)
        setPullRefreshEnabled(false)

        adapter = FragmentEditorAdapter(context)
        setAdapter(adapter)
    }

    /**
     * Any earlier divider is removed first, so repeated calls never stack decorations. Passing
     * false leaves the list with no divider.
     */
    fun setDivide(divide: Boolean) {
        if (decoration != null) {
            removeItemDecoration(decoration!!)
        }
        if (divide) {
            // Each call with true builds a fresh decoration from the divider drawable and keeps a
            // reference, so the next call can remove it.
            decoration = MyDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.form_fragment_editor_divider, false)
            addItemDecoration(decoration!!)
        }
    }

    fun notifyDataSetChanged(){
        adapter?.notifyDataSetChanged()
        // Runs after the adapter is notified. With no observer set, only the adapter is notified.
        viewObservable?.onViewHeightChange()
    }

    fun setViewMode(viewMode: String?){
        adapter?.setViewMode(viewMode)
    }

    fun setFragmentBackgroundColor(color: String?){
        adapter?.setFragmentBackgroundColor(color)
    }

    fun setStyle(style: String?){
        adapter?.setStyle(style)
    }

    fun setHideDivider(isHideDivider: String?){
        adapter?.setHideDivider(isHideDivider)
    }

    fun setDataSource(dataSource: FragmentEditorDataSource?) {
        adapter?.setDataSource(dataSource)
    }

    fun setDelegate(delegate: FragmentEditorDelegate?) {
        adapter?.setDelegate(delegate)
    }

}
