/*
 * Exposes an AIGC image detection call to the fly-code script engine as
 * AigcWork.getAIGCAsyncResult. The call reads an image URL, a type list and a complete callback
 * from the script's argument, and runs the detection on a background pool. It then re-enters the
 * fly-code thread to call complete with a status code, the response and a message. The escape
 * handle must be taken on the fly-code thread before the work leaves it, since both result paths
 * use it to get back.
 */
package com.ixrenix.quarora.uiflycode;

import com.ixrenix.apaas.FCValue;
import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.FlyCodeException;
import com.ixrenix.apaas.engine.uiflycode.EscapeThread;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThread;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThreadCallback;
import com.ixrenix.apaas.engine.uiflycode.injectobject.UIFlyCodeObject;
import com.ixrenix.apaas.utils.GsonUtil;

import java.util.List;
import java.util.Map;

import net.dalrezo.aidetect.XwAiSdk;
import net.dalrezo.aidetect.bean.AIException;
import net.dalrezo.aidetect.interfaces.HttpRequestCallback;
import net.dalrezo.aidetect.utils.ThreadPool;

@FlyCodeAnnotation(name = "AigcWorkImp")
public class AigcWorkImp extends UIFlyCodeObject {

    /**
     * Script glue that defines the AigcWork object, so script code can call through to the
     * annotated method below.
     */
    public final static String script = "var AigcWork = {\n" +
            "    getAIGCAsyncResult: function (object) {\n" +
            "        return AigcWorkImp.getAIGCAsyncResult(object);\n" +
            "    },\n" +
            "}";

    public AigcWorkImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    @FlyCodeAnnotation(name = "getAIGCAsyncResult")
    public void getAIGCAsyncResult(FCValue object) {
        Map<String, Object> objectMap = object.toMapValue();
        String imgUrl = (String) objectMap.get("URL");
        // TYPE is serialized to JSON and parsed back as a string list, so a list value from the
        // script becomes a List of String.
        String result_type = GsonUtil.gsonString(objectMap.get("TYPE"));
        List<String> types = GsonUtil.gsonToList(result_type, String.class);
        String typeStr = "";
        // Types are joined with commas, so ["a","b"] becomes "a,b" once the trailing comma is
        // removed; an empty list leaves typeStr empty.
        if(types.size()>0){
            StringBuilder typeSb = new StringBuilder();
            for (String type:types) {
                typeSb.append(type).append(",");
            }
            typeSb.deleteCharAt(typeSb.length()-1);
            typeStr = typeSb.toString();
        }
        FCValue complete = (FCValue) objectMap.get("complete");
        EscapeThread escapeThread = UIFlyCodeThread.escapeOperation();

        // A separate final copy is needed because typeStr is reassigned above, and the anonymous
        // Runnable may only capture effectively final locals.
        String finalTypeStr = typeStr;
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                XwAiSdk.getInstance().aigcDetect(finalTypeStr, imgUrl, new HttpRequestCallback<String>() {
                    @Override
                    public void onFailure(AIException e) {
                        // Results arrive on the SDK's callback thread, so control must go back
                        // through the escape handle before the script callback is called.
                        escapeThread.reenterUIFlyCodeThread(new UIFlyCodeThreadCallback() {
                            @Override
                            public void run(UIFlyCodeOperation operation) throws Exception {
                                try {
                                    // Failure reports code "100" with an empty result; success
                                    // below reports "200" with the raw response string.
                                    complete.callFunction(new Object[]{"100","","识别失败"});
                                } catch (FlyCodeException ex) {
                                    throw new RuntimeException(ex);
                                }
                            }
                        });

                    }

                    @Override
                    public void onResponse(String response) {
                        escapeThread.reenterUIFlyCodeThread(new UIFlyCodeThreadCallback() {
                            @Override
                            public void run(UIFlyCodeOperation operation) throws Exception {
                                try {
                                    complete.callFunction(new Object[]{"200",response,"识别成功"});
                                } catch (FlyCodeException ex) {
                                    throw new RuntimeException(ex);
                                }
                            }
                        });

                    }
                });
            }
        });

    }

}
