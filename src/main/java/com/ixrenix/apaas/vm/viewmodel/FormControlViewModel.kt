/*
 * Base view model for form controls. It tracks whether a value changed, fans change notifications
 * out to listeners and events, and serves the scripting get/set protocol. Subclasses implementing
 * SimpleValueProtocol drive it by calling valueWillChange before mutating and valueDidChange
 * afterwards. The first call snapshots originValue, which isSameAsOriginValue later compares
 * against. fetchControlValue and updateControlValue dispatch on getter and setter type to the
 * simple or complex value protocol. Value-related methods return early or do nothing for a control
 * that implements neither protocol.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.text.TextUtils

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.view.CacheValueInfo
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.category.PageCacheOperation
import com.ixrenix.apaas.engine.bizuiengine.category.PageDataVMSet
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayControlBaseProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayControlFCProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.AssociatedProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCControlProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.TabControlProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout
import com.ixrenix.apaas.widget.view.FormBaseViewGroup

/**
 * <Pre>
 * 表单控件基类
 */
abstract class FormControlViewModel : FormViewModel(), FCControlProtocol, TabControlProtocol {

    /**
     * Set once, by the first valueWillChange call. Later changes never overwrite it.
     */
    private var originValue: String? = null // 原始值，用于校验是否修改过
    private var isModifiedOriginValue = false

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * 当值变化前，记录原始值
     */
    protected fun valueWillChange() {
        // The flag makes the snapshot one-shot, so repeated edits still compare against the very
        // first value.
        if (!isModifiedOriginValue) {
            isModifiedOriginValue = true
            originValue = (this as? SimpleValueProtocol)?.fetchValue(null)
        }
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        formViewBehavior?.run {
            when (this) {
                is FormBaseViewGroup -> {
                    titleView.setTips(
                        this@FormControlViewModel.getTips(),
                        TextUtils.isEmpty(this@FormControlViewModel.title),
                        this@FormControlViewModel.getMode()
                    )
                }

                is FormBaseConstraintLayout -> {
                    setTips(this@FormControlViewModel.getTips())
                }

            }

        }
    }

    /**
     * <Pre>
     * 值变化后执行的操作
     * 用来触发onValueChangeEvent事件，并通知监听的页面
     */
    @JvmOverloads
    fun valueDidChange(triggerable: Boolean = true) {
        // Controls without a simple string value get no change handling here.
        val self = (this as? SimpleValueProtocol) ?: return
        val value = self.fetchValue(null) ?: ""
        if (this is ConstraintCheckProtocol) {
            this.updateCtrlConstraintCheckResult(null)
        }
        // Notifications go out in a fixed order: value listener, tab, page cache, then the script
        // event. The constraint check is refreshed before any of them.
        onValueChangeListener?.onValueChange(value, "")
        updateTabValue(value)
        notifyPageCacheValueChanged(value)
        if (triggerable) {
            triggerValueChangeEvent()
        }
    }

    /**
     * <Pre>
     * 通知页面缓存值已变化
     */
    @JvmOverloads
    protected fun notifyPageCacheValueChanged(value: String? = null) {
        onPageCacheNeedChangeListener?.let { listener ->
            val controlValue = value ?: (this as? SimpleValueProtocol)?.fetchValue(null) ?: ""
            val key = (formViewModelCallback?.getPageCacheOperation() as? PageCacheOperation)?.cacheKey ?: ""
            // The listener receives a factory rather than a value. fetchPageCacheValue lets a
            // subclass convert the value before it is cached. A missing cache operation gives an
            // empty key.
            listener.onPageCacheNeedChange {
                CacheValueInfo(formId, code, key, fetchPageCacheValue(controlValue))
            }
        }
    }

