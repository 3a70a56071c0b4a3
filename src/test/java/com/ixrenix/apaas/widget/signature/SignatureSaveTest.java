package com.ixrenix.apaas.widget.signature;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.signature.AddSignatureActivity;
import com.ixrenix.apaas.widget.view.signature.FormSignatureView;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The signature control of a served page (widgets13_receipt): the signature drawn on the pad is sent to object storage on save and saved with the record; the pad's back mark leaves it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignatureSaveTest {
    @Test
    public void aSignatureIsUploadedAndSaved() throws Exception {
        SignedIn served = new SignedIn();
        assertNull(served.loadBasicData());
        FormPageActivity2 page = served.openPage("widgets13_receipt").get();
        ((View) SignedIn.waitFor(() -> (View) page.findViewById(R.id.image_sign))).performClick();
        AddSignatureActivity pad = Robolectric.buildActivity(AddSignatureActivity.class, shadowOf(page).getNextStartedActivity()).setup().visible().get();
        SignedIn.pump();
        View canvas = ((ViewGroup) pad.findViewById(R.id.touchLayout)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        for (int[] p : new int[][]{{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 120}, {MotionEvent.ACTION_UP, 120}})
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, p[0], p[1], p[1], 0));
        pad.findViewById(R.id.saveCanvas).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        SignedIn.waitFor(() -> pad.isFinishing() ? true : null); // the pad's file written and handed back
        View control = page.findViewById(R.id.image_sign);
        while (!(control instanceof FormSignatureView)) control = (View) control.getParent();
        FormSignatureView signatureControl = (FormSignatureView) control;
        SignedIn.waitFor(() -> signatureControl.getData().getValue()); // the control's copy of the pad's file made (off the main thread) before a user can save

        SignedIn.click(page, "Save");
        String saved = SignedIn.waitFor(() -> {
            var rows = served.post("/api/teapi/dy-biz/M_W13_RECEIPT/L_W13_RECEIPT_LIST", "{\"kx_w13receipt\":{}}").getAsJsonObject("resp_data").getAsJsonArray("kx_w13receipt");
            return rows.isEmpty() ? null : rows.get(0).getAsJsonObject().get("signature").getAsString();
        });
        JsonObject signature = JsonParser.parseString(saved).getAsJsonArray().get(0).getAsJsonObject();
        assertTrue(saved, OSSStorageService.Companion.checkFileIsExist("storage", signature.get("datetime").getAsString(), signature.get("source").getAsString()));
        served.server.stop(0);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theBackMarkLeavesThePad() throws Exception {
        SignedIn served = SignedIn.withBasicData();
        FormPageActivity2 page = served.openPage("widgets13_receipt").get();
        Finger.tap(SignedIn.waitFor(() -> (View) page.findViewById(R.id.image_sign)));
        AddSignatureActivity pad = Robolectric.buildActivity(AddSignatureActivity.class, shadowOf(page).getNextStartedActivity()).setup().visible().get();
        SignedIn.pump();
        Finger.tap(pad.findViewById(R.id.ib_sign_back));
        assertTrue(pad.isFinishing());
        served.server.stop(0);
    }

    /** The phone's back key on a drawn pad asks to save the signature (保存) and keeps the pad open. */
    @Test
    public void theBackKeyOnADrawnPadAsksToSave() throws Exception {
        SignedIn served = SignedIn.withBasicData();
        FormPageActivity2 page = served.openPage("widgets13_receipt").get();
        ((View) SignedIn.waitFor(() -> (View) page.findViewById(R.id.image_sign))).performClick();
        AddSignatureActivity pad = Robolectric.buildActivity(AddSignatureActivity.class, shadowOf(page).getNextStartedActivity()).setup().visible().get();
        SignedIn.pump();
        View canvas = ((ViewGroup) pad.findViewById(R.id.touchLayout)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        for (int[] p : new int[][]{{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_UP, 60}})
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, p[0], p[1], p[1], 0));
        pad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(pad.isFinishing());
        served.server.stop(0);
    }
}
