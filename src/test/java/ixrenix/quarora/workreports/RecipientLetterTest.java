package ixrenix.quarora.workreports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.form.RecipientPickTest;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import ixrenix.quarora.workreports.recipient.activity.RecipientActivity;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;
import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.NodePinyinComparator;

/** The recipient picker's letter bar: touching W scrolls the contact list to its first W person, and a held letter (A too) is drawn highlighted (page modules13b_letters). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecipientLetterTest {
    @Test
    public void touchedLetterScrollsToItsFirstPerson() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules13b_letters").get();
        RecipientActivity pick = RecipientPickTest.openPick(page);
        SignedIn.waitFor(pick, "安娜");
        View bar = pick.findViewById(R.id.alpha);
        ListView list = pick.findViewById(R.id.contacts_listview);
        float y = bar.getHeight() / 27 * 22.5f; // the middle of slot 22 of A–Z and #: W
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
        SignedIn.pump();
        Node<RecipientBean> first = (Node<RecipientBean>) list.getItemAtPosition(list.getFirstVisiblePosition());
        assertEquals("王芳", first.getData().getName());
        served.server.stop(0);
    }

    @Test
    public void heldLetterAIsHighlighted() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        RecipientActivity pick = RecipientPickTest.openPick(served.openPage("modules13b_letters").get());
        SignedIn.waitFor(pick, "安娜");
        View bar = pick.findViewById(R.id.alpha);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() / 54f, 0)); // held on A, the first slot
        Map<String, Integer> colours = new HashMap<>();
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override public void drawText(String text, float x, float y, Paint paint) { colours.put(text, paint.getColor()); }
        });
        assertEquals(Color.parseColor("#3399ff"), (int) colours.get("A"));
        assertEquals(Color.parseColor("#DEDEDE"), (int) colours.get("B"));
        served.server.stop(0);
    }

    /** A lifted finger leaves the letter shown for half a second, without holding the screen meanwhile. */
    @Test
    public void liftedLetterHidesHalfASecondLater() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        RecipientActivity pick = RecipientPickTest.openPick(served.openPage("modules13b_letters").get());
        SignedIn.waitFor(pick, "安娜");
        View bar = pick.findViewById(R.id.alpha);
        View letter = pick.findViewById(ixrenix.quarora.workreports.R.id.fast_position);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() / 54f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, bar.getHeight() / 54f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, letter.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, letter.getVisibility());
        served.server.stop(0);
    }

    /** Names filed under # (no pinyin letter) come after the lettered ones, in pinyin order among themselves. */
    @Test
    public void hashNamesKeepPinyinOrder() {
        List<Node<RecipientBean>> nodes = new ArrayList<>();
        for (String pinyin : new String[] {"1a", "2b", "wang"}) {
            RecipientBean bean = new RecipientBean();
            bean.setPinyin(pinyin);
            nodes.add(new Node<>(bean));
        }
        Collections.sort(nodes, new NodePinyinComparator());
        List<String> order = new ArrayList<>();
        nodes.forEach(node -> order.add(node.getData().getPinyin()));
        assertEquals("[wang, 1a, 2b]", order.toString());
    }
}
