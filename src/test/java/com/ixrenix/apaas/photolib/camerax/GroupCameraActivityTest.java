package com.ixrenix.apaas.photolib.camerax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.SignedIn;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A slot of the group photo control opens the group camera: the shot taken there and confirmed fills the slot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupCameraActivityTest {
    @Test
    public void aConfirmedShotFillsTheSlot() throws Exception {
        SignedIn.camera();
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("photo_check").get();
        SignedIn.waitFor(page, "正面");
        FormViewModel vm = java.util.Arrays.stream(page.getFormPage().getUiSet().getAllViewModels()).filter(v -> "gp".equals(v.getCode())).findFirst().get();

        ((View) page.findViewById(R.id.item_container).getParent()).performClick();
        Intent toCamera = shadowOf(page).getNextStartedActivity();
        GroupCameraActivity camera = Robolectric.buildActivity(GroupCameraActivity.class, toCamera).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        SignedIn.waitFor(() -> camera.findViewById(R.id.capture_btn).isShown());
        camera.findViewById(R.id.capture_btn).performClick();
        SignedIn.waitFor(() -> camera.findViewById(R.id.confirm_btn).isShown());
        camera.findViewById(R.id.confirm_btn).performClick();

        String value = SignedIn.waitFor(() -> {
            String v = String.valueOf(((SimpleValueProtocol) vm).fetchValue(null));
            return v.contains(".jpg") ? v : null;
        });
        assertTrue(value, camera.isFinishing() && value.contains("front"));
        served.server.stop(0);
    }

    /** With an order-line list that has no rows between them on the page, the shot that fills the required slot still reaches the rule validator associated with the group photo control. */
    @Test
    public void aShotReachesTheAssociatedRuleValidatorPastAnEmptyList() throws Exception {
        SignedIn.camera();
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("photo_check_rule").get();
        SignedIn.waitFor(page, "正面");
        FormViewModel gp = java.util.Arrays.stream(page.getFormPage().getUiSet().getAllViewModels()).filter(v -> "gp".equals(v.getCode())).findFirst().get();
        FormViewModel rule = java.util.Arrays.stream(page.getFormPage().getUiSet().getAllViewModels()).filter(v -> "rv_shelf".equals(v.getCode())).findFirst().get();

        ((View) page.findViewById(R.id.item_container).getParent()).performClick();
        GroupCameraActivity camera = Robolectric.buildActivity(GroupCameraActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        SignedIn.waitFor(() -> camera.findViewById(R.id.capture_btn).isShown());
        camera.findViewById(R.id.capture_btn).performClick();
        SignedIn.waitFor(() -> camera.findViewById(R.id.confirm_btn).isShown());
        camera.findViewById(R.id.confirm_btn).performClick();
        SignedIn.waitFor(() -> String.valueOf(((SimpleValueProtocol) gp).fetchValue(null)).contains(".jpg"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        GetterPropertyMixture attached = new GetterPropertyMixture(new DataPropertyBean(JsonParser.parseString("{\"ctrl\":{\"component\":\"photosattached\"}}").getAsJsonObject()));
        assertEquals("1", ((SimpleValueProtocol) rule).fetchValue(attached));
        served.server.stop(0);
    }
}
