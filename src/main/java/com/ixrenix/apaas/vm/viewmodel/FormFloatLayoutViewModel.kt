/*
 * Flow layout control that builds a FormFloatLayout. Once the view loads, it applies layout
 * parameters to the view's Yoga node and centres items on both axes unless the model sets its own
 * alignment.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.layout.FormLayoutAlignItems
import com.ixrenix.apaas.base.component.layout.FormLayoutJustifyContent
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.vm.model.widget.FormFloatLayoutBean
import com.ixrenix.apaas.widget.view.layout.FormFloatLayout

/**
 * @Description : 流式布局
 */
class FormFloatLayoutViewModel : FormLayoutModel() {

    override fun clone(): Any {
        return super.clone();
    }

    override fun initView(context: Context): FormViewBehavior<*>? {
        return FormFloatLayout(context)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)

        // Nothing is applied if the view is another type or has no Yoga node.
        if (formViewBehavior is FormFloatLayout) {
            // Layout parameters come from the activity when one is present, otherwise from the
            // view's own context.
            formViewBehavior.yogaNode?.let { yogaNode ->
                YogaLayoutS.applyLayoutParams(layoutParamConfig(activity
                    ?: formViewBehavior.context), yogaNode, formViewBehavior)

                // If the model is not a FormFloatLayoutBean, the cast gives null, isNullOrEmpty is
                // true, and both axes are centred.
                val theModel = this.model as? FormFloatLayoutBean

                // These defaults are set after applyLayoutParams, so they are the node's final
                // values for these axes.
                if (theModel?.alignItems.isNullOrEmpty()) {
                    yogaNode.alignItems = FormLayoutAlignItems.center.yogaValue
                }

                if (theModel?.justifyContent.isNullOrEmpty()) {
                    yogaNode.justifyContent = FormLayoutJustifyContent.center.yogaValue
                }
            }
        }
    }
}
