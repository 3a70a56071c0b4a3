package com.ixrenix.quarora.aiphoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.smartsfa.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The AI photo control's album pick is held to the control's photo count: of three photos ticked for a control of two, the third is refused with the limit, and the two join the control. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AIPhotoAlbumLimitTest {
    @Test
    public void thirdPhotoRefused() throws Exception {
        SignedIn s = new SignedIn();
        s.loadBasicData();
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup();
        var page = SignedIn.aiControl(s.base, "{\"type\":\"aiphoto\",\"code\":\"shelf\",\"title\":\"陈列照\",\"source\":\"1\",\"maxnumber\":\"2\",\"detecttype\":\"1\",\"nonblockingtips\":\"1\"}");
        SignedIn.pickFromAlbum(page, 3, 0, 1, 2);
        assertEquals("最多只能选择2个", ShadowToast.getTextOfLatestToast());
        GridView grid = page.findViewById(R.id.formview_photo_content);
        SignedIn.waitFor(() -> { shadowOf(grid).populateItems(); return grid.getCount() == 2 && ((com.ixrenix.quarora.bean.AIPhotoValue) grid.getAdapter().getItem(1)).localPath != null ? true : null; }); // the two, no add cell at the limit
    }
}
