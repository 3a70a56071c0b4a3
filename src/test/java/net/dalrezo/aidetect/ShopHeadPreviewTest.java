package net.dalrezo.aidetect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.display.AIMigrateImageViewPagerActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** A form's shop-head AI photo (detecttype 4, its value restored as the form restores it) tapped opens the preview; deleting it there takes it out of the control. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ShopHeadPreviewTest {
    @Test
    public void tappedPhotoOpensPreviewWithDelete() throws Exception {
        SignedIn.camera();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class); // on line, as a phone reports it
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        com.ixrenix.quarora.AINativeRegister.register();
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString("{\"type\":\"aiphoto\",\"code\":\"head\",\"title\":\"门头照\",\"source\":\"0\",\"maxNumber\":\"3\",\"detecttype\":\"4\"}").getAsJsonObject(), null));
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));
        ((com.ixrenix.quarora.form.viewmodel.AIPhotoViewModel) vm).updateValue("[{\"source\":\"h.jpg\",\"identityId\":\"h\"}]", null);
        GridView grid = Screens.find(page.getWindow().getDecorView(), GridView.class);
        shadowOf(grid).populateItems();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the cell's double-tap guard
        grid.getChildAt(0).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(AIMigrateImageViewPagerActivity.class.getName(), open.getComponent().getClassName());
        Parcel parcel = Parcel.obtain(); // the intent handed over as the system hands it: a copy of its photo list
        open.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Activity preview = Robolectric.buildActivity(AIMigrateImageViewPagerActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)); // a touch, then still: the delete button shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        View delete = preview.findViewById(com.ixrenix.apaas.aiphotolib.R.id.image_prewview_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        shadowOf(grid).populateItems();
        assertEquals(1, grid.getCount()); // only the add cell left
    }
}
