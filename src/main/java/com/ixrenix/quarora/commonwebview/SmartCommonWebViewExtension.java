package com.ixrenix.quarora.commonwebview;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;
import com.ixrenix.apaas.engine.message.customermessage.model.CustomerMessageModel;
import com.ixrenix.apaas.engine.message.customermessage.view.CustomerMessageActivity;
import com.ixrenix.apaas.engine.message.ui.MessageDetailActivity;
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel;
import com.ixrenix.apaas.service.message.MessageCallback;
import com.ixrenix.apaas.service.message.MessageService;
import com.ixrenix.apaas.service.message.MessageUnReadCenter;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress;
import com.ixrenix.apaas.servicese.flyeye.utils.IdGenerator;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.apaas.utils.GsonUtil;
import com.ixrenix.apaas.widget.view.webview.WebViewExtension;
import com.ixrenix.quarora.apaas.ui.activity.UserConfigNavActivity;
import com.ixrenix.quarora.apaas.ui.fragment.OnloadUserConfigNavListener;
import com.ixrenix.quarora.util.PageNavigationDataHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartCommonWebViewExtension implements WebViewExtension {
    String groupId = IdGenerator.INSTANCE.getRadomId();

    @Override
    public JSInterface getJSInterface(WebView webView) {
        return new InnerCommonJSInterface(webView,groupId);
    }

    @Override
    public WVClient getWebViewClient(WebView webView) {
        return new InnerWVClient(webView);
    }

    private static class InnerWVClient extends WVClient {
        private final WeakReference<WebView> webViewRef;

        public InnerWVClient(WebView webView) {
            webViewRef = new WeakReference<>(webView);
        }

        @Override
        public void onPageStarted(WebView webView, String s) {
            String baseUrl = BizHttpAddress.Companion.getBizEndpoint();
            String result = "javascript:window.__baseUrl=\"" + baseUrl + "\";";
            webViewRef.get().evaluateJavascript(result, null);
        }

        @Override
    public void onPageFinished(WebView webView, String url) {
        GlobalObservable.INSTANCE.addObserver(PageNavigationDataHandler.INSTANCE.getREFRESH_USERCONFIG_NAV(), o -> {
            PageNavigationDataHandler.INSTANCE.loadUserConfigNav(new OnloadUserConfigNavListener() {
                @Override
                public void onSuccess(List<PageNavigationModel> pageNavigationModels) {
                    Log.d("listener", "save success");
                    webViewRef.get().loadUrl("javascript:refreshNavigation()");
                }
            });
            return null;
        });
    }
    }

    private static class InnerCommonJSInterface extends JSInterface {
        private final WeakReference<WebView> webViewRef;
        private final String groupId;

        public InnerCommonJSInterface(WebView webView,String groupId) {
            webViewRef = new WeakReference<>(webView);
            this.groupId=groupId;
        }

        @Override
        public String getName() {
            Log.d("启动", System.currentTimeMillis() + "====" + webViewRef.get().getClass().hashCode());
            return "SmartCommonWebViewExtension";
        }

        //获取业务接口地址
        @JavascriptInterface
        public void page_xpe_getBaseUrl() {
            Dispatcher.Companion.mainIfNeed(() -> {
                String baseUrl = BizHttpAddress.Companion.getBizEndpoint();
                String result = "javascript:excel_getBaseUrl('true','it have error','" + baseUrl + "')";
                webViewRef.get().loadUrl(result);
                return null;
            });
        }

        //获取未读消息数
        @JavascriptInterface
        public void page_xpe_getNativeData(String messageType, String extradata) {
            Dispatcher.Companion.mainIfNeed(() -> {
                MessageService.Companion.refreshMessage(webViewRef.get().getContext(), hashCode()+"", new MessageCallback() {
                    @Override
                    public void finish() {
                        try {
                            JSONObject requestData = new JSONObject(messageType);
                            String callbackid = "";
                            if (!requestData.isNull("callbackid")) {
                                callbackid = (String) requestData.get("callbackid");
                            }
                            if (requestData.get("type").equals("10000")) {
                                String[] type = {"1001", "1002","3101", "3001", "3002", "3003", "5001", "5002", "5003","5004"};
                                String[] pushType = {"4001"};
                                int messageCount = MessageUnReadCenter.INSTANCE.getUnreadMsgCount(type);
                                int pushCount = MessageUnReadCenter.INSTANCE.getUnreadMsgCount(pushType);
                                JSONObject newMessage = new JSONObject();
                                newMessage.put("type", "10001");
                                newMessage.put("count", String.valueOf(messageCount));
                                JSONObject newPush = new JSONObject();
                                newPush.put("type", "10002");
                                newPush.put("count", String.valueOf(pushCount));
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(newMessage);
                                jsonArray.put(newPush);
                                JSONObject result = new JSONObject();
                                result.put("code", "200");
                                result.put("errorMsg", "success");
                                result.put("data", jsonArray);
                                result.put("callbackid", callbackid);
                                String returnData = "javascript:excel_getNativeData('true','','" + result.toString() + "')";
                                webViewRef.get().loadUrl(returnData);
                            }
                            if (requestData.get("type").equals("30000")) {
                                String[] type = {"1001", "1002","3101", "3001", "3002", "3003", "5001", "5002", "5003","5004"};
                                String[] pushType = {"4001"};
                                String[] remind = {"1001", "1002"};
                                String[] testMessage = {"3001", "3002", "3003"};
                                int messageCount = MessageUnReadCenter.INSTANCE.getUnreadMsgCount(type);
                                int pushCount = MessageUnReadCenter.INSTANCE.getUnreadMsgCount(pushType);
                                int remindCount = MessageUnReadCenter.INSTANCE.getUnreadMsgCount(remind);
                                int testMessageCount = MessageUnReadCenter.INSTANCE.getUnreadMsgCount(testMessage);
                                JSONObject newMessage = new JSONObject();
                                newMessage.put("type", "10001");
                                newMessage.put("count", String.valueOf(messageCount));
                                JSONObject newPush = new JSONObject();
                                newPush.put("type", "10002");
                                newPush.put("count", String.valueOf(pushCount));
                                JSONObject msgRemind = new JSONObject();
                                msgRemind.put("type", "10003");
                                msgRemind.put("count", String.valueOf(remindCount));
                                JSONObject pushTest = new JSONObject();
                                pushTest.put("type", "10004");
                                pushTest.put("count", String.valueOf(testMessageCount));
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(newMessage);
                                jsonArray.put(newPush);
                                jsonArray.put(msgRemind);
                                jsonArray.put(pushTest);
                                JSONObject result = new JSONObject();
                                result.put("code", "200");
                                result.put("errorMsg", "success");
                                result.put("data", jsonArray);
                                result.put("callbackid", callbackid);
                                String returnData = "javascript:excel_getNativeData('true','','" + result.toString() + "')";
                                webViewRef.get().loadUrl(returnData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void completion(Exception e) {
                        try {
                            JSONObject requestData = new JSONObject(messageType);
                            String callbackid = "";
                            if (!requestData.isNull("callbackid")) {
                                callbackid = (String) requestData.get("callbackid");
                            }
                            if (requestData.get("type").equals("10000")) {
                                String[] type = {"1001", "1002","3101", "3001", "3002", "3003", "5001", "5002", "5003","5004"};
                                String[] pushType = {"4001"};
                                int messageCount = MessageUnReadCenter.INSTANCE.getUnreadMsgCount(type);
                                int pushCount = MessageUnReadCenter.INSTANCE.getUnreadMsgCount(pushType);
                                JSONObject newMessage = new JSONObject();
                                newMessage.put("type", "10001");
                                newMessage.put("count", String.valueOf(messageCount));
                                JSONObject newPush = new JSONObject();
                                newPush.put("type", "10002");
                                newPush.put("count", String.valueOf(pushCount));
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(newMessage);
                                jsonArray.put(newPush);
                                JSONObject result = new JSONObject();
                                result.put("code", "200");
                                result.put("errorMsg", "success");
                                result.put("data", jsonArray);
                                result.put("callbackid", callbackid);
                                String returnData = "javascript:excel_getNativeData('true','','" + result.toString() + "')";
                                webViewRef.get().loadUrl(returnData);
                            }
                            if (requestData.get("type").equals("30000")) {
                                String[] type = {"1001", "1002","3101", "3001", "3002", "3003", "5001", "5002", "5003","5004"};
                                String[] pushType = {"4001"};
                                String[] remind = {"1001", "1002"};
                                String[] testMessage = {"3001", "3002", "3003"};
                                int messageCount = MessageUnReadCenter.INSTANCE.getUnreadMsgCount(type);
                                int pushCount = MessageUnReadCenter.INSTANCE.getUnreadMsgCount(pushType);
                                int remindCount = MessageUnReadCenter.INSTANCE.getUnreadMsgCount(remind);
                                int testMessageCount = MessageUnReadCenter.INSTANCE.getUnreadMsgCount(testMessage);
                                JSONObject newMessage = new JSONObject();
                                newMessage.put("type", "10001");
                                newMessage.put("count", String.valueOf(messageCount));
                                JSONObject newPush = new JSONObject();
                                newPush.put("type", "10002");
                                newPush.put("count", String.valueOf(pushCount));
                                JSONObject msgRemind = new JSONObject();
                                msgRemind.put("type", "10003");
                                msgRemind.put("count", String.valueOf(remindCount));
                                JSONObject pushTest = new JSONObject();
                                pushTest.put("type", "10004");
                                pushTest.put("count", String.valueOf(testMessageCount));
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(newMessage);
                                jsonArray.put(newPush);
                                jsonArray.put(msgRemind);
                                jsonArray.put(pushTest);
                                JSONObject result = new JSONObject();
                                result.put("code", "200");
                                result.put("errorMsg", "success");
                                result.put("data", jsonArray);
                                result.put("callbackid", callbackid);
                                String returnData = "javascript:excel_getNativeData('true','','" + result.toString() + "')";
                                webViewRef.get().loadUrl(returnData);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                return null;
            });
        }

        //h5拍照或者访问图库
        @JavascriptInterface
        public void page_xpe_getPhoto(String message, String callbackid) {
            try {
                if (TextUtils.isEmpty(message)) {
                    webViewRef.get().loadUrl("javascript:excel_getPhoto('true','','')");
                    return;
                }
                Dispatcher.Companion.mainIfNeed(() -> {
                    SmartCommonWebViewHandlerUtils utils = new SmartCommonWebViewHandlerUtils();
                    utils.startHandler(webViewRef.get().getContext(), message, new SmartCommonWebViewResultCallback() {
                        @Override
                        public void onHandlerSuccess(Object object) {
                            String returnData = "javascript:excel_getPhoto('true','" + "" + "','" + GsonUtil.gsonString(object) + "')";
                            webViewRef.get().loadUrl(returnData);
                        }

                        @Override
                        public void onHandlerCancle(Object object) {

                        }
                    });
                    return null;
                });
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        //跳转指定消息列表页面
        @JavascriptInterface
        public void page_xpe_linkNativePage(String message){
            try {
                if(TextUtils.isEmpty(message)){
                    return;
                }
                JSONObject requestData = new JSONObject(message);
                String messageType = requestData.get("type").toString();
                boolean newMsg = false;
                try {
                    String msgData = requestData.get("data").toString();
                    if (!TextUtils.isEmpty(msgData)) {
                        Map jsonData = new Gson().fromJson(msgData, Map.class);
                        newMsg = (boolean) jsonData.get("newMessage");
                        if (newMsg) {
                            try {
                                List<CustomerMessageModel> allMessages = CustomerMessageModel.Companion.getCustomerMessages();
                                newMsg = !allMessages.isEmpty();
                            } catch (Exception ex) {
                                // 读取消息失败时保留newMessage标记
                            }
                        }
                    }
                }catch(Exception e){
                    newMsg = false;
                }

                switch (messageType){
                    case "10001":
                        if(!newMsg){
                            String[] type={"1003","1001","3101","1002","3001","3002","3003","5001","5002","5003","5004"};
                            Intent intent=new Intent(ApplicationContext.context, MessageDetailActivity.class);
                            intent.putStringArrayListExtra("messageType", new ArrayList<String>(Arrays.asList(type)));
                            intent.putExtra("type","workmessage");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ApplicationContext.context.startActivity(intent);
                        }else{
                            String[] type={"1003","1001","3101","1002","3001","3002","3003","5001","5002","5003","5004"};
                            Intent intent=new Intent(ApplicationContext.context, CustomerMessageActivity.class);
                            intent.putStringArrayListExtra("msgType", new ArrayList<String>(Arrays.asList(type)));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ApplicationContext.context.startActivity(intent);
                        }

                        break;
                    case "10002":
                        if(!newMsg){
                            String[] type={"4001"};
                            Intent intent=new Intent(ApplicationContext.context, MessageDetailActivity.class);
                            intent.putStringArrayListExtra("messageType", new ArrayList<String>(Arrays.asList(type)));
                            intent.putExtra("type","noticemessage");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ApplicationContext.context.startActivity(intent);
                        }else{
                            String[] type={"4001"};
                            Intent intent=new Intent(ApplicationContext.context, CustomerMessageActivity.class);
                            intent.putStringArrayListExtra("msgType", new ArrayList<String>(Arrays.asList(type)));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ApplicationContext.context.startActivity(intent);
                        }

                        break;
                    case "10003":
                        String[] type={"1001","1002"};
                        Intent intent=new Intent(ApplicationContext.context, CustomerMessageActivity.class);
                        intent.putStringArrayListExtra("msgType",new ArrayList<String>(Arrays.asList(type)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ApplicationContext.context.startActivity(intent);
                        break;
                    case "10004":
                        String[] type1={"3001","3002","3003"};
                        Intent intent1=new Intent(ApplicationContext.context,CustomerMessageActivity.class);
                        intent1.putStringArrayListExtra("msgType",new ArrayList<String>(Arrays.asList(type1)));
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ApplicationContext.context.startActivity(intent1);
                        break;
                    case "20001":
                        Intent intent3=new Intent(ApplicationContext.context, UserConfigNavActivity.class);
                        intent3.putExtra( "selectdata",PageNavigationDataHandler.INSTANCE.getSelectPageNavModel().size()==0?"":GsonUtil.gsonString(PageNavigationDataHandler.INSTANCE.getSelectPageNavModel()));
                        intent3.putExtra("groupdata",GsonUtil.gsonString(PageNavigationDataHandler.INSTANCE.getAllGroupNavigationModel()));
                        intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ApplicationContext.context.startActivity(intent3);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //微信分享
        @JavascriptInterface
        public void page_xpe_shareWXMessage(String message) {
            try {
                if (TextUtils.isEmpty(message)) {
                    webViewRef.get().loadUrl("javascript:excel_shareWXMessage('true','','')");
                    return;
                }
                Dispatcher.Companion.mainIfNeed(() -> {
                    SmartCommonWebViewHandlerUtils utils = new SmartCommonWebViewHandlerUtils();
                    utils.parseShareMessage(message, webViewRef.get().getContext());
                    return null;
                });
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        //h5跳转到小程序
        @JavascriptInterface
        public void page_xpe_linkMiniProgram(String message) {
            try {
                if (TextUtils.isEmpty(message)) {
                    webViewRef.get().loadUrl("javascript:excel_linkMiniProgram('true','','')");
                    return;
                }
                Dispatcher.Companion.mainIfNeed(() -> {
                    SmartCommonWebViewHandlerUtils utils = new SmartCommonWebViewHandlerUtils();
                    utils.linkMiniProgram(message, webViewRef.get().getContext());
                    return null;
                });
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        //获取导航信息
        @JavascriptInterface
        public void page_xpe_getNavigationConfig(String message) {
            try {
                Dispatcher.Companion.mainIfNeed(() -> {
                    String result = "javascript:excel_getNavigationConfig('true'," + "'" + "success" + "','" + GsonUtil.gsonString(PageNavigationDataHandler.INSTANCE.getSelectPageNavModel()) + "')";
                    webViewRef.get().loadUrl(result);
                    return null;
                });
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        //跳转到表单页面
        @JavascriptInterface
        public void page_xpe_linkToFormPage(String param) {
            try {
                if (TextUtils.isEmpty(param)) {
                    String error = "javascript:excel_linkToFormPage('true','入参为空','')";
                    webViewRef.get().loadUrl(error);
                    return;
                }
                Dispatcher.Companion.mainIfNeed(() -> {
                    PageNavigationModel pageNavigationModel = GsonUtil.gsonToBean(param, PageNavigationModel.class);
                    PageNavigationDataHandler.INSTANCE.jumpToFormPage(pageNavigationModel, webViewRef.get().getContext(),groupId);
                    return null;
                });
            }catch(Exception e){
                e.printStackTrace();
            }
        }

    }
}
