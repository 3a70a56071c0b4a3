package com.ixrenix.apaas.lbs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import androidx.fragment.app.DialogFragment;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.smartsfa.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A location control shown while the phone's location switch is off: the notice asks to switch it on, and agreeing opens the system's location settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationSettingsNoticeTest {
    @Test
    public void agreeingOpensTheLocationSettings() throws Exception {
        SignedIn.camera();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        VMService.INSTANCE.startup();
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString("{\"type\":\"location\",\"code\":\"loc\",\"title\":\"位置\"}").getAsJsonObject(), null));
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment notice = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("lbs");
        notice.requireView().findViewById(com.ixrenix.apaas.service.R.id.btn_agree).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
    }
}
