/*
 * Forwards script calls on child controls inside an array control's rows to an
 * ArrayRowCtrlOperation, passing every argument unchanged through getOperation(). A child is
 * picked by the array control name plus a child or row-control name, and the row map picks the
 * row; hidden, required and readonly flags can be set, and the hidden and readonly flags can be
 * queried.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.operation.ArrayRowCtrlOperation;

import java.util.Map;

@FlyCodeAnnotation(name = "XPEFCArrayRowControl")
public class ArrayRowsImp extends UIFlyCodeObject<ArrayRowCtrlOperation> {
    private static final String TAG = "ArrayRowsImp";

    /**
     * The callback goes to the superclass, from which getOperation() is inherited.
     */
    public ArrayRowsImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    /*
     * 设置子组件属性
     * arrayCtrlName: 阵列控件名称
     * arrayRowCtrlName: 阵列行实例名
     * controlName: 子组件名
     * property: 目标属性
     * value: 属性值
     * */
    @FlyCodeAnnotation(name = "setProperty")
    public void setProperty(String arrayCtrlName, String arrayRowCtrlName, String controlName, String property, Map value) {
        // value is a Map, passed on as the property value without conversion.
        getOperation().setArrayRowsCtrlProperty(arrayCtrlName, arrayRowCtrlName, controlName, property, value);
    }

    /**
     * 阵列子控件隐藏
     *
     * @param hidden         1、隐藏，0、显示
     * @param arrayCtrlName  阵列控件名称
     * @param arrayRowName   完整名称xxx.xxx
     * @param rowValueObject 阵列行对象
     */
    @FlyCodeAnnotation(name = "setHidden")
    public void setHidden(Boolean hidden, String arrayCtrlName, String arrayRowName, Map rowValueObject) {
        getOperation().setArrayRowsCtrlHidden(hidden, arrayCtrlName, arrayRowName, rowValueObject);
    }

    //判断子控件是否隐藏
    @FlyCodeAnnotation(name = "getHidden")
    public boolean getHidden(String arrayCtrlName, String arrayRowName, Map rowValueObject) {
        // Queries the operation with the same name and row arguments that setHidden takes.
        return getOperation().getArrayRowCtrlHidden(arrayCtrlName, arrayRowName, rowValueObject);
    }

    /**
     * 阵列子控件必填
     *
     * @param required       1、必填，0、不必填
     * @param arrayCtrlName  阵列控件名称
     * @param arrayRowName   完整名称xxx.xxx
     * @param rowValueObject 阵列行对象
     */
    @FlyCodeAnnotation(name = "setRequired")
    public void setRequired(Boolean required, String arrayCtrlName, String arrayRowName, Map rowValueObject) {
        getOperation().setArrayRowCtrlRequired(required, arrayCtrlName, arrayRowName, rowValueObject);
    }


    @FlyCodeAnnotation(name = "setReadonly")
    public void setReadonly(Boolean readonly, String arrayCtrlName, String arrayRowName, Map rowValueObject) {
        // Same arguments as setHidden, with the readonly flag; a null Boolean is passed on as is.
        getOperation().setArrayRowCtrlReadonly(readonly, arrayCtrlName, arrayRowName, rowValueObject);
    }

    //判断子控件是否只读
    @FlyCodeAnnotation(name = "getReadonly")
    public boolean getReadonly(String arrayCtrlName, String arrayRowName, Map rowValueObject) {
        // Queries the operation with the same name and row arguments that setReadonly takes.
        return getOperation().getArrayRowCtrlReadonly(arrayCtrlName, arrayRowName, rowValueObject);
    }
}
