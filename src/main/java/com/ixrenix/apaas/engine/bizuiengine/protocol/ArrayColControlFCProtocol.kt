/*
 * Declares optional hooks for changing or reading one property across all of an array column's
 * controls, keyed by property and control name. Both default to no-ops, and the getter returns
 * false unless overridden.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

/**
 * 数组列控件支持情况
 *      1.控件本身即式一个数组，不用处理列
 *      2.每个子列是一个控件，目前只支持部分常用的属性变更
 *      3.子列是控件，但控件嵌套时，控件自带的一些属性无法修改，
 */
interface ArrayColControlFCProtocol {
    /**
     * 数组整个列View-ViewModel刷新
     */
    fun setArrayColsCtrlProperty(newValue: String?, propertyName: String?, ctrlName: String?) {}

    /**
     * 部分列类型的获取
     */
    fun getArrayColsCtrlProperty(propertyName: String?, ctrlName: String?): Boolean {
        return false
    }
}
