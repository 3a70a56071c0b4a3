/*
 * Registered under the name "ErrorImp" and built, like the other inject objects, by passing its
 * callback to the UIFlyCodeObject constructor.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;

@FlyCodeAnnotation(name = "ErrorImp")
public class ErrorImp extends UIFlyCodeObject {

    public ErrorImp(UIFlyCodeObjectCallback iUIFlyCodeObjectCallback) {
        super(iUIFlyCodeObjectCallback);
    }

    @FlyCodeAnnotation(name = "setErrorMessage")
    public void setErrorMessage(String error) {
    }
}
