package com.ixrenix.smart.widget.spu.uiflycode;

import android.app.Activity;
import android.content.Intent;

import com.ixrenix.apaas.FCValue;
import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2;
import com.ixrenix.apaas.engine.uiflycode.EscapeThread;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThread;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThreadCallback;
import com.ixrenix.apaas.engine.uiflycode.injectobject.UIFlyCodeObject;
import com.ixrenix.apaas.servicese.flyeye.extension.ExceptionKt;
import com.ixrenix.smart.engine.web.moduleprotocol.ModuleNavigation;
import com.ixrenix.smart.widget.spu.activity.SProductFormActivity;
import com.ixrenix.smart.widget.spu.http.Http;
import com.ixrenix.smart.widget.spu.utils.IntentKt;

import java.util.HashMap;
import java.util.Map;

/**
 * Exposes three native operations to fly-code scripts through the script object Module, whose
 * functions forward to this class's annotated methods. linkToModule opens SProductFormActivity for
 * the current form page's activity, checkPermission asks ModuleNavigation, and apiRequest runs an
 * Http call. When the Http call finishes, apiRequest goes back to the fly-code thread to call the
 * script's complete function.
 */
@FlyCodeAnnotation(name = "ModuleImp")
public class ModuleImp extends UIFlyCodeObject {
    public ModuleImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    /**
     * Registered as "SPUScript" by SPUNativeRegister; each forwarded name must match a
     * FlyCodeAnnotation name below for the call to resolve.
     */
    public final static String script = "var Module = {\n" +
            "    linkToModule: function (object) {\n" +
            "        return ModuleImp.linkToModule(object);\n" +
            "    },\n" +
            "    apiRequest: function (object) {\n" +
            "        return ModuleImp.apiRequest(object);\n" +
            "    },\n" +
            "    checkPermission: function (object) {\n" +
            "        return ModuleImp.checkPermission(object);\n" +
            "    }\n" +
            "}";

    @FlyCodeAnnotation(name = "linkToModule")
    public void linkToModule(FCValue params) {
        // Only a FormPage2 page can supply an activity; any other page makes the call return
        // without navigating.
        Object formPage = getCallback().peekOperation().getFormPage();
        Activity activity;
        if (formPage instanceof FormPage2) {
            activity = ((FormPage2) formPage).getActivity();
            // Starting an activity from one that is finishing or destroyed would fail, so such
            // calls are ignored.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }else {
            activity = null;
            return;
        }

        // The script must pass an object; any other value is ignored.
        if (!params.isMapValue()) {
            return;
        }

        Map<String, Object> wrapper = params.toMapValue();
        String moduleKey = (String) wrapper.get("moduletype");
        String target = (String) wrapper.get("modulekey");
        String indexTag = (String) wrapper.get("indextag");
        // A missing indextag or title becomes an empty string, so the intent always carries both
        // extras.
        if(indexTag==null){
            indexTag = "";
        }
        String title = (String) wrapper.get("title");
        if(title==null){
            title = "";
        }
        Map<String,Object> query = new HashMap<>();
        Object queryObject = wrapper.get("query");
        // The query value must be a map; it is copied into a new map before being put on the
        // intent.
        if(queryObject != null){
            query.putAll((Map<? extends String, ?>) queryObject);
        }

        // 跳转新的页面
        Intent intent = new Intent(activity, SProductFormActivity.class);
        IntentKt.putModuleKey(intent, target);
        IntentKt.putIndexTag(intent, indexTag);
        IntentKt.putQuery(intent, query);
        IntentKt.putTitle(intent, title);
        activity.startActivity(intent);
    }

    /**
     * Expects an object with a "modulekey" string and returns ModuleNavigation's answer for that
     * key.
     */
    @FlyCodeAnnotation(name = "checkPermission")
    public boolean checkPermission(FCValue param) {
        Map<String, Object> wrapper = param.toMapValue();
        String moduleKey = (String) wrapper.get("modulekey");
        return ModuleNavigation.INSTANCE.checkPermission(moduleKey);
    }

    @FlyCodeAnnotation(name = "apiRequest")
    public void apiRequest(FCValue params) {
        Map<String, Object> wrapper = params.toMapValue();
        String moduleKey = (String) wrapper.get("modulekey");
        String apiTag = (String) wrapper.get("apitag");
        Map<String, Object> queryMap = (Map<String, Object>) wrapper.get("query");
        Map<String, Object> bodyMap = (Map<String, Object>) wrapper.get("body");
        // complete is the script function that receives the result as (code, data, msg).
        FCValue complete = (FCValue) wrapper.get("complete");
        // The escape handle is taken while still on the fly-code thread, so the asynchronous Http
        // callback can run complete back on that thread.
        EscapeThread thread = UIFlyCodeThread.escapeOperation();
        Http.INSTANCE.apiRequest(moduleKey, apiTag, queryMap, bodyMap,
                (code, data, msg) -> {
                    thread.reenterUIFlyCodeThread(new UIFlyCodeThreadCallback() {
                        @Override
                        public void run(UIFlyCodeOperation uiFlyCodeOperation) throws Exception {
                            try {
                                complete.callFunction(new Object[]{code, data, msg});
                            } catch (Exception e) {
                                // Script errors are logged, then rethrown so the reentered
                                // operation still sees the failure.
                                ExceptionKt.printStackTraceAndLog(e);
                                throw e;
                            }
                        }
                    });
                    return null;
                });

    }

}
