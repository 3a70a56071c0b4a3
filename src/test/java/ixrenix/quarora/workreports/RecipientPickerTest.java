package ixrenix.quarora.workreports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import ixrenix.quarora.workreports.model.RecipientConvertModel;
import ixrenix.quarora.workreports.model.RecipientListModel;
import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.activity.RecipientActivity;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

/** The work report's recipient picker: everyone in the contact list is selected and handed back on OK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecipientPickerTest {
    private static RecipientBean bean(String type, String id, String organ, String parent, String name) {
        RecipientBean b = new RecipientBean();
        b.setType(type); b.setUserid(id); b.setOrganId(organ); b.setParentOrganId(parent); b.setName(name); b.setPinyin(id);
        return b;
    }

    @Test
    @Ignore("NavigationActivity's navigation_bar layout names LeftItem, which is not a View (widgets part)")
    public void selectedContactsAreHandedBack() {
        Application app = RuntimeEnvironment.getApplication();
        List<RecipientBean> beans = List.of(bean("0", null, "O1", "", "总部"),
                bean("1", "li", "O1", "O1", "李雷"), bean("1", "han", "O1", "O1", "韩梅梅"));
        RecipientListModel model = RecipientConvertModel.getRootNodeAndNodeList(new ArrayList<>(beans));
        List<List<Node<RecipientBean>>> handedBack = new ArrayList<>();
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ActivityInnerService.startInnerActivity(host, model.getPersonNodelist(), null, model.getRootNode(), handedBack::add, "t", "T1001");

        RecipientActivity activity = Robolectric.buildActivity(RecipientActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(ixrenix.quarora.workreports.R.id.selected_all).performClick();
        activity.findViewById(ixrenix.quarora.workreports.R.id.tv_ok).performClick();

        assertEquals(2, handedBack.get(0).size());
    }
}
