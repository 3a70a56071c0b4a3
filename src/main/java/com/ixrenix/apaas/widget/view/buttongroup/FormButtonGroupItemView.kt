/*
 * A Yoga layout that serves as a form view by returning itself from getView; refresh ignores the
 * data it is given and leaves existing children untouched.
 */
package com.ixrenix.apaas.widget.view.buttongroup

import android.content.Context
import android.view.View
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.view.FormViewData

/**
 * <pre>
 *     desc   : 按钮组视图
 * </pre>
 *
 */
class FormButtonGroupItemView(context: Context) : YogaLayoutS(context), FormViewBehavior<Any> {

    //目前没有任何操作
    override fun refresh(data: FormViewData<Any>?) {

    }

    override fun getView(): View {
        return this
    }
}
