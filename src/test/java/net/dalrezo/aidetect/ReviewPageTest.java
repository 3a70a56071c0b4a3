package net.dalrezo.aidetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.dalrezo.aidetect.ui.ReviewActivity;

import com.ixrenix.smartsfa.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** A detection's review: the SDK opens the bundled review page and hands it the merged result with the watermark once the page has loaded. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ReviewPageTest {
    @Test
    public void reviewPageGetsTheMergedResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XwAiSdk.getInstance().init(new Config.Builder(app).account("alice").accessKey("AK").url("http://127.0.0.1:9").isUseUpdateJs(true).build());
        Activity photo = Robolectric.buildActivity(Activity.class).setup().get();
        XwAiSdk.getInstance().reviewDetectResult(photo, "2026-12-17 Harbor Foods", "{\"mergeSkuData\":{\"status\":1,\"data\":{\"skus\":[{\"name\":\"Cola 330ml\",\"count\":6}]}}}");
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, shadowOf(photo).getNextStartedActivity()).setup().get();
        WebView web = Screens.find(review.getWindow().getDecorView(), WebView.class);
        ShadowWebView page = shadowOf(web);
        assertEquals("file:///android_asset/review/sfa.html", page.getLastLoadedUrl());
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().startsWith("javascript:loadAppData({\"skus\":[{\"name\":\"Cola 330ml\",\"count\":6}],\"waterTmep\":\"2026-12-17 Harbor Foods\"})"));
    }

    /** A review torn down without finish, as on a rotation: its page goes with it. */
    @Test
    public void reviewDestroyedWithoutFinishReleasesThePage() {
        ActivityController<ReviewActivity> review = Robolectric.buildActivity(ReviewActivity.class).setup();
        WebView web = Screens.find(review.get().getWindow().getDecorView(), WebView.class);
        review.destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }
}
