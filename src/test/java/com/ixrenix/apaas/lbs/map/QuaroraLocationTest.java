package com.ixrenix.apaas.lbs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.view.address.AddressPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The address control's location screen shows the chosen place and switches to the address picker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QuaroraLocationTest {
    @Test
    public void showsThePlaceAndOpensThePicker() {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        LocationValue place = new LocationValue(31.2304, 121.4737, "Shanghai Huangpu");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuaroraLocationActivity.class).putExtra("locationValue", place);
        QuaroraLocationActivity screen = Robolectric.buildActivity(QuaroraLocationActivity.class, intent).setup().get();
        assertEquals("Shanghai Huangpu", ((TextView) screen.findViewById(com.ixrenix.apaas.widget.R.id.address_middle_position_now)).getText().toString());
        screen.findViewById(com.ixrenix.apaas.widget.R.id.layout_exchange).performClick();
        assertEquals(AddressPickerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