    /**
     * 照片控件值变化时通知与其关联的控件
     */
    fun photoAssociated() {
        val self = (this as? SimpleValueProtocol) ?: return
        val value = self.fetchValue(null) ?: ""
        // Only controls whose type is "photo" notify associated controls. The value is fetched
        // before this check.
        if ("photo" != getType() || getFormViewModelCallback() == null) {
            return
        }
        (getFormViewModelCallback()?.getPageDataVMSet() as? PageDataVMSet)?.readVM { dataVMs ->
            dataVMs.forEach {
                // Returning from readVM ends the whole scan, so at most one associated control is
                // notified.
                if (it is AssociatedProtocol && it.associatedMatch(this@FormControlViewModel, code)) {
                    it.associatedValueChanged(this@FormControlViewModel, value)
                    return@readVM
                }
                // 数组内层关联
                if (it is ArrayControlFCProtocol) {
                    try {
                        val self = it as ArrayControlBaseProtocol
                        // An empty row list or a focus row past the end skips only this control.
                        // The scan moves on to the remaining dataVMs.
                        if (self.totalRowVMs.isEmpty()) return@forEach
                        val rowCount = self.totalRowVMs?.size ?: 0
                        // Only the current focus row of an array control is searched. A missing or
                        // non-Int row index throws, which is caught below, and the array is
                        // skipped.
                        val row = it.focusRowIndexPath?.get("row") as Int
                        if (rowCount <= row) return@forEach
                        val tv = self.totalRowVMs?.get(it.focusRowIndexPath?.get("row") as Int)
                        tv?.subVMs!!.forEach {
                            if (it is AssociatedProtocol && it.associatedMatch(this@FormControlViewModel, code)) {
                                it.associatedValueChanged(this@FormControlViewModel, value)
                                return@readVM
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }


    /**
     * 有tab控件的，更新tab的结果值
     *
     * @param value 值
     */
    override fun updateTabValue(value: Any?) {
        if (this !is TabControlProtocol) return
        onTabValueChangeListener?.onTabValueChange(value, "")
    }

    /**
     * Returns true until valueWillChange has run at least once.
     */
    fun isSameAsOriginValue(): Boolean {
        if (!isModifiedOriginValue) {
            return true
        }
        val currentValue = (this as? SimpleValueProtocol)?.fetchValue(null)
        // Null and empty are treated as equal. For example, an origin of null and a current value
        // of "" count as unchanged, while an origin of "a" and a current value of "" do not.
        return if ((originValue.isNullOrEmpty() != currentValue.isNullOrEmpty())) {
            false
        } else if (originValue.isNullOrEmpty()) {
            true
        } else {
            originValue == currentValue
        }
    }

    /**
     * FCControlProtocol
     */
    override fun fetchControlValue(getter: FCGetter?): Any? {
        // A property getter reads the simple value. An array getter reads the complex value and
        // picks the entry named by the mixture's key.
        if (getter is FCControlValueGetter) {
            return (this as? SimpleValueProtocol)?.fetchValue(GetterPropertyMixture(getter))
        } else if (getter is FCArrayControlValueGetter) {
            val self = (this as? ComplexValueProtocol) ?: return null
            val getterMixture = GetterMixture(getter)
            val updatedValue = self.fetchValue(getterMixture)
            val targetKey = getterMixture.keyName
            return updatedValue?.bizData?.get(targetKey)
        } else {
            (this as? SimpleValueProtocol)?.let {
                return it.fetchValue(null)
            }
            (this as? ComplexValueProtocol)?.let {
                val updatedValue = it.fetchValue(null)
                // Without a getter, a complex value is read from its entry under the empty key.
                return updatedValue?.bizData?.get("")
            }
            return null
        }
    }

    override fun updateControlValue(value: Any?, setter: FCSetter?) {
        // The setter type chooses the protocol. With no recognised setter, both protocols are
        // tried, so a control implementing both receives the value twice.
        if (setter is FCControlValueSetter) {
            (this as? SimpleValueProtocol)?.updateValue(value, SetterPropertyMixture(setter))
        } else if (setter is FCArrayControlValueSetter) {
            (this as? ComplexValueProtocol)?.updateValue(UpdateValue(value), SetterMixture(setter))
        } else {
            (this as? SimpleValueProtocol)?.updateValue(value, null)
            (this as? ComplexValueProtocol)?.updateValue(UpdateValue(value), null)
        }
    }

    override fun fetchControlPropertyValue(property: String): Any? {
        return getProperty(property)
    }

    override fun updateControlProperty(property: String, value: Any?) {
        setProperty(property, value?.toString())
    }

    override fun callControlTriggerEvent(trigger: String) {
        execEvent(trigger)
    }

    /**
     * Restores a cached value. It records the origin and fires the script event, but unlike
     * valueDidChange it does not call the value listener, the tab listener or the page cache
     * listener.
     */
    override fun setCacheValue(info: CacheValueInfo?) {
        val self = (this as? SimpleValueProtocol) ?: return
        valueWillChange()
        self.updateValue(info?.value, null)
        triggerValueChangeEvent()
        if (this is ConstraintCheckProtocol) {
            this.updateCtrlConstraintCheckResult(null)
        }
    }


    /**
     * 触发 onValueChangeEvent 事件
     */
    private fun triggerValueChangeEvent() {
        execEvent2(model.onValueChangeEvent)
    }

    /**
     * 实际显示模式
     */
    protected fun getTrueMode(): String {
        // Read-only controls in "basic", "plain_basic" or "grid" mode display as "compact_basic".
        // For example, a read-only "grid" control gives "compact_basic", while an editable one
        // keeps "grid".
        if ((isReadonly &&
                    ("basic" == getMode() || "plain_basic" == getMode() || "grid" == getMode()))
        ) {
            return "compact_basic"
        } else {
            return getMode()
        }
    }


    /**
     * Hook for subclasses to reshape the value written to the page cache. By default the value
     * passes through unchanged.
     */
    protected open fun fetchPageCacheValue(value: String): String {
        return value
    }
}
