package com.ixrenix.apaas.widget.address;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RadioButton;

import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.address.AddressPickerActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The address control's map picker: its search settings (radius, POI names) confirmed in the config dialog are kept and shown when the dialog opens again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AddressSearchConfigTest {
    @Test
    public void theChosenRadiusIsKept() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        AddressPickerActivity picker = AddressTipSearchTest.openPicker(served.openPage("widgets8_address").get());
        picker.findViewById(R.id.address_config).performClick();
        Dialog config = SignedIn.waitFor(ShadowDialog::getLatestDialog);
        config.findViewById(R.id.rb_address_radius5).performClick(); // 1000 m
        config.findViewById(R.id.switch_poi).performClick();
        config.findViewById(R.id.tv_address_config_confirm).performClick();
        assertTrue(!config.isShowing());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // past the button's double-tap guard
        picker.findViewById(R.id.address_config).performClick();
        Dialog again = SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() != config ? ShadowDialog.getLatestDialog() : null);
        assertTrue(((RadioButton) again.findViewById(R.id.rb_address_radius5)).isChecked() && ((android.widget.Switch) again.findViewById(R.id.switch_poi)).isChecked());
        served.server.stop(0);
    }
}
