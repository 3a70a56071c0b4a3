package ixrenix.quarora.workreports;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.engine.message.customermessage.MessageDisplayRegister;
import com.ixrenix.quarora.NativeRegister;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import ixrenix.quarora.workreports.view.WorkReportDeatailAddView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** A work report's detail page (modules10b_workreport_detail) shows the report's supplements (补写报告) that the backend keeps for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkReportSupplementTest {
    @Test
    public void detailShowsSupplements() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup();
        com.ixrenix.apaas.engine.bizuiengine.action.RegisterDefaultActionKt.registerDefaultAction();
        NativeRegister.register();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MessageDisplayRegister.INSTANCE.getMessageLinkClass("3001").newInstance().link(home, "3001", Map.of("pagecode", "modules10b_workreport_detail", "id", "WR1"));
        FormPageActivity2 page = Robolectric.buildActivity(FormPageActivity2.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View root = page.getWindow().getDecorView();
        WorkReportDeatailAddView added = SignedIn.waitFor(() -> Screens.find(root, WorkReportDeatailAddView.class));
        assertTrue(Screens.texts(added).contains("补写报告"));
        ListView rows = added.findViewById(R.id.container_listview);
        assertTrue(Screens.texts(rows.getAdapter().getView(0, null, rows)).contains("补充：好德便利改到后天"));
        served.server.stop(0);
    }
}
