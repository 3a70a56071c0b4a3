package com.ixrenix.quarora.apaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.android.login.entlogin.EnterpriseLoginActivity;
import com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity;
import com.ixrenix.quarora.apaas.ui.WelcomeActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.StartApp;
import com.ixrenix.smartsfa.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** First start from the launcher: the user agreement, then the trial notice of configs.xml (rc_mark). Native graphics
 *  for the whole class (the login screen's Compose vectors draw only there): sandboxes of both modes in one JVM crash it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void firstStartShowsAgreementThenTrialNotice() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        DialogFragment agreement = null;
        for (int i = 0; i < 200 && agreement == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            agreement = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UserAgreement");
            if (agreement == null) Thread.sleep(25);
        }
        assertNotNull("user agreement shown", agreement);
        AlertDialog dialog = (AlertDialog) agreement.getDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.start_agreement_content), message.getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog trial = ShadowDialog.getLatestDialog();
        assertTrue("trial notice shown", trial instanceof MaterialDialog && trial.isShowing());
        assertTrue(((MaterialDialog) trial).getContentView().getText().toString().contains("3"));
    }

    /** The start command's walk: agreement, trial notice, demo-east, alice's password, base data, then home and its first page. */
    @Test
    public void firstStartLogsInToHome() throws Exception {
        HttpServer server = StartApp.startBackend();
        try {
            Intent launch = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
            Activity home = StartApp.walk(launch, 6);
            assertTrue(home instanceof ViewPagerIndicatorActivity);
            assertTrue(Screens.texts(home.getWindow().getDecorView()).contains("Harbor Foods")); // its first page's list, from the backend
        } finally {
            server.stop(0);
        }
    }

    /** An enterprise name that the config proxy doesn't know keeps the enterprise screen, with the error shown. */
    @Test
    public void unknownEnterpriseIsRefused() throws Exception {
        HttpServer server = StartApp.startBackend();
        try {
            EnterpriseLoginActivity activity = Robolectric.buildActivity(EnterpriseLoginActivity.class).setup().get();
            ((EditText) activity.findViewById(com.ixrenix.apaas.android.quarora_app_login.R.id.ent_name_edit)).setText("nowhere");
            activity.findViewById(com.ixrenix.apaas.android.quarora_app_login.R.id.ent_login_btn).performClick();
            for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertNotNull(ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }
}
