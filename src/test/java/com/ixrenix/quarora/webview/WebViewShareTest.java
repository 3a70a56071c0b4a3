package com.ixrenix.quarora.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.webkit.WebView;
import com.google.gson.Gson;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.vm.WXShareManagerUtil;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/** The web viewer's shareMessage: the web page's link, with its title and thumbnail, is shared to WeChat moments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebViewShareTest {
    @Test
    public void pageLinkIsSharedToMoments() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        List<BaseReq> sent = new ArrayList<>();
        IWXAPI before = WXShareManagerUtil.getInstance().api;
        WXShareManagerUtil.getInstance().api = new IWXAPI() { // WeChat, as a device would have it
            public boolean registerApp(String id) { return true; }
            public boolean isWXAppInstalled() { return true; }
            public boolean sendReq(BaseReq req) { return sent.add(req); }
        };
        FormPageActivity2 page = served.openPage("modules10b_web_handler").get();
        WebView web = SignedIn.waitFor(() -> Screens.find(page.getWindow().getDecorView(), WebView.class));
        Object injector = SignedIn.waitFor(() -> shadowOf(web).getJavascriptInterface("BridgeInjector"));
        ByteArrayOutputStream thumb = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, thumb);
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, new Gson().toJson(Map.of("handlerName", "shareMessage",
                "data", new Gson().toJson(Map.of("params", Map.of("type", "1", "url", "https://shop.example/notes/7", "title", "门店笔记", "description", "本周陈列",
                        "thumbImg", "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(thumb.toByteArray())))))));
        SendMessageToWX.Req req = (SendMessageToWX.Req) SignedIn.waitFor(() -> sent.isEmpty() ? null : sent.get(0));
        assertEquals("https://shop.example/notes/7 门店笔记 " + SendMessageToWX.Req.WXSceneTimeline,
                ((WXWebpageObject) req.message.mediaObject).webpageUrl + " " + req.message.title + " " + req.scene);
        WXShareManagerUtil.getInstance().api = before;
        served.server.stop(0);
    }
}
