package com.ixrenix.quarora.aiphoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ixrenix.smartsfa.SignedIn;

import net.dalrezo.aidetect.ui.camera.MixCameraXActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The AI splice photo control (registered by AINativeRegister) on a device with a motion sensor: its add cell opens the AI SDK's mix camera. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class AISplicePhotoControlTest {
    @Test
    public void addCellOpensTheMixCamera() throws Exception {
        var page = SignedIn.aiControl("http://127.0.0.1:9", "{\"type\":\"aisplicephoto\",\"code\":\"shelf\",\"title\":\"货架照\",\"skudetect\":\"1\"}");
        assertEquals(MixCameraXActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
