package com.ixrenix.apaas.widget.rulevalidator;

import static org.junit.Assert.assertEquals;

import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.view.rulevalidator.CalcResult;
import com.ixrenix.apaas.widget.view.rulevalidator.RuleValidatorFile;
import com.ixrenix.apaas.widget.view.rulevalidator.RuleValidatorManager;
import com.ixrenix.apaas.widget.view.rulevalidator.TaskStatus;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

/** The rule validator's analysis as its view model starts it: the shelf photo uploaded to object storage, submitted to the display-officer service and its result polled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RuleValidatorUploadTest {
    @Test
    public void photoUploadedSubmittedAndResultPolled() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        SignedIn.camera();
        Files.write(new File(PathConstant.IMAGEPATH, "shelf_1.jpg").toPath(), new byte[]{1, 2, 3});
        CalcResult[] got = {null};
        RuleValidatorManager manager = new RuleValidatorManager();
        manager.setRefreshListener(new RuleValidatorManager.RuleValidatorRefreshListener() {
            @Override public void complete(CalcResult result, String calcTaskId) { got[0] = result; }
            @Override public void onCurrentTip(TaskStatus status, int result, String msg) { }
        });
        HashMap<String, Object> biz = new HashMap<>();
        biz.put("customerid", "C1");
        manager.upLoad(RuntimeEnvironment.getApplication(), List.of(new RuleValidatorFile("storage", "1765929600000", "shelf_1.jpg", "")), biz);
        CalcResult result = SignedIn.waitFor(() -> got[0]);
        assertEquals(1, result.getSuccess());
        served.server.stop(0);
    }
}
