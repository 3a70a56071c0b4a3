package com.ixrenix.quarora.aiphoto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A shelf photo chosen from the album in the AI photo control is uploaded and sent to SKU detection; the AI server's refusal (tenant expired) reaches its cell as "to be detected". */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AIPhotoDetectTest {
    @Test
    public void refusedDetectionReachesTheCell() throws Exception {
        SignedIn s = new SignedIn();
        s.loadBasicData();
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup();
        var page = SignedIn.aiControl(s.base, "{\"type\":\"aiphoto\",\"code\":\"shelf\",\"title\":\"陈列照\",\"source\":\"1\",\"maxnumber\":\"3\",\"detecttype\":\"1\",\"nonblockingtips\":\"1\"}");
        SignedIn.pickFromAlbum(page, 1, 0);
        GridView grid = page.findViewById(R.id.formview_photo_content);
        for (int i = 0; i < 100 && !Screens.texts(grid).contains("待识别"); i++) { SignedIn.pump(); shadowOf(grid).populateItems(); }
        assertTrue(Screens.texts(grid).toString() + grid.getCount(), Screens.texts(grid).contains("待识别"));
    }
}
