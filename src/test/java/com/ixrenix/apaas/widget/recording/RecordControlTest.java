package com.ixrenix.apaas.widget.recording;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The audio recorder of a served page: a recording started and finished there is listed in the control. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecordControlTest {
    @Test
    public void aRecordingIsListed() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PathConstant.init(RuntimeEnvironment.getApplication());
        FormPageActivity2 page = served.openPage("widgets2").get();
        SignedIn.waitFor(page, "Voice memo");
        page.findViewById(R.id.record_start_layout).performClick();
        SignedIn.waitFor(page, "00:02");
        page.findViewById(R.id.startRecord_done).performClick();
        RecyclerView list = page.findViewById(R.id.record_content);
        assertTrue(SignedIn.waitFor(() -> list.getAdapter().getItemCount() == 1));
        served.server.stop(0);
    }
}
