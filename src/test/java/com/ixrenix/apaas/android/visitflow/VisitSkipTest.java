package com.ixrenix.apaas.android.visitflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import com.ixrenix.apaas.android.visitflow.activity.VisitSkipActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Skipping a visit step: the reason is required, then handed back to the step's form page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VisitSkipTest {
    @Test
    public void theTypedReasonGoesBackToTheStep() {
        com.ixrenix.apaas.utils.ApplicationContext.Companion.setContext(org.robolectric.RuntimeEnvironment.getApplication());
        VisitSkipActivity skip = Robolectric.buildActivity(VisitSkipActivity.class).setup().get();
        skip.findViewById(com.ixrenix.apaas.widget.R.id.nav_right_btn).performClick();
        assertFalse(skip.isFinishing());

        ((EditText) skip.findViewById(R.id.tv_skip_reason)).setText("门店关门");
        skip.onClickRightButton(skip.findViewById(com.ixrenix.apaas.widget.R.id.nav_right_btn));
        assertTrue(skip.isFinishing());
        assertEquals("门店关门", shadowOf(skip).getResultIntent().getStringExtra(VisitSkipActivity.Companion.getReasonKey()));
    }
}
