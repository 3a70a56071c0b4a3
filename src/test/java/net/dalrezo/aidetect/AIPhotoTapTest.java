package net.dalrezo.aidetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.display.AIMigrateImageViewPagerActivity;
import com.ixrenix.quarora.form.viewmodel.AIPhotoViewModel;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import java.time.Duration;
import net.dalrezo.aidetect.ui.ReviewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** A photo of the AI photo control, its value restored as the form restores it, tapped on line. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class AIPhotoTapTest {
    GridView grid;

    /** The control (its detection settings) on a page holding the photo value, the AI server at url; the photo tapped; the page. */
    NavigationActivity tap(String url, String settings, String value) throws Exception {
        SignedIn.camera();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class); // on line, as a phone reports it
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        XwAiSdk.getInstance().init(new Config.Builder(app).account("alice").accessKey("AK-alice").url(url)
                .isUseUpdateJs(true).isUseOfflineQueue(false).imgPath(app.getCacheDir().getPath()).build());
        com.ixrenix.quarora.AINativeRegister.register();
        AIPhotoViewModel vm = (AIPhotoViewModel) ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString(
                "{\"type\":\"aiphoto\",\"code\":\"p\",\"title\":\"照片\",\"source\":\"0\",\"maxnumber\":\"3\"," + settings + "}").getAsJsonObject(), null));
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));
        vm.updateValue(value, null);
        grid = Screens.find(page.getWindow().getDecorView(), GridView.class);
        shadowOf(grid).populateItems();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the cell's double-tap guard
        grid.getChildAt(0).performClick();
        return page;
    }

    /** A shop-head photo (detecttype 4) not yet detected opens the preview; deleting it there (its 删除 tapped as a finger does) takes it out of the control. */
    @Test
    public void shopHeadPhotoOpensPreviewWithDelete() throws Exception {
        Intent open = shadowOf(tap("http://127.0.0.1:9", "\"detecttype\":\"4\"", "[{\"source\":\"h.jpg\",\"identityId\":\"h\"}]")).getNextStartedActivity();
        assertEquals(AIMigrateImageViewPagerActivity.class.getName(), open.getComponent().getClassName());
        Parcel parcel = Parcel.obtain(); // the intent handed over as the system hands it: a copy of its photo list
        open.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Activity preview = Robolectric.buildActivity(AIMigrateImageViewPagerActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)); // a touch, then still: the delete button shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        View delete = preview.findViewById(com.ixrenix.apaas.aiphotolib.R.id.image_prewview_delete);
        Finger.tap(delete); // 删除, at the preview's top
        assertTrue(preview.isFinishing()); // its only photo gone
        shadowOf(grid).populateItems();
        assertEquals(1, grid.getCount()); // only the add cell left
    }

    /** A shelf photo with its detection result: the price-tag lookup fails (no AI server), and the result opens in the review page. */
    @Test
    public void detectedPhotoOpensItsReview() throws Exception {
        NavigationActivity page = tap("http://127.0.0.1:9", "\"detecttype\":\"1\"", "[{\"source\":\"s.jpg\",\"identityId\":\"s\",\"detectResult\":\"{\\\"taskId\\\":\\\"T-7\\\"}\"}]");
        Intent open = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(ReviewActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("result"), open.getStringExtra("result").contains("T-7"));
    }

    /** Detection not blocking: a shelf photo uploaded but not yet detected opens the review page with its object-storage address as the result. */
    @Test
    public void undetectedPhotoOpensReviewWithItsAddress() throws Exception {
        SignedIn s = new SignedIn();
        s.loadBasicData();
        NavigationActivity page = tap(s.base, "\"detecttype\":\"1\",\"nonblockingtips\":\"1\"", "[{\"source\":\"u.jpg\",\"identityId\":\"u\",\"datetime\":\"1765000000000\"}]");
        Intent open = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(ReviewActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("result"), new org.json.JSONObject(open.getStringExtra("result")).getString("originUrl").endsWith("/T1001/u.jpg"));
        s.server.stop(0);
    }

    /** Detection blocking: a shelf photo not yet detected asks the AI server for its result; the server's refusal (tenant expired) shows in an error dialog. */
    @Test
    public void undetectedPhotoShowsTheServersRefusal() throws Exception {
        SignedIn s = new SignedIn();
        s.loadBasicData();
        tap(s.base, "\"detecttype\":\"1\"", "[{\"source\":\"b.jpg\",\"identityId\":\"b\",\"datetime\":\"1765000000000\"}]");
        MaterialDialog error = SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog d && d.isShowing()
                && "错误".contentEquals(d.getTitleView().getText()) ? d : null);
        assertEquals("请求异常", error.getContentView().getText().toString());
        s.server.stop(0);
    }

    /** The page opens its own detail (htmlopentype 1): a detected photo tapped hands its result to the page's jumpdetail handler. */
    @Test
    public void detectedPhotoGoesToThePagesDetail() throws Exception {
        SignedIn s = SignedIn.withBasicData();
        SignedIn.camera();
        com.ixrenix.quarora.AINativeRegister.register();
        Activity page = s.openPage("ai10b_photo_detail").get();
        grid = SignedIn.waitFor(() -> { GridView g = Screens.find(page.getWindow().getDecorView(), GridView.class); shadowOf(g).populateItems(); return g.getCount() == 2 ? g : null; });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the cell's double-tap guard
        assertTrue(!SignedIn.texts(page).toString().contains("T-7"));
        grid.getChildAt(0).performClick();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "T-7"));
        s.server.stop(0);
    }
}
