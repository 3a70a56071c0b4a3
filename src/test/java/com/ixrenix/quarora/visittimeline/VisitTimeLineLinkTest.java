package com.ixrenix.quarora.visittimeline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.visittimeline.bridge.BridgeInnerInjector;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** The visit time line H5 page's linkToNextPage: a visited customer tapped on the page opens the customer's served detail page with the params the page gives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VisitTimeLineLinkTest {
    @Test
    public void pageLinksToCustomerDetail() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        VisitTimeLineRegister.INSTANCE.register();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NativeActivityEntry.INSTANCE.start(host, "native:visittimeline", new Bundle());
        VisitTimeLineActivity line = Robolectric.buildActivity(VisitTimeLineActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        ShadowWebView web = shadowOf((android.webkit.WebView) line.webView.getChildAt(0));
        ((BridgeInnerInjector) web.getJavascriptInterface("BridgeInjector"))
                .postMessage("{\"handlerName\":\"linkToNextPage\",\"data\":{\"pageCode\":\"customer_detail\",\"params\":{\"customerid\":\"900002\"}}}");
        FormPageActivity2 detail = Robolectric.buildActivity(FormPageActivity2.class, shadowOf(line).getNextStartedActivity()).setup().get();
        assertTrue(SignedIn.texts(detail).toString(), SignedIn.waitFor(detail, "Hill Market"));
        served.server.stop(0);
    }
}
