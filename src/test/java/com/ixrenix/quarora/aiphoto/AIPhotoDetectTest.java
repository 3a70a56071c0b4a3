package com.ixrenix.quarora.aiphoto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.AINativeRegister;
import com.ixrenix.quarora.album.AIAlbumChoiceTest;
import com.ixrenix.quarora.album.AIMigrateAlbumChoiceActivity;
import com.ixrenix.quarora.album.AIMigrateAlbumIndexActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import net.dalrezo.aidetect.XwAiSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A shelf photo chosen from the album in the AI photo control is uploaded and sent to SKU detection; the AI server's refusal (tenant expired) reaches its cell as "to be detected". */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AIPhotoDetectTest {
    /** The device's media store: one photo in the camera album. */
    public static class Photo extends AIAlbumChoiceTest.Photos {
        static String path;
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(p);
            c.addRow(new Object[]{"a.jpg", path, 0, 1, "7", "Camera"});
            return c;
        }
    }

    @Test
    public void refusedDetectionReachesTheCell() throws Exception {
        SignedIn s = new SignedIn();
        s.loadBasicData();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        XwAiSdk.getInstance().init(new net.dalrezo.aidetect.Config.Builder(app).account("alice").accessKey("AK-alice").url(s.base)
                .isUseUpdateJs(true).isUseOfflineQueue(false).imgPath(app.getCacheDir().getPath()).build());
        Photo.path = new File(app.getCacheDir(), "a.jpg").getPath();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(Photo.path));
        Robolectric.setupContentProvider(Photo.class, "media");
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup();
        AINativeRegister.register();
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString(
                "{\"type\":\"aiphoto\",\"code\":\"shelf\",\"title\":\"陈列照\",\"source\":\"1\",\"maxNumber\":\"3\",\"detecttype\":\"1\",\"nonblockingtips\":\"1\"}").getAsJsonObject(), null));
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));
        GridView grid = page.findViewById(R.id.formview_photo_content);
        shadowOf(grid).populateItems();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        grid.getChildAt(0).performClick();

        Activity index = Robolectric.buildActivity(AIMigrateAlbumIndexActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        GridView albums = index.findViewById(R.id.album_index_gridview);
        shadowOf(albums).populateItems();
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        Intent open = shadowOf(index).getNextStartedActivityForResult().intent;
        Activity choice = Robolectric.buildActivity(AIMigrateAlbumChoiceActivity.class, open).setup().get();
        GridView photos = choice.findViewById(R.id.album_choice_gridview);
        shadowOf(photos).populateItems();
        photos.getChildAt(0).findViewById(R.id.item_albumselected_cblayout).performClick();
        choice.findViewById(R.id.album_choice_submit).performClick();
        shadowOf(index).receiveResult(open, Activity.RESULT_OK, shadowOf(choice).getResultIntent());

        for (int i = 0; i < 100 && !Screens.texts(grid).contains("待识别"); i++) { SignedIn.pump(); shadowOf(grid).populateItems(); }
        assertTrue(Screens.texts(grid).toString() + grid.getCount(), Screens.texts(grid).contains("待识别"));
    }
}
