/*
 * Form field that shows short videos through an inner ShortVideoGridView. The form pushes values
 * in with refresh, and the configuration setters are passed straight to the grid. Validation
 * errors show on the base layout's error text. Each change that can alter height, such as new data
 * or an error shown or hidden, is reported to the shared ViewObservable.
 */
package com.ixrenix.apaas.widget.view.shortvideo.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout
import com.ixrenix.apaas.widget.view.photo.PhotoSource
import com.ixrenix.apaas.widget.view.shortvideo.ShortVideoViewCallBack
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoValue
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoVMData

internal class FormShortVideoView(
    context: Context,
    uiMode: String,
    orientation: Int,
    model: ViewBean
) : FormBaseConstraintLayout(
    context,
    uiMode,
    orientation,
    model = model
),
    FormViewBehavior<Any?> {

    /**
     * Looked up once in init, and all video display state is delegated to it.
     */
    private var shortVideoGridView: ShortVideoGridView

    private var viewObservable: ViewObservable? = null

    init {
        // The view with this id must already be in the hierarchy here, since the result is stored
        // in a non-null property.
        shortVideoGridView = findViewById(R.id.short_video_grid_view)
    }

    override fun initContentView(context: Context): View {

        return LayoutInflater.from(context).inflate(R.layout.layout_short_video_view, this, false)
    }

    override fun refresh(data: FormViewData<Any?>?) {
        // A null data object or null value leaves the grid unchanged. The value must be a List, or
        // the cast throws. Elements that are not ShortVideoVMData are dropped, so two VM data
        // items plus a string yield two grid items.
        if (data != null && data.value != null) {
            val dataList = data.value as List<*>
            val resultList = ArrayList<ShortVideoValue>()
            dataList.forEach {
                if (it is ShortVideoVMData) {
                    resultList.add(it.toVideoValue())
                }
            }
            shortVideoGridView.refresh(FormViewData(resultList))
            viewObservable?.onViewHeightChange()
        }
    }

    override fun getView(): View {
        return this
    }

    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        // The error line shows only for an illegal value on an editable field; a read-only field
        // never shows it.
        getErrorTextView().visibility = if (isLegal || isReadOnly()) View.GONE else View.VISIBLE
        getErrorTextView().text = msg

        viewObservable?.onViewHeightChange()
    }

    override fun setReadonly(readonly: Boolean) {
        setReadOnly(readonly)
        shortVideoGridView.setReadOnly(readonly)

        // Entering read-only mode clears any error from an earlier validation; leaving it does not
        // re-run validation.
        if (readonly) {
            refreshViewAfterValidate(true, "")
        }
    }

    override fun setRequired(isRequired: Boolean) {
        setViewRequire(isRequired)
    }

    fun setTitle(title: String) {
        // A blank title, including one of only spaces, falls back to the default label; either way
        // the text goes through translate.
        setTitleText((if (title.isBlank()) "短视频" else title).translate())
    }

    fun setMaxNumber(maxNumber: Int) {
        shortVideoGridView.setMaxNumber(maxNumber)
    }

    fun setMaxDuration(maxDuration: Int) {
        shortVideoGridView.setMaxDuration(maxDuration)
    }

    fun setCallBack(callBack: ShortVideoViewCallBack) {
        shortVideoGridView.setCallBack(callBack)
    }

    fun setSizeLimit(size: Int) {
        shortVideoGridView.sizeLimit = size
    }

    fun setTypeArray(types: ArrayList<String>) {
        shortVideoGridView.typeLimits = types
    }

    fun setSource(source: PhotoSource) {
        shortVideoGridView.source = source.value
    }


    fun setViewObservable(viewObservable: ViewObservable) {
        // The grid gets the same observable, so height changes raised inside it reach the same
        // listener as the ones raised here.
        this.viewObservable = viewObservable
        shortVideoGridView.setViewObservable(viewObservable)
    }
}
