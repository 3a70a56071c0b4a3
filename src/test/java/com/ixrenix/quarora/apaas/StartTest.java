package com.ixrenix.quarora.apaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.quarora.apaas.ui.WelcomeActivity;
import com.ixrenix.smartsfa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** First start from the launcher: the user agreement, then the trial notice of configs.xml (rc_mark). */
@RunWith(RobolectricTestRunner.class)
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
}
