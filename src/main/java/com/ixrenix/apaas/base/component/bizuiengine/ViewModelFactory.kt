/*
 * Creates FormViewModel instances from ViewBean descriptions through reflection, using the class
 * name that WidgetRegister maps to the bean's type. It then assembles them into a tree mirroring
 * the bean's sub-beans. Util flattens such a tree into a list, and Filter removes hidden models.
 * Failures are printed and yield null instead of throwing.
 */
package com.ixrenix.apaas.base.component.bizuiengine

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.service.WidgetRegister

/**
 * 根据不同的控件生成不同功能的数控件
 *
 */
object ViewModelFactory {

    fun makeViewModel(bean: ViewBean): FormViewModel? {
        val className = WidgetRegister.getViewModelClass(bean.type)

        var viewModel: FormViewModel? = null

        // A null or empty class name gives no view model, so the method returns null.
        if (className != null && className.isNotEmpty()) {
            try {
                val clazz = Class.forName(className)
                // Needs a public no-argument constructor; a missing class or failed cast is caught
                // and leaves viewModel null.
                viewModel = clazz.newInstance() as FormViewModel

            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (viewModel != null) {
                try {
                    // If the bean is not a ControlBean, the exception is printed and the model is
                    // returned without its model set.
                    viewModel.setModel(bean as ControlBean)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        return viewModel
    }

    fun makeViewModelTree(viewBean: ViewBean): FormViewModel? {
        val rootFormViewModel = makeViewModel(viewBean)

        viewBean.subViewModels.forEach { subBean ->
            val subFormViewModelTree = makeViewModelTree(subBean)
            // Subtrees are still built when the root is null but are then discarded; a null child
            // is skipped along with its whole subtree.
            if (subFormViewModelTree != null && rootFormViewModel != null) {
                rootFormViewModel.addChildView(subFormViewModelTree)
            }
        }

        return rootFormViewModel
    }

    object Util {
        /**
         * Pre-order: each parent precedes its descendants, e.g. A with children B(C) and D gives
         * A, B, C, D.
         */
        fun flatViewModel(rootViewModel: FormViewModel):List<FormViewModel>{
            val returnViewModel = mutableListOf<FormViewModel>()
            returnViewModel.add(rootViewModel)
            rootViewModel.childNodes.forEach {
                returnViewModel.addAll(flatViewModel(it))
            }
            return  returnViewModel
        }
    }

    object Filter {
        fun filterViewModel(formViewModel:List<FormViewModel>): List<FormViewModel>{
            // Tests only each model's own isHidden; descendants of a hidden model remain in the
            // result.
            return formViewModel.filter { !it.isHidden }
        }
    }
}
