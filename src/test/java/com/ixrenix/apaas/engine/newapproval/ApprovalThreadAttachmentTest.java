package com.ixrenix.apaas.engine.newapproval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.ixrenix.apaas.engine.newapproval.ui.comm.ApprovalCommActivity;
import com.ixrenix.apaas.engine.newapproval.ui.detail.DetailActivity;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.smartsfa.SignedIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The second module's comment thread lists a file that a member attached (workflow-attachment-webform.json, task PI1201) with its size; tapped, it is downloaded from object storage into the attachment folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApprovalThreadAttachmentTest {
    @Test
    public void anAttachmentInTheThreadIsDownloaded() throws Exception {
        SignedIn session = SignedIn.withBasicData();
        try {
            File sent = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pr12_schedule.pdf");
            Files.write(sent.toPath(), "schedule".getBytes());
            OSSStorageService.Companion.uploadFile("", "1765933200000", sent.getPath()); // as the member's client stored it
            new NewApprovalService().naviToDetail(RuntimeEnvironment.getApplication(), java.util.Map.of("newversion", "1", "af_processinstanceid", "PI1201",
                    "af_taskid", "TK1201", "af_taskkey", "hrapprove", "af_processdefineid", "leave:1:1"));
            Activity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            assertTrue(texts(detail).toString(), waitFor(detail, "年会请假 1 天"));
            detail.findViewById(R.id.btn_comm).performClick();
            Activity thread = Robolectric.buildActivity(ApprovalCommActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
            assertTrue(texts(thread).toString(), waitFor(thread, "pr12_schedule.pdf") && texts(thread).contains("1.5K"));
            SignedIn.click(thread, "pr12_schedule.pdf");
            File got = new File(PathConstant.ATTACHMENT, "pr12_schedule.pdf");
            waitFor(() -> got.length() > 0 ? true : null);
            assertEquals("schedule", new String(Files.readAllBytes(got.toPath())));
        } finally {
            session.server.stop(0);
        }
    }
}
