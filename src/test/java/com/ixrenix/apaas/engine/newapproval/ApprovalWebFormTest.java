package com.ixrenix.apaas.engine.newapproval;

import static org.junit.Assert.assertTrue;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import com.ixrenix.apaas.engine.persistence.EnginePersistence;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll;
import com.ixrenix.smart.widget.spu.SPUNativeRegister;
import com.ixrenix.smart.widget.spu.activity.SProductFormActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An application whose form is an H5 module page (form type 2, workflow-attachment-webform.json PI1202), tapped in the second module's list, opens the module "app-flow" (visits-webform-module.json) with the flow's ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApprovalWebFormTest {
    @Test
    public void aWebFormApplicationOpensItsModulePage() throws Exception {
        SPUNativeRegister.register(); // init() does
        SignedIn session = new SignedIn();
        try {
            new com.ixrenix.apaas.engine.core.persistence.PersModule().onUserLogIn(UserInfo.Companion.getUserUniqueID());
            EnginePersistence.register(SpuCoreControll.INSTANCE.initModuleProtocolManager(UserInfo.Companion.getUserUniqueID())); // the modules join the base data
            boolean[] loaded = {false};
            EnginePersistence.initBasicData(new com.ixrenix.apaas.engine.persistence.InitDataCallback() {
                public void progressReport(float progress, String msg) { }
                public void progressReportFinished(Exception e) { loaded[0] = true; }
            });
            waitFor(() -> loaded[0] ? true : null);
            Activity mine = Robolectric.buildActivity(new NewApprovalService().getEnter()).setup().get();
            SignedIn.waitFor(mine, "报销申请");
            ((android.widget.EditText) mine.findViewById(R.id.formview_searchbar_edt)).setText("门店费用"); // the list searched, as the user finds it
            mine.findViewById(R.id.btn_content_search).performClick();
            assertTrue(SignedIn.texts(mine).toString(), SignedIn.waitFor(mine, "门店费用申请 - Alice Chen"));
            SignedIn.click(mine, "门店费用申请 - Alice Chen");
            Activity form = Robolectric.buildActivity(SProductFormActivity.class, waitFor(() -> shadowOf(mine).getNextStartedActivity())).setup().get();
            WebView web = waitFor(() -> Screens.find(form.getWindow().getDecorView(), WebView.class));
            String url = waitFor(() -> shadowOf(web).getLastLoadedUrl());
            assertTrue(url, url.startsWith(session.base + "/app-flow/v1.0/index.html#/flow?") && url.contains("formcode=storefee&businesskey=SF1202&mode=flow&af_processinstanceid=PI1202&af_taskid=TK1202"));
        } finally {
            session.server.stop(0);
        }
    }
}
