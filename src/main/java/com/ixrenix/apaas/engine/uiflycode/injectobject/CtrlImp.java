/*
 * Exposes per-control operations keyed by control name, each one forwarded to the CtrlOperation
 * from the base class. Flag properties (hidden, readonly, required) are stored as the strings "1"
 * and "0". Every flag, title and colour setter funnels through setProperty, so the same empty and
 * "undefined" handling applies to all of them. Value reads and writes choose a getter or setter
 * object from the "__metaname" entry of a configuration map before calling the operation.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import android.text.TextUtils;

import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueGetter;
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter;
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueGetter;
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueSetter;
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter;
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter;
import com.ixrenix.apaas.engine.uiflycode.operation.CtrlOperation;

import java.util.Map;

@FlyCodeAnnotation(name = "CtrlImp")
public class CtrlImp extends UIFlyCodeObject<CtrlOperation> {

    private static final String TAG = "CtrlImp";
    /**
     * Key looked up in the configuration map to decide which value getter or setter object to
     * build.
     */
    private final static String META_NAME = "__metaname";

    public CtrlImp(UIFlyCodeObjectCallback iUIFlyCodeObjectCallback) {
        super(iUIFlyCodeObjectCallback);
    }

    @FlyCodeAnnotation(name = "getCode")
    public String getCode(String ctrlName) {
        return getOperation().getCtrlCode(ctrlName);
    }

    @FlyCodeAnnotation(name = "setHidden")
    public void setHidden(String ctrlName, Boolean value) {

        // The Boolean is unboxed, so a null value throws NullPointerException before anything is
        // written.
        setProperty(ctrlName, "hidden", value ? "1" : "0");
    }

    @FlyCodeAnnotation(name = "getHidden")
    public Boolean getHidden(String ctrlName) {
        // Any stored value other than exactly "1", including null, reads as false.
        return "1".equals(getProperty(ctrlName, "hidden"));
    }

    @FlyCodeAnnotation(name = "setTitle")
    public void setTtitle(String ctrlName, String title) {
        setProperty(ctrlName, "title", title);
    }

    @FlyCodeAnnotation(name = "getTitle")
    public String getTitle(String ctrlName) {
        return getProperty(ctrlName, "title");
    }

    @FlyCodeAnnotation(name = "setReadonly")
    public void setReadonly(String ctrlName, Boolean value) {
        setProperty(ctrlName, "readonly", value ? "1" : "0");
    }

    @FlyCodeAnnotation(name = "getReadonly")
    public Boolean getReadonly(String ctrlName) {
        return "1".equals(getProperty(ctrlName, "readonly"));
    }

    @FlyCodeAnnotation(name = "setRequired")
    public void setRequired(String ctrlName, Boolean value) {
        setProperty(ctrlName, "required", value ? "1" : "0");
    }

    @FlyCodeAnnotation(name = "getRequired")
    public Boolean getRequired(String ctrlName) {
        return "1".equals(getProperty(ctrlName, "required"));
    }

    @FlyCodeAnnotation(name = "setColor")
    public void setColor(String ctrlName, String value) {
        setProperty(ctrlName, "color", value);
    }

    @FlyCodeAnnotation(name = "setTitleColor")
    public void setTitleColor(String ctrlName, String value) {
        setProperty(ctrlName, "titlecolor", value);
    }

    @FlyCodeAnnotation(name = "setBackgroundColor")
    public void setBackgroundColor(String ctrlName, String value) {
        setProperty(ctrlName, "bgcolor", value);
    }

    @FlyCodeAnnotation(name = "validateValue")
    public Boolean validateValue(String ctrlName) {
        return false;
    }

    @FlyCodeAnnotation(name = "triggerEvent")
    public void triggerEvent(String ctrlName, String eventName) {
        getOperation().callControlTriggerEvent(ctrlName, eventName);
    }

    @FlyCodeAnnotation(name = "getProperty")
    public String getProperty(String ctrlName, String proName) {
        return getOperation().getProperty(ctrlName, proName);
    }

    @FlyCodeAnnotation(name = "setProperty")
    public void setProperty(String ctrlName, String proName, String proVale) {
        // A null or empty value and the literal text "undefined" are all stored as ""; the
        // emptiness check must come first because the equals call on the next line would throw on
        // null.
        proVale = TextUtils.isEmpty(proVale) ? "" : proVale;
        proVale = proVale.equals("undefined") ? "" : proVale;
        getOperation().setCtrlProperty(ctrlName, proName, proVale);
    }

    @FlyCodeAnnotation(name = "getValue")
    public Object getValue(String ctrlName, Map figuration) {
        String metaName = "";
        // A missing map or missing key leaves metaName empty, which matches no case below.
        if (figuration != null && figuration.get(META_NAME) != null) {
            metaName = figuration.get(META_NAME).toString();
        }
        FCGetter getter = null;
        // For example a map whose __metaname is "ArrayCtrlGetter" builds an
        // FCArrayControlValueGetter from the whole map; any other name leaves getter null, and
        // that null is passed on to getCtrlValue unchanged.
        switch (metaName) {
            case "ArrayCtrlGetter" -> getter = new FCArrayControlValueGetter(figuration);
            case "CtrlValueGetter" -> getter = new FCControlValueGetter(figuration);
        }
        return getOperation().getCtrlValue(ctrlName, getter);
    }

    @FlyCodeAnnotation(name = "setValue")
    public void setValue(String ctrlName, Object value, Map figuration) {
        String metaName = "";
        if (figuration != null && figuration.get(META_NAME) != null) {
            metaName = figuration.get(META_NAME).toString();
        }
        FCSetter setter = null;
        switch (metaName) {
            // Both the row and whole-array setter names build the same FCArrayControlValueSetter,
            // with the configuration map passed whole to its constructor.
            case "ArrayCtrlRowSetter", "ArrayCtrlSetter" ->
                    setter = new FCArrayControlValueSetter(figuration);
            case "CtrlValueSetter" -> setter = new FCControlValueSetter(figuration);
        }
        getOperation().setCtrlValue(ctrlName, value, setter);
    }
}
