/*
 * Lets scripts open a light form page. The script string defines a LightFormWork object whose
 * linkTolightform forwards to this class, registered under the name LightFormWorkImp. The Java
 * method converts the FCValue arguments, takes the form page from the operation returned by the
 * callback's peekOperation, and starts LightFormActivity from that page's activity with the page
 * code and parameters as extras.
 */
package com.ixrenix.apaas.android.lightform.flycode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixrenix.apaas.FCValue;
import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.android.lightform.LightFormActivity;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2;
import com.ixrenix.apaas.engine.js.flyuicode.TraceOperation;
import com.ixrenix.apaas.engine.uiflycode.Compatibility;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThread;
import com.ixrenix.apaas.engine.uiflycode.injectobject.UIFlyCodeObject;
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@FlyCodeAnnotation(name = "LightFormWorkImp")
public class LightFormWorkImp extends UIFlyCodeObject {

    /**
     * Script text defining the LightFormWork wrapper that forwards both arguments unchanged to
     * LightFormWorkImp.linkTolightform.
     */
    public static String script = "var LightFormWork = {\n" +
            "    linkTolightform:function(pageCode, params){\n" +
            "         LightFormWorkImp.linkTolightform(pageCode, params)\n" +
            "    },\n" +
            "}";

    public LightFormWorkImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    /**
     * Opens LightFormActivity for pcode from the current operation's form page, with each top-level
     * key of params as a string extra. Returns silently when there is no form page or activity.
     */
    @FlyCodeAnnotation(name = "linkTolightform")
    public void linkTolightform(String pcode, FCValue params) {
        try {
            Object mparams = Compatibility.fcValue2Object(params);
            // Only JSONException is caught below, so a ClassCastException from this cast, or any
            // other runtime exception, reaches the caller.
            FormPage2 formPage = (FormPage2) getCallback().peekOperation().getFormPage();
            if (formPage == null) {
                return;
            }
            Activity activity = formPage.getActivity();
            if (activity == null) {
                return;
            }
            Bundle bundle = new Bundle();
            // The converted value must print as JSON object text; null prints as "null", which
            // makes the constructor throw JSONException, and the catch then skips starting the
            // activity.
            JSONObject jsonObject = new JSONObject(String.valueOf(mparams));
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // getString turns every value into text, so {"id":5,"f":{"a":1}} gives extras id =
                // "5" and f = "{"a":1}".
                String value = jsonObject.getString(key);
                bundle.putString(key, value);
            }
            Intent intent = new Intent(activity, LightFormActivity.class);
            intent.putExtra(LightFormActivity.PAGE_CODE, pcode);
            // The params extras are added after PAGE_CODE, so a params key equal to that
            // constant's value replaces the page code.
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the span probe only when the current thread's operation is a TraceOperation, and
     * null otherwise.
     */
    private SpanProbe getSpanProbe() {
        UIFlyCodeOperation flyCodeOperation = UIFlyCodeThread.currentOperation();
        if (flyCodeOperation instanceof TraceOperation) {
            return ((TraceOperation) flyCodeOperation).getSpanProbe();
        }
        return null;
    }
}
