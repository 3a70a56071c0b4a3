/*
 * Exposes two link actions to fly-code scripts through the LinkModel object: opening a mini
 * program and opening a URL in another app. Both first read the form page from the callback's
 * current operation and stop early if it is a FormPage2 whose activity is null, finishing or
 * destroyed.
 */
package com.ixrenix.quarora.uiflycode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ixrenix.apaas.FCValue;
import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.injectobject.UIFlyCodeObject;
import com.ixrenix.apaas.vm.WXShareManagerUtil;

import java.util.Map;

@FlyCodeAnnotation(name = "LinkModelImp")
public class LinkModelImp extends UIFlyCodeObject {

    /**
     * Script glue that maps each LinkModel function onto the annotated method of the same name.
     */
    public final static String script = "var LinkModel = {\n" +
            "    linkToMiniProgram: function (object) {\n" +
            "        return LinkModelImp.linkToMiniProgram(object);\n" +
            "    },\n" +
            "    linkToBrowser: function (object) {\n" +
            "        return LinkModelImp.linkToBrowser(object);\n" +
            "    }\n" +
            "}";

    public LinkModelImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    @FlyCodeAnnotation(name = "linkToMiniProgram")
    public void linkToMiniProgram(FCValue object) {
        Map<String, Object> objectMap = object.toMapValue();
        // userName, path and miniprogramType must all be present, since toString is called on each
        // value.
        String userName = objectMap.get("userName").toString();
        String path = objectMap.get("path").toString();
        String miniprogramType = objectMap.get("miniprogramType").toString();
        // Only a FormPage2 is checked; any other page type skips the activity test, and the link
        // is still sent.
        Object o = getCallback().peekOperation().getFormPage();
        if(o instanceof FormPage2){
            Activity activity = ((FormPage2)o).getActivity();
            if(activity==null||activity.isFinishing()||activity.isDestroyed()){
                return;
            }
        }

        WXShareManagerUtil.getInstance().linkMiniProgram(userName, path, miniprogramType);
    }

    @FlyCodeAnnotation(name = "linkToBrowser")
    public void linkToBrowser(FCValue object) {
        String url = object.toStringValue();
        // Unlike linkToMiniProgram, this path needs an activity to start the intent, so a page
        // that is not a FormPage2 leaves activity null and the call returns at the check below.
        Object o = getCallback().peekOperation().getFormPage();
        Activity activity = null;
        if(o instanceof FormPage2){
            activity = ((FormPage2)o).getActivity();
            if(activity==null||activity.isFinishing()||activity.isDestroyed()){
               return;
            }
        }
        if(activity==null){
            return;
        }

        // The argument is the URL string itself rather than a map; an ACTION_VIEW intent lets the
        // system choose an app for the URI.
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setData(uri);
        try {
            activity.startActivity(it);
        } catch (ActivityNotFoundException e) {
            // No installed app handles this link, so it is ignored.
        }

    }
}
