package com.ixrenix.quarora.aiphoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.ixrenix.quarora.album.AIMigrateAlbumIndexActivity;
import com.ixrenix.smartsfa.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The AI photo control as a form page builds it from its protocol (registered by AINativeRegister): with the album as source, the add cell opens the AI album picker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AIPhotoControlTest {
    @Test
    public void addCellOpensTheAlbum() throws Exception {
        var page = SignedIn.aiControl("http://127.0.0.1:9", "{\"type\":\"aiphoto\",\"code\":\"shelf\",\"title\":\"陈列照\",\"source\":\"1\",\"maxnumber\":\"3\"}");
        assertEquals(AIMigrateAlbumIndexActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
