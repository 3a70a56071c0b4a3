package com.ixrenix.apaas.widget.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.recording.adapter.RecordViewAdapter;
import com.ixrenix.apaas.widget.view.recording.util.MediaPlayerUtil;
import com.ixrenix.smartsfa.SignedIn;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A recording listed in the audio recorder of a served page: played from its row (paused, resumed, stopped), and deleted (confirmed) from the list and the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecordListTest {
    @Test
    public void aRecordingPlaysFromItsRow() throws Exception {
        SignedIn served = new SignedIn();
        RecyclerView list = recorded(served);
        String path = ((RecordViewAdapter) list.getAdapter()).getItem(0).getFilePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        shown(row.findViewById(R.id.play)).performClick();
        MediaPlayer player = MediaPlayerUtil.getmMediaPlayer();
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        shown(row.findViewById(R.id.pause)).performClick();
        assertFalse(player.isPlaying());
        shown(row.findViewById(R.id.start)).performClick(); // resumed
        assertTrue(player.isPlaying());
        shown(row.findViewById(R.id.item_reset)).performClick(); // stopped, back to its start
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, row.findViewById(R.id.play).getVisibility());
        MediaPlayerUtil.release();
        served.server.stop(0);
    }

    @Test
    public void aDeletedRecordingLeavesTheList() throws Exception {
        SignedIn served = new SignedIn();
        RecyclerView list = recorded(served);
        String path = ((RecordViewAdapter) list.getAdapter()).getItem(0).getFilePath();
        shown(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_delete)).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick(); // "您确认要删除该录音吗？"
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(new File(path).exists());
        served.server.stop(0);
    }

    /** The control as a user finds it: shown, with an image of some size. */
    private static View shown(View v) {
        assertTrue(v.isShown() && ((android.widget.ImageView) v).getDrawable().getIntrinsicWidth() > 0);
        return v;
    }

    /** The served page's recorder with one recording made there (开始录音, then its done mark), its list laid out. */
    private static RecyclerView recorded(SignedIn served) throws Exception {
        assertNull(served.loadBasicData()); // the page's index comes with the basic data
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PathConstant.init(RuntimeEnvironment.getApplication());
        FormPageActivity2 page = served.openPage("widgets2").get();
        SignedIn.waitFor(page, "Voice memo");
        SignedIn.click(page, "开始录音");
        SignedIn.waitFor(page, "00:02");
        SignedIn.click(page, "暂停"); // paused, then resumed: each shown in its turn
        SignedIn.click(page, "继续录音");
        assertTrue(SignedIn.find(page.getWindow().getDecorView(), "暂停") != null);
        shown(page.findViewById(R.id.startRecord_done)).performClick();
        RecyclerView list = page.findViewById(R.id.record_content);
        SignedIn.waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        assertTrue(new File(((RecordViewAdapter) list.getAdapter()).getItem(0).getFilePath()).exists());
        return list;
    }
}
