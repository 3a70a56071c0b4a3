/*
 * Attaches each FormViewModel's view into a Yoga-based layout hierarchy, walking the model's
 * children recursively. The two entries taking a FormDynamicView append the root model's view only
 * when it is an IFormLayout. They then record the returned yoga node and the root's layout on the
 * model and hand each child to the four-argument render. That overload appends the child's view to
 * its parent layout, stores the parent and root layouts, and recurses into container children.
 * rendertest behaves like render but also logs each child's name.
 */
package com.ixrenix.apaas.base.component.bizuiengine

import android.app.Activity
import android.util.Log
import android.view.View
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.view.IFormLayout
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView

object ViewModelRenderer {



    fun rendertest(activity: Activity, rootView: FormDynamicView, viewModel: FormViewModel) {
        val layoutParam = viewModel.layoutParamConfig(activity)
        val view = viewModel.getView(activity)

        // 容器式布局组件
        val resultYoga = if (view is IFormLayout) {
            rootView.appendView(view, layoutParam)
        } else {
            // A non-container root ends rendering; no model fields are set and no child is
            // rendered.
            return
        }
        viewModel.yogaNode = resultYoga
        viewModel.rootLayout = rootView.layout

        // 处理其孩子
        viewModel.childNodes.forEach {
            Log.d("TestRender", it.name)
            // view was already checked to be IFormLayout, so the as?/!! pair cannot throw; every
            // descendant shares the root's layout as rootView.
            render(
                activity,
                viewModel.rootLayout,
                (view as? IFormLayout)!!,
                it

            )
        }
    }

    fun render(activity: Activity, rootView: FormDynamicView, viewModel: FormViewModel) {
        val layoutParam = viewModel.layoutParamConfig(activity)
        val view = viewModel.getView(activity)

        // 容器式布局组件
        val resultYoga = if (view is IFormLayout) {
            rootView.appendView(view, layoutParam)
        } else {
            // Same early exit as rendertest: a root view that is not a container renders nothing.
            return
        }
        viewModel.yogaNode = resultYoga
        viewModel.rootLayout = rootView.layout

        // 处理其孩子
        viewModel.childNodes.forEach {
            render(
                activity,
                viewModel.rootLayout,
                (view as? IFormLayout)!!,
                it

            )
        }
    }

    fun render(
        activity: Activity,
        rootView: YogaLayoutS,
        layout: IFormLayout,
        viewModel: FormViewModel
    ) {
        try {
            val layoutParam = viewModel.layoutParamConfig(activity)
            val view = viewModel.getView(activity)
            // A hidden model's view is set to GONE and not appended, so its yogaNode stays unset,
            // while parent and root layouts are still recorded and its children still walked.
            val visibility = if (viewModel.isHidden) View.GONE else View.VISIBLE
            view.visibility = visibility

            if (visibility == View.VISIBLE) {
                val result = layout.appendView(view, layoutParam)
                viewModel.yogaNode = result
            }
            viewModel.parentLayout = layout
            viewModel.rootLayout = rootView

            if (viewModel.childNodes.isEmpty()) {
                return
            }

            // Children are attached only inside a container view; children of a non-container view
            // are not rendered.
            if (view is IFormLayout) {
                viewModel.childNodes.forEach {
                    render(
                        activity,
                        rootView,
                        view,
                        it
                    )
                }
            } else {
                return
            }

        } catch (e: Exception) {
            // An exception only aborts this model's subtree, because each recursive call has its
            // own try; siblings in the caller's loop still render.
            e.printStackTrace()
        }
    }
}
