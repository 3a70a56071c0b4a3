package ixrenix.quarora.workreports;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.Supplier;

/** The received reports list of a served page: an unread report (未读) tapped shows as read (已读) and opens its detail page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReceivedReadTest {
    @Test
    public void tappedUnreadReportShowsRead() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules13_received").get();
        RecyclerView list = SignedIn.waitFor(() -> page.findViewById(R.id.workreport_content));
        ReceivedSearchTest.loaded(page);
        Supplier<TextView> badge = () -> list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_isread);
        assertTrue(SignedIn.waitFor(() -> "未读".contentEquals(badge.get().getText())));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(SignedIn.waitFor(() -> "已读".contentEquals(badge.get().getText())));
        Intent next = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertTrue(String.valueOf(next.getExtras()), String.valueOf(next.getExtras()).contains("workreport_detail"));
        served.server.stop(0);
    }
}
