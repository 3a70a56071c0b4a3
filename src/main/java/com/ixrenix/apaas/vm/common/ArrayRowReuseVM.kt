/*
 * Renders one form view model once and lets rows of an array container share its views by moving
 * behaviors between the rows' view models. The constructor clears the initial VM's behaviors,
 * renders it into the dynamic view, and then indexes each rendered behavior by VM code. Each
 * attachRowVM call gives those behaviors to the new row's VMs, reruns their load and display
 * hooks, and takes them back from the previous row, which is held by a weak reference.
 * lastRowTargetOnly records that the last attach covered only one target VM.
 */
package com.ixrenix.apaas.vm.common

import android.app.Activity
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelRenderer
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import java.lang.ref.WeakReference

class ArrayRowReuseVM(dynamicView:FormDynamicView,vm: FormViewModel) {
    private var initialContainerVM: WeakReference<FormViewModel>? = null
    private val viewMap:MutableMap<String,FormViewBehavior<*>> = mutableMapOf()
    private var dynamicView:FormDynamicView? = dynamicView
    var lastRowVM: WeakReference<ArrayContainerRowVM>? = null
        private set
    private var lastRowTargetOnly = false
    init {
        initialContainerVM = WeakReference(vm)
        resetVM(vm)
        ViewModelRenderer.render(dynamicView.context as Activity, dynamicView, vm)
        vm.subVMs.forEach {
            viewMap[it.code] = it.behavior
        }
        // The root VM is written after its sub-VMs, so it wins when a sub-VM has the same code; a
        // null code maps to an empty key.
        viewMap[vm.code ?: ""] = vm.behavior
    }

    fun attachRowVM(rowVM: ArrayContainerRowVM): Boolean {
        // The same row is skipped only if it was fully attached; after a target-only attach, the
        // whole row is processed again.
        if (rowVM == lastRowVM?.get() && !lastRowTargetOnly) {
            return false
        }
        // 首次绑定的行就是已渲染的初始容器VM，无需复用视图
        if (lastRowVM == null && rowVM.rowVM == initialContainerVM?.get()) {
            lastRowVM = WeakReference(rowVM)
            return true
        }

        val rowVMs = rowVM.rowVMs
        reuseVMs(rowVMs)

        // Resetting the same row here would null the behaviors that were just assigned to it.
        if (rowVM != lastRowVM?.get()) {
            resetLastRowVM()
        }
        lastRowVM = WeakReference(rowVM)
        lastRowTargetOnly = false
        return true
    }

    fun attachRowVM(rowVM: ArrayContainerRowVM, targetVM: FormViewModel): Boolean {
        if (rowVM == lastRowVM?.get()) {
            return false
        }
        reuseVMs(ViewModelFactory.Util.flatViewModel(targetVM))

        // The previous row releases the shared views, and the VM matching targetVM's code in it
        // is cleared.
        resetLastRowVM()
        // lastRowVM still points at the previous row, so this finds the matching VM in the old
        // row.
        val vmToRemove = lastRowVM?.get()?.firstVMByCode(targetVM.code)
        resetVM(vmToRemove)

        lastRowVM = WeakReference(rowVM)
        lastRowTargetOnly = true
        return true
    }

    private fun reuseVMs(vms: List<FormViewModel>) {
        vms.forEach {
            // A VM whose code has no rendered view keeps its own behavior.
            val behavior = viewMap[it.code] ?: return@forEach
            it.behavior = behavior
            it.rootLayout = dynamicView?.layout
        }
        vms.forEach {
            // Re-applies the current hidden flag as "1" or "0" so the shared view reflects this
            // row.
            it.setHidden(if (it.isHidden) "1" else "0")
            val behavior = it.behavior
            if (behavior != null) {
                it.viewDidLoad(behavior)
            }
            it.viewPrepareDisplay()
            if (it is ConstraintCheckProtocol) {
                it.resetCheckResult()
            }
        }
    }

    private fun resetLastRowVM() {
        lastRowVM?.get()?.rowVMs?.forEach {
            val behavior = viewMap[it.code]
            // Clears the behavior only while it still holds the shared one.
            if (it.behavior == behavior) {
                it.behavior = null
            }
        }
    }

    private fun resetVM(vm: FormViewModel?) {
        vm?.subVMs?.forEach {
            it.behavior = null
        }
        vm?.behavior = null
    }
}
