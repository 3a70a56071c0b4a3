/*
 * Reads and writes properties of a combined control, addressed by its tab name or code, by
 * forwarding each call to the CombinedCtrlOperation supplied by the base class. Values travel
 * between script and operation as strings and are parsed or formatted here, so callers get ints
 * back and pass booleans in.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import android.text.TextUtils;

import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.operation.CombinedCtrlOperation;
import com.ixrenix.apaas.utils.SafeParser;

@FlyCodeAnnotation(name = "XPEFCCombinedControl")
public class CombinedCtrlImp extends UIFlyCodeObject<CombinedCtrlOperation> {

    public CombinedCtrlImp(UIFlyCodeObjectCallback iUIFlyCodeObjectCallback) {
        super(iUIFlyCodeObjectCallback);
    }

    @FlyCodeAnnotation(name = "getActiveIndex")
    public int getActiveIndex(String tabName){
        // The result is cast to String, so the operation must hold this property as text; a
        // missing or unparsable value falls back to the -1 default given to SafeParser.
        String value = (String) getOperation().getProperty(tabName,"activeIndex");
        return SafeParser.safeToInt(value,-1);
    }
    @FlyCodeAnnotation(name = "setActiveIndex")
    public void setActiveIndex(String tabName,String index){
        getOperation().setCtrlProperty(tabName,"activeIndex",index);
    }
    @FlyCodeAnnotation(name = "getItemCount")
    public int getItemCount(String tabName){
        String tmp = (String) getOperation().getProperty(tabName,"itemCount");
        return SafeParser.safeToInt(tmp);
    }
    @FlyCodeAnnotation(name = "getCombinedCartHidden")
    public boolean getCombinedCartHidden(String tabCode,String cartId){
        if(!TextUtils.isEmpty(cartId)&&!cartId.equals("undefined")){
            String property = "hidden-" + cartId;

        }
        return false;
    }

    @FlyCodeAnnotation(name = "setCombinedCartHidden")
    public void setCombinedCartHidden(String tabCode,String  tabIndex,boolean hidden){
        // Unlike CtrlImp, which writes "1" and "0", this property is written as the words "true"
        // or "false"; the tab index arrives as a string and is parsed by SafeParser before being
        // passed on.
        String value = hidden ?"true":"false";
        int index = SafeParser.safeToInt(tabIndex);
        getOperation().setCombinedCtrlProperties(tabCode,"hidden",value,index);
    }

    @FlyCodeAnnotation(name = "setCombinedCartTitle")
    public void setCombinedCartTitle(String tabCode,String cartId,String v){
        if(TextUtils.isEmpty(v)||v.equals("undefined")){

        }else{

        }
    }

}
