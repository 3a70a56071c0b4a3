/*
 * Every method here reads or writes one row of a sectioned list. It converts the index path map
 * into a FormIndexPath, then walks from getSectionsVM() to the section at index.section, that
 * section's rowsVM entry at index.row and, for control methods, the first view model matching
 * ctrlName. Any null along this chain stops the operation. Readers then return a fallback ("",
 * false or an empty map), and writers do nothing.
 */
package com.ixrenix.apaas.vm.viewmodel

import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayRowControlFCProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCControlProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.form.model.FormIndexPath
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCPickerControlOptionSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.utils.safeGet

/**
 * Default implementations of the array-row accessors, resolved against the section view models
 * supplied by SectionListBasicFCProtocol.
 */
interface SectionRowControlFCProtocol:ArrayRowControlFCProtocol,SectionListBasicFCProtocol {
    /**
     * Passing null to fetchControlValue asks the control for its value without a specific getter.
     * A missing row, a missing control, or a match that is not an FCControlProtocol all yield "".
     */
    override fun getArrayRowControlValueByName(indexPath:Map<*, *>, ctrlName:String):Any {
        val  index = FormIndexPath(indexPath)
        val rowCtrl:FCControlProtocol? = this.getSectionsVM()?.safeGet(index.section)?.rowsVM?.safeGet(index.row)?.firstVMByName(ctrlName) as? FCControlProtocol
        return rowCtrl ?.fetchControlValue(null) ?: ""
    }
    override fun getArrayRowControlValueByName(indexPath:Map<*, *>, ctrlName:String, field:FCControlValueGetter):Any {
        val  index = FormIndexPath(indexPath)
        val rowCtrl:FCControlProtocol? = this.getSectionsVM()?.safeGet(index.section)?.rowsVM?.safeGet(index.row)?.firstVMByName(ctrlName) as? FCControlProtocol
        // The field is cast with a hard `as`, so a field that is not an FCGetter throws here
        // instead of falling back to "".
        return rowCtrl ?.fetchControlValue(field as FCGetter) ?: ""
    }
    override fun getArrayRowIsChecked(indexPath:Any?):Boolean {
        // The index path arrives untyped. Anything other than a map reaches FormIndexPath as null.
        val  index = FormIndexPath(indexPath as? Map<*, *>)
        return this.getSectionsVM()?.safeGet(index.section)?.rowsVM?.safeGet(index.row)?.isChecked ?: false
    }
    override fun getArrayRowValue(indexPath:Map<*, *>, key:String):Any {
        val  index = FormIndexPath(indexPath)
        return this.getSectionsVM()?.safeGet(index.section)?.rowsVM?.safeGet(index.row)?.fetchValue(key) ?: ""
    }
    override fun getArrayRowValues(indexPath:Map<*, *>, keys:List<String>):Map<*, *> {
        val index = FormIndexPath(indexPath)
        // A missing row yields a fresh empty mutable map on each call.
        return this.getSectionsVM()?.safeGet(index.section)?.rowsVM?.safeGet(index.row)?.fetchValues(keys) ?: mutableMapOf<Any,Any>()
    }
    override fun isArrayRowPickerControl(indexPath:Map<*, *>, ctrlName:String):Boolean {
        val index = FormIndexPath(indexPath)
        // This is true only when the named control exists and implements PickerProtocol, which is
        // the type setArrayRowPickerControlValueByName requires.
        return (this.getSectionsVM()?.safeGet(index.section)?.rowsVM?.safeGet(index.row)?.firstVMByName(ctrlName) as? PickerProtocol) != null
    }
    override fun setArrayRowControlValueByName(indexPath:Map<*, *>, ctrlName:String, newValue:Any, fcSetter:FCSetter) {
        val  index = FormIndexPath(indexPath)
        // If the row or control is missing, or the control has the wrong type, the method returns
        // early and the value is silently not applied.
        val rowCtrl:FCControlProtocol = this.getSectionsVM()?.safeGet(index.section)?.rowsVM?.safeGet(index.row)?.firstVMByName(ctrlName) as? FCControlProtocol ?: return
        rowCtrl.updateControlValue(newValue, fcSetter)
    }
    override fun setArrayRowPickerControlValueByName(indexPath:Map<*, *>, ctrlName:String, options:Array<Map<*, *>>, setter:FCPickerControlOptionSetter) {
        val  index = FormIndexPath(indexPath)
        val rowCtrl:PickerProtocol = this.getSectionsVM()?.safeGet(index.section)?.rowsVM?.safeGet(index.row)?.firstVMByName(ctrlName) as? PickerProtocol ?: return
        // The option setter is wrapped in a SetterMixture, and the options in an UpdateValue,
        // before both are handed to updateOption2.
        var setterMixture:SetterMixture? = null
        if(setter != null) {
            setterMixture = SetterMixture(setter)
        }
        if (options != null) {
            rowCtrl.updateOption2(setterMixture, UpdateValue(options))
        }
    }
    override fun setArrayRowValue(indexPath:Map<*, *>, key:String, value:Any) {
        val index = FormIndexPath(indexPath)
        // The value is stored on the row itself under key, not on a control. If the row is
        // missing, nothing is stored.
        this.getSectionsVM()?.safeGet(index.section)?.rowsVM?.safeGet(index.row)?.updateValue(key, value)
    }
    override fun setArrayRowIsChecked(indexPath:Any?, isChecked:Boolean) {
        val  index = FormIndexPath(indexPath as? Map<*, *>)
        // The assignment runs through a safe call, so a missing row leaves no check state
        // anywhere.
        this.getSectionsVM()?.safeGet(index.section)?.rowsVM?.safeGet(index.row)?.isChecked = isChecked
    }
    override fun setArrayRowCtrlProperty(newValue:String, propertyName:String, indexPath:Map<*, *>, ctrlName:String) {
        val  index = FormIndexPath(indexPath)
        val rowCtrl:FCControlProtocol? = this.getSectionsVM()?.safeGet(index.section)?.rowsVM?.safeGet(index.row)?.firstVMByName(ctrlName) as? FCControlProtocol

        // A property update is made only when the named control was found.
        if ((propertyName != null) && rowCtrl != null) {
            rowCtrl.updateControlProperty(propertyName, newValue)
        }
    }
    /**
     * Despite the plural name, this changes only the single control in the one row addressed by
     * indexPath.
     */
    override fun setArrayRowsCtrlHidden(isHidden:Boolean, ctrlName:String, indexPath:Any?) {
        val  index = FormIndexPath(indexPath as? Map<*, *>)
        val rowCtrl:FCControlProtocol? = this.getSectionsVM()?.safeGet(index.section)?.rowsVM?.safeGet(index.row)?.firstVMByName(ctrlName) as? FCControlProtocol
        // Visibility is sent as the "hidden" property encoded as a string. For example, isHidden =
        // true sends "1" and false sends "0".
        rowCtrl ?.updateControlProperty("hidden", if(isHidden) "1" else "0")
    }
}
