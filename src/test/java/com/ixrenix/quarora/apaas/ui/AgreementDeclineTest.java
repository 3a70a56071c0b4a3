package com.ixrenix.quarora.apaas.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixrenix.quarora.util.SPUtils;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The first start's user agreement declined: the app closes, nothing agreed is kept, no login opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.ixrenix.apaas.app.QuaroraApplication.class)
public class AgreementDeclineTest {
    @Test
    public void decliningTheAgreementClosesTheApp() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        DialogFragment agreement = SignedIn.waitFor(() -> (DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag("UserAgreement"));
        ((AlertDialog) agreement.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SignedIn.pump();
        assertTrue(welcome.isFinishing());
        assertEquals("", SPUtils.getString(welcome, "apaas_login_module", "app_user_agreement_new", ""));
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
