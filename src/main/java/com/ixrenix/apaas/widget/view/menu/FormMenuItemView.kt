/*
 * Wraps a Yoga-based layout as a form view that returns itself as its view; refresh ignores the
 * data it receives, so nothing updates.
 */
package com.ixrenix.apaas.widget.view.menu

import android.content.Context
import android.view.View

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.view.FormViewData

class FormMenuItemView(context: Context) : YogaLayoutS(context), FormViewBehavior<Any> {

    override fun getView(): View = this

    override fun refresh(data: FormViewData<Any>) {

    }
}
