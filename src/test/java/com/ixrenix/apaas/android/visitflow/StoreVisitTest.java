package com.ixrenix.apaas.android.visitflow;

import static org.junit.Assert.assertEquals;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ixrenix.apaas.android.visitflow.activity.VisitFormPageActivity;
import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel;
import com.ixrenix.apaas.android.visitflow.spu.VisitStepFormActivity;
import com.ixrenix.apaas.engine.core.persistence.PersModule;
import com.ixrenix.apaas.engine.persistence.EnginePersistence;
import com.ixrenix.apaas.engine.persistence.InitDataCallback;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/** A store visit: started from a store (VisitWork.startVisit), its steps come from the visit service, the step screen opens the first step's form, which is submitted and its record is on the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreVisitTest {
    @Test
    public void startVisitAndSubmitTheFirstStep() throws Exception {
        SignedIn session = signedInForVisits();

        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        VisitQuick.Companion.startVisit(store, Map.of("id", "C1", "customertype", "905324680615956480", "storename", "Store One"), null);
        VisitWorkStepModel[] steps = waitFor(() -> VisitWorkNavigation.INSTANCE.getVisitWorkStepModels());
        assertEquals("Shelf check", steps[1].getStepName());
        // the step screen opens and turns to the first step's form
        VisitStepFormActivity stepScreen = Robolectric.buildActivity(VisitStepFormActivity.class, waitFor(() -> shadowOf(store).getNextStartedActivity())).setup().get();
        Intent first = waitFor(() -> shadowOf(stepScreen).getNextStartedActivity());
        VisitFormPageActivity form = Robolectric.buildActivity(VisitFormPageActivity.class, first).setup().get();
        EditText remark = waitFor(() -> edit(form.findViewById(R.id.paasform)));
        remark.setText("shelves full");
        form.findViewById(R.id.button_submit).performClick();
        waitFor(() -> session.post("/api/customervisit/v1.0/visitworkexecute/getVisitWorkStatus",
                "{\"workid\":\"W9001\",\"customerid\":\"C1\"}").toString().contains("\"stepid\":\"S901\"") ? true : null);
        session.server.stop(0);
    }

    /** Alice signed in, the visit module's definitions and the base data downloaded, the visit flow registered; the visit service's address and the last visit's steps left by an earlier test dropped. */
    static SignedIn signedInForVisits() throws Exception {
        SignedIn session = new SignedIn();
        SpuCoreControll.INSTANCE.clearUrl();
        VisitWorkNavigation.INSTANCE.disposeSteps();
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup();
        new PersModule().onUserLogIn(UserInfo.Companion.getUserUniqueID());
        EnginePersistence.register(SpuCoreControll.INSTANCE.initModuleProtocolManager(UserInfo.Companion.getUserUniqueID()));
        boolean[] loaded = {false};
        EnginePersistence.initBasicData(new InitDataCallback() {
            public void progressReport(float progress, String msg) { }
            public void progressReportFinished(Exception e) { loaded[0] = true; }
        });
        waitFor(() -> loaded[0]);
        VisitflowRegister.INSTANCE.register();
        return session;
    }

    static EditText edit(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((android.view.ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }
}
