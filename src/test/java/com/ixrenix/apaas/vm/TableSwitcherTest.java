package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixrenix.apaas.utils.DesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The table switch: the day's encrypted config turns table2 on for the listed enterprise; a manual choice wins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TableSwitcherTest {
    @Test
    public void listedEnterpriseGetsTable2UntilTheUserChooses() {
        Context ctx = RuntimeEnvironment.getApplication();
        String config = DesUtil.INSTANCE.encryptWithDefault("{\"android\":{\"table2_ent\":[\"demo-east\"]}}");
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("TABLE2_SWITCH_CONFIG_LOCAL", config)
                .putLong("TABLE2_SWITCH_CONFIG_LAST_FETCH", System.currentTimeMillis()).apply();

        TableSwitcher.INSTANCE.init(ctx, "demo-east");
        assertTrue(TableSwitcher.INSTANCE.getUseTable2());
        TableSwitcher.INSTANCE.init(ctx, "demo-west");
        assertFalse(TableSwitcher.INSTANCE.getUseTable2());

        TableSwitcher.INSTANCE.setUseTable2(true);
        TableSwitcher.INSTANCE.init(ctx, "demo-west");
        assertTrue(TableSwitcher.INSTANCE.getUseTable2());
    }
}
