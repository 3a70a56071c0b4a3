package com.ixrenix.quarora.apaas.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.Switch;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.apaas.ui.activity.AdvancedSettingActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The advanced settings' auto-save switch turned on: a photo control's shot is also saved to the phone's album. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AutoSavePhotoTest {
    @Test
    public void shotSavedToTheAlbum() throws Exception {
        SignedIn alice = new SignedIn();
        try {
            SignedIn.camera();
            AdvancedSettingActivity advanced = Robolectric.buildActivity(AdvancedSettingActivity.class).setup().get();
            ((Switch) advanced.findViewById(R.id.tv_app_save_pic_switch)).setChecked(true);
            VMService.INSTANCE.startup();
            FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString("{\"type\":\"photo\",\"code\":\"p1\",\"title\":\"门头照\"}").getAsJsonObject(), null));
            NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
            page.setContentView(vm.getView(page));
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            ((android.view.View) page.findViewById(com.ixrenix.apaas.widget.R.id.item_container).getParent()).performClick();
            Intent toCamera = shadowOf(page).getNextStartedActivity();
            SystemCameraViewActivity camera = Robolectric.buildActivity(SystemCameraViewActivity.class, toCamera).setup().get();
            try (FileOutputStream out = new FileOutputStream(new File(toCamera.getStringExtra("filedir"), toCamera.getStringExtra("filename")))) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), PathConstant.Root);
            for (int i = 0; i < 100 && !saved(album); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(album.getPath(), saved(album));
        } finally {
            alice.server.stop(0);
        }
    }

    private static boolean saved(File album) {
        File[] files = album.listFiles((dir, name) -> name.endsWith(".jpg"));
        return files != null && files.length > 0;
    }
}
