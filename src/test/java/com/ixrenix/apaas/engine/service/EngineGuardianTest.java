package com.ixrenix.apaas.engine.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.ixrenix.apaas.engine.IEngineTaskServiceAIDL;
import com.ixrenix.apaas.engine.service.sdb.EngineServiceLifeRecord;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/** The engine task service, started, records the user's service start and binds its guardian; the guardian binds back and, when the engine service dies, records a crash. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineGuardianTest {
    @Test
    public void guardianRecordsTheEngineServiceLife() throws Exception {
        SignedIn session = new SignedIn();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<EngineTaskService> engine = Robolectric.buildService(EngineTaskService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EngineTaskService.class), engine.get().onBind(null));
        engine.startCommand(0, 1);
        Intent bound = shadowOf(app).getAllStartedServices().stream().filter(i -> EngineGuardianService.class.getName().equals(i.getComponent().getClassName())).findFirst().get();
        Robolectric.buildService(EngineGuardianService.class, bound).create();
        String me = IEngineTaskServiceAIDL.Stub.asInterface(engine.get().onBind(null)).getUserMbcode();
        SignedIn.pump();
        List<ServiceConnection> connections = shadowOf(app).getBoundServiceConnections();
        connections.get(connections.size() - 1).onServiceDisconnected(new ComponentName(app, EngineTaskService.class)); // the engine's process died
        assertTrue(states(me), states(me).contains("1001 ") && states(me).endsWith("0002 "));
        session.server.stop(0);
    }

    private static String states(String mbcode) {
        StringBuilder s = new StringBuilder();
        for (EngineServiceLifeRecord r : EngineTaskManager.INSTANCE.getServiceLifecycleRecord(mbcode)) s.append(r.getState()).append(' ');
        return s.toString();
    }
}
