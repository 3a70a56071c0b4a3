/*
 * Script-facing picker control object that forwards option updates and option clears for a picker
 * identified by key to a PickerCtrlOperation.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.model.FCPickerControlOptionSetter;
import com.ixrenix.apaas.engine.uiflycode.operation.PickerCtrlOperation;

import java.util.Map;

@FlyCodeAnnotation(name = "XPEFCPickerControl")
public class PickerCtrlImp extends UIFlyCodeObject<PickerCtrlOperation> {

    private static final String TAG = "PickerCtrlImp";

    public PickerCtrlImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    @FlyCodeAnnotation(name = "setOption")
    public void setOption(String key, Map[] dataList, Map setterMap) {
        // 解析setter属性
        FCPickerControlOptionSetter setter = new FCPickerControlOptionSetter(setterMap);
        // The raw setter map is wrapped in FCPickerControlOptionSetter before it reaches the
        // operation with the key; dataList is passed unchanged.
        getOperation().setPickerCtrlOptions(key, dataList, setter);
    }

    @FlyCodeAnnotation(name = "clearOptions")
    public void clearOptions(String key) {
        getOperation().clearOptions(key);
    }
}
