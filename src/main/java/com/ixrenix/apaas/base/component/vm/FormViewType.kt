/*
 * Lists the kinds of component a form view can be classed as.
 */
package com.ixrenix.apaas.base.component.vm

/**
 *
 ***当前类名：FormViewType
 ***描述：界面组件类型
 */
enum class FormViewType {
    None,          // 空类型，避免部分需要使用类型但实际又不需要特定的组件的判断
    Input,
    Picker,
    Display,
    Container,
    ArrayContainer
}
