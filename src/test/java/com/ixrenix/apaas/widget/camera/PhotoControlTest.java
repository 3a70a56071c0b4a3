package com.ixrenix.apaas.widget.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.activity.NavigationActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The photo control from its protocol: the add tile opens the camera, the shot it takes shows in the control and becomes its value; a shot deleted from its tile (and confirmed) leaves the control; a shot whose watermark can't be made brings the watermark-failure dialog, again on retry, and discarding it deletes the shot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoControlTest {
    private NavigationActivity page;

    @Test
    public void aShotFromTheCameraShowsInTheControl() throws Exception {
        String value = String.valueOf(((SimpleValueProtocol) shot("")).fetchValue(null));
        assertTrue(value, value.contains(".jpg"));
    }

    @Test
    public void aDeletedShotLeavesTheControl() throws Exception {
        FormViewModel vm = shot("");
        for (View delete : views(page.getWindow().getDecorView(), R.id.item_grid_delete)) if (delete.isShown()) delete.performClick(); // the shot's delete mark, not the add tile's hidden one
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick(); // "确认删除照片？" confirmed
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((SimpleValueProtocol) vm).fetchValue(null));
    }

    @Test
    public void aShotWhoseWatermarkFailsIsDiscarded() throws Exception {
        FormViewModel vm = shot(",\"watermark\":\"__error:no location\""); // a watermark that carries the failure marker (as when the location fails)
        MaterialDialog first = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("水印生成失败", first.getTitleView().getText().toString());
        first.getActionButton(DialogAction.POSITIVE).performClick(); // "再试一次": the watermark is made again, and fails again
        MaterialDialog failed = com.ixrenix.smartsfa.SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() != first ? (MaterialDialog) ShadowDialog.getLatestDialog() : null);
        failed.getActionButton(DialogAction.NEGATIVE).performClick(); // "放弃照片"
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!failed.isShowing() && !shotFile.exists() && "".equals(((SimpleValueProtocol) vm).fetchValue(null)));
    }

    /** A read-only control whose limit (maxnumber) a script raises shows no add tile. */
    @Test
    public void aReadOnlyControlGetsNoAddTileFromAHigherLimit() throws Exception {
        com.ixrenix.smartsfa.SignedIn.camera();
        VMService.INSTANCE.startup();
        ViewBean bean = ViewBean.createBean(JsonParser.parseString("{\"type\":\"photo\",\"code\":\"p1\",\"title\":\"门头照\",\"maxnumber\":\"3\"}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));
        vm.setReadonly(true);
        vm.setProperty("maxnumber", "5");
        ShadowLooper.idleMainLooper();
        for (View add : views(page.getWindow().getDecorView(), R.id.item_add_container)) assertTrue(!add.isShown());
    }

    private static List<View> views(View view, int id) {
        List<View> found = new ArrayList<>();
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(views(((ViewGroup) view).getChildAt(i), id));
        return found;
    }

    private File shotFile;

    /** The add tile tapped, a shot taken by the camera screen and handed back: the control with the shot as its value. */
    private FormViewModel shot(String more) throws Exception {
        com.ixrenix.smartsfa.SignedIn.camera();
        VMService.INSTANCE.startup();
        ViewBean bean = ViewBean.createBean(JsonParser.parseString("{\"type\":\"photo\",\"code\":\"p1\",\"title\":\"门头照\"" + more + "}").getAsJsonObject(), null);
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(bean);
        page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ((android.view.View) page.findViewById(R.id.item_container).getParent()).performClick();
        Intent toCamera = shadowOf(page).getNextStartedActivity();
        SystemCameraViewActivity camera = Robolectric.buildActivity(SystemCameraViewActivity.class, toCamera).setup().get();
        File shot = shotFile = new File(toCamera.getStringExtra("filedir"), toCamera.getStringExtra("filename"));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

        String value = "";
        for (int i = 0; i < 100 && !value.contains(".jpg"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            value = String.valueOf(((SimpleValueProtocol) vm).fetchValue(null));
        }
        return vm;
    }
}
