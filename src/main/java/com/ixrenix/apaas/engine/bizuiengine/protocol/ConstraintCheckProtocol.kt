/*
 * Validates form controls, with constraintCheck as the entry point. It skips NEVER-occasion,
 * non-FormViewModel, hidden, readonly and hidden-ancestor controls, then runs ctrlConstraintCheck.
 * The result is stored on the view model and shown through setCheckResult on the main thread. The
 * default check enforces required values and then recurses into every cell view model of array
 * controls. resetCheckResult replays the stored result, and main runs a block on the main looper,
 * either directly or by posting it.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

import android.os.Handler
import android.os.Looper
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.utils.translate

/**
 * 数据校验(必填，子控件校验)
 */
interface ConstraintCheckProtocol {

    /**
     * 是否时必填控件
     */
    fun isRequiredControl(): Boolean {
        return ((this as? FormViewModel)?.isRequired ?:false)
    }

    /**
     *校验时机：默认值获取时校验
     *          VALUE_CHANGE,校验值发生变化之后，发送提醒，且需要单元格展示提示信息
     *          VALUE_FETCH,提交时数据校验
     *          NEVER,不需校验
     */
    fun constraintCheckOccasion(): ConstraintCheckOccasion {
        return ConstraintCheckOccasion.VALUE_FETCH
    }

    /**
     * 单控件校验，不包含内部子控件校验
     */
    fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        return defaultCtrlConstraintCheck(context)
    }

    /**
     * 默认单控件校验处理,主要用于控件自行处理和默认处理兼容
     */
    fun defaultCtrlConstraintCheck(context: GetterMixture?): ValidateResult {
        // Non-FormViewModel implementers always pass. The required check fails only when the
        // control also implements SimpleValueProtocol and reports an empty fetched value.
        val dataVM = this as? FormViewModel ?: return ValidateResult.right()
        //必填校验
        if (isRequiredControl()
            && (this as? SimpleValueProtocol)?.isFetchEmptyValue(null) == true
        ) {
            val ctrName = dataVM.title
            return ValidateResult(false, "${ctrName.translate()}${"是必填项".translate()}")
        }
        //数组校验
        val tthis = this as? ArrayControlProtocol ?: return ValidateResult.right()
        val vmArray = tthis.fetchVMs(context)
        if (vmArray.isEmpty()) return ValidateResult.right()
        var result = true
        var errorMsg: ValidateResult? = null
        // There is no early exit, so every cell runs constraintCheck and saves and displays its
        // own result even after an earlier cell has failed.
        vmArray.forEach { vmArr ->
            vmArr.forEach { vm ->
                (vm as? ConstraintCheckProtocol)?.constraintCheck(context)?.let {
                    if (!it.isTrue) {
                        if (errorMsg == null) {
                            errorMsg = it
                        }
                        result = false
                    }
                }
            }
        }
        if (result) {
            return ValidateResult.right()
        } else {
            return errorMsg ?: run {
                val ctrName = dataVM.title
                val alertMsg = "${ctrName.translate()}${"的数据有误".translate()}"
                ValidateResult(false, alertMsg)
            }
        }
    }

    /**
     * 当控件类型为校验时机在值发生变化修改单元格状态：如果数据有误，需要在单元格展示错误提示信息
     */
    fun updateCtrlConstraintCheckResult(context: GetterMixture?) {
        // Only VALUE_CHANGE controls are rechecked and saved here. Every other occasion just
        // clears the displayed error and leaves the saved validateResult unchanged.
        if (constraintCheckOccasion() == ConstraintCheckOccasion.VALUE_CHANGE) {
            val result = ctrlConstraintCheck(context)
            saveCheckResult(result)
            main {
                setCheckResult(result.isTrue, result.message)
            }
        } else {
            main {
                setCheckResult(true, "")
            }
        }
    }

    /**
     * 进行数据合法性校验，满足条件的子控件就直接用递归处理
     */
    fun constraintCheck(context: GetterMixture?): ValidateResult {
        if (constraintCheckOccasion() == ConstraintCheckOccasion.NEVER) return ValidateResult.right()
        val dataVM = this as? FormViewModel ?: return ValidateResult.right()
        //隐藏或只读控件，不需校验
        if (dataVM.isHidden
            || dataVM.isReadonly
        ) {
            return ValidateResult.right()
        }
        //父控件隐藏时，不需校验
        dataVM.parentModel?.let { parentVM ->
            var parent: FormViewModel? = parentVM
            // Walks the whole parentModel chain, so a hidden ancestor at any depth exempts the
            // control.
            while (parent != null) {
                if (parent.isHidden) {
                    return ValidateResult.right()
                }
                parent = parent.parentModel
            }
        }
        val result = ctrlConstraintCheck(context)
        // Saving before the UI update lets resetCheckResult replay this result later from
        // validateResult.
        saveCheckResult(result)
        main {
            setCheckResult(result.isTrue, result.message)
        }
        return result
    }

    fun saveCheckResult(result: ValidateResult) {
        (this as? FormViewModel)?.validateResult = result
    }

    /**
    * 按已保存的校验结果重置数据校验状态
    */
    fun resetCheckResult() {
        val dataVM = this as? FormViewModel ?: return
        val result = dataVM.validateResult
        main {
            // With no saved result, the control is shown as valid with a null message.
            setCheckResult(result?.isTrue ?: true , result?.message)
        }
    }

    /**
     * 设置校验状态-用于在单元格上展示数据校验结果
     */
    fun setCheckResult(isLegal: Boolean, msg: String?) {}

}

/**
 * Runs handler immediately on the main thread. From any other thread it posts handler to the main
 * looper and returns at once, so the display update happens later and asynchronously.
 */
fun main(handler: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        handler()
    } else {
        Handler(Looper.getMainLooper()).post(handler)
    }
}
