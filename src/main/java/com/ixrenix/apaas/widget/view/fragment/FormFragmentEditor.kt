/*
 * Hosts a single FormFragmentEditorView that fills this frame and passes each setter through to
 * it, so configuration reaches the list's adapter only through these calls. refresh does nothing,
 * so new content arrives through setDataSource followed by notifyDataSetChanged. setShape clips
 * the whole frame, and the list inside it, to either a rounded or a square outline.
 */
package com.ixrenix.apaas.widget.view.fragment

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.view.layout.NotRebuildViewProtocol

class FormFragmentEditor : FrameLayout, FormViewBehavior<Any>, NotRebuildViewProtocol {

    private var dataSource: FragmentEditorDataSource? = null

    /**
     * Created during field initialization, after the FrameLayout super constructor has run, so
     * getContext() is already set. Each constructor then attaches it at full width and height.
     */
    private var fragmentEditor = FormFragmentEditorView(getContext())

    private var style: String = "list"

    constructor(context: Context) : super(context) {
        addView(fragmentEditor, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addView(fragmentEditor, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    override fun refresh(data: FormViewData<Any>) {
    }

    override fun getView(): View = this

    fun emptyPlaceHolder() {
        // The inner view creates its adapter in its own init, so the placeholder request normally
        // reaches the adapter.
        fragmentEditor.adapter?.setEmptyPlaceHolder()
    }

    fun notifyDataSetChanged() {
        fragmentEditor.notifyDataSetChanged()
    }

    fun setViewObservable(viewObservable: ViewObservable?) {
        fragmentEditor.viewObservable = viewObservable
    }

    fun setViewMode(viewMode: String?) {
        fragmentEditor.setViewMode(viewMode)
    }

    /**
     * 按照配置的外形设置
     */
    fun setShape(shape: String?) {
        // The provider is asked again whenever the outline is rebuilt, so it reads the current
        // width and height. "roundrect" gives an 8dp corner radius; any other value, null
        // included, gives square corners.
        outlineProvider = object:ViewOutlineProvider(){
            override fun getOutline(view: View?, outline: Outline) {
                if (shape == "roundrect"){
                    val radius = DisplayUtil.dp2px(8F).toFloat()
                    outline.setRoundRect(0, 0, getWidth(), getHeight(), radius)
                }else{
                    outline.setRoundRect(0, 0, getWidth(), getHeight(), 0F)
                }
            }
        }
        // Without clipping, the outline would only shape the shadow; with it, child drawing is cut
        // to the same outline.
        clipToOutline = true
    }

    fun setFragmentBackgroundColor(color: String?) {
        fragmentEditor.setFragmentBackgroundColor(color)
    }

    fun setStyle(style: String?) {
        // Null is stored here as "list", while the inner list receives the argument exactly as
        // passed, null included.
        this.style = if (style == null) "list" else  style
        fragmentEditor.setStyle(style)
    }

    fun setHideDivider(isHideDivider: String?) {
        fragmentEditor.setHideDivider(isHideDivider)
    }

    fun setDataSource(dataSource: FragmentEditorDataSource?) {
        this.dataSource = dataSource
        // Kept on this view as well as handed on to the inner list's adapter.
        fragmentEditor.setDataSource(dataSource)
    }

    fun setDelegate(delegate: FragmentEditorDelegate?) {
        fragmentEditor.setDelegate(delegate)
    }

}
