package com.ixrenix.quarora.apaas.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.Switch;

import com.ixrenix.apaas.engine.bizuiengine.PageRequestActionsTest;
import com.ixrenix.apaas.engine.pagecache.PageCacheManager;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.quarora.apaas.ui.activity.AdvancedSettingActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Where the tenant lets users choose, the advanced settings' page cache switch turned on makes a page keep what was typed as its draft. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageCacheSettingTest {
    @Test
    public void theSwitchMakesPagesKeepDrafts() throws Exception {
        SignedIn session = new SignedIn();
        LastLoginEntHistory ent = UserInfoDB.getLastLoginEntInfo();
        ent.setPagecachecustomizable(true); // as the login keeps the tenant settings' pagecachecustomizable
        UserInfoDB.saveLastLoginEntInfo(ent);
        AdvancedSettingActivity advanced = Robolectric.buildActivity(AdvancedSettingActivity.class).setup().get();
        Switch cache = advanced.findViewById(R.id.tv_pagecache_switch);
        cache.setChecked(true);
        Activity page = PageRequestActionsTest.opened(session, "engine12b_submit", "排队提交");
        Screens.find(page.getWindow().getDecorView(), EditText.class).getText().append("Shelf gap");
        boolean[] have = {false};
        for (int i = 0; i < 20 && !have[0]; i++) {
            PageCacheManager.INSTANCE.isHaveCache("engine12b_submit", isHave -> { have[0] = isHave; return kotlin.Unit.INSTANCE; });
            SignedIn.pump();
        }
        assertTrue(have[0]);
        session.server.stop(0);
    }
}
