package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.service.ImagerMerchantModule;
import com.ixrenix.apaas.widget.view.signature.AddSignatureActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The signature control from its protocol: a tap opens the pad, a stroke saved there becomes the control's value and shows in the control. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignatureControlTest {
    @Test
    public void aSavedStrokeBecomesTheValue() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        VMService.INSTANCE.startup();
        new ImagerMerchantModule().onUserLogIn("u1"); // as login installs the image loader
        ViewBean bean = ViewBean.createBean(JsonParser.parseString("{\"type\":\"signature\",\"code\":\"s1\",\"title\":\"签名\"}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));

        page.findViewById(R.id.image_sign).performClick();
        AddSignatureActivity pad = Robolectric.buildActivity(AddSignatureActivity.class, shadowOf(page).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View canvas = ((ViewGroup) pad.findViewById(R.id.touchLayout)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        for (int[] p : new int[][]{{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 120}, {MotionEvent.ACTION_UP, 120}})
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, p[0], p[1], p[1], 0));
        assertEquals(List.of("清空", "保存"), Screens.texts(pad.getWindow().getDecorView())); // the pad's clear and save buttons
        SignedIn.click(pad, "保存");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        String value = "";
        for (int i = 0; i < 100 && value.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            value = String.valueOf(((SimpleValueProtocol) vm).fetchValue(null));
        }
        assertTrue(value, value.contains(".jpg"));
        ImageView image = page.findViewById(R.id.image_sign); // now showing the signature, at a size that can be seen
        assertTrue(SignedIn.waitFor(() -> image.getDrawable() instanceof BitmapDrawable) && image.getWidth() > 1 && image.getHeight() > 1);
    }
}
