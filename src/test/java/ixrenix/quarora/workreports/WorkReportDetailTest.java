package ixrenix.quarora.workreports;

import android.view.View;
import ixrenix.quarora.workreports.view.WorkReportDeatailAddView;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.engine.message.customermessage.MessageDisplayRegister;
import com.ixrenix.quarora.NativeRegister;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** A work report message (3001) opens the report's detail page: the report and its comments come from the stand-in backend, and a sent comment is stored there and shows under its writer; the supplements (补写报告) shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class WorkReportDetailTest {
    @Test
    public void messageOpensReportAndCommentIsStored() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = openFromMessage(served, "workreport_detail");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "拜访华联超市，完成陈列检查"));
        ListView comments = SignedIn.waitFor(() -> shownComments(page)); // the comments come in a request of their own
        assertTrue(Screens.texts(comments.getAdapter().getView(0, null, comments)).contains("收到，辛苦"));

        EditText comment = page.findViewById(R.id.comment_message);
        Finger.tap(comment);
        comment.setText("明天一起去");
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_WRC/L_WRC_LIST", "{\"kx_workreportcomment\":{\"workreportid\":\"WR1\"}}").toString().contains("明天一起去"));
        SignedIn.waitFor(() -> comments.getAdapter().getCount() == 2); // the list reloaded: the comment under its writer, filled on save from the session
        assertTrue(Screens.texts(comments.getAdapter().getView(1, null, comments)).containsAll(java.util.List.of("Alice Chen", "明天一起去")));
        assertTrue(SignedIn.waitFor(() -> { View sent = SignedIn.find(page.getWindow().getDecorView(), "明天一起去"); return sent != null && Screens.onScreen(sent); })); // shown under the report
        served.server.stop(0);
    }

    /** The detail page with the supplements loaded (modules10b_workreport_detail) shows the report's supplements (补写报告) that the backend keeps for it. */
    @Test
    public void detailShowsSupplements() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = openFromMessage(served, "modules10b_workreport_detail");
        View root = page.getWindow().getDecorView();
        WorkReportDeatailAddView added = SignedIn.waitFor(() -> Screens.find(root, WorkReportDeatailAddView.class));
        assertTrue(Screens.texts(added).contains("补写报告"));
        ListView rows = added.findViewById(R.id.container_listview);
        assertTrue(Screens.texts(rows.getAdapter().getView(0, null, rows)).contains("补充：好德便利改到后天"));
        served.server.stop(0);
    }

    /** The detail's pull-to-refresh reloads the comments: one the backend got meanwhile shows. */
    @Test
    public void pullShowsANewComment() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = openFromMessage(served, "workreport_detail");
        SignedIn.waitFor(() -> shownComments(page));
        served.post("/api/teapi/dy-biz/M_WRC/L_WRC_SAVE", "{\"kx_workreportcomment\":{\"workreportid\":\"WR1\",\"commentcontent\":\"下午我也去\",\"commentusername\":\"王经理\",\"commentuserphoto\":\"\"}}");
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers.getField(
                page.findViewById(R.id.swipeRefeshLayout), "mListener")).onRefresh();
        assertTrue(SignedIn.waitFor(() -> ((ListView) page.findViewById(R.id.container_listview)).getAdapter().getCount() == 2));
        served.server.stop(0);
    }

    /** The page's comment list once it holds rows, else null. */
    private static ListView shownComments(Activity page) {
        ListView list = page.findViewById(R.id.container_listview);
        return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0 ? list : null;
    }

    /** Work report message 3001 opening the report WR1 on the given detail page. */
    private static FormPageActivity2 openFromMessage(SignedIn served, String pagecode) throws Exception {
        served.loadBasicData();
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup();
        com.ixrenix.apaas.engine.bizuiengine.action.RegisterDefaultActionKt.registerDefaultAction();
        NativeRegister.register();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MessageDisplayRegister.INSTANCE.getMessageLinkClass("3001").newInstance().link(home, "3001", Map.of("pagecode", pagecode, "id", "WR1"));
        return Robolectric.buildActivity(FormPageActivity2.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }
}
