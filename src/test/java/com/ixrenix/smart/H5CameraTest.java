package com.ixrenix.smart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry;
import com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll;
import com.ixrenix.smart.widget.spu.SPUNativeRegister;
import com.ixrenix.smart.widget.spu.activity.SProductFormActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An H5 module page ("spuform") asking for a camera shot: through its bridge, with the page's watermark, through its file input's sheet, and a video for its video input. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class H5CameraTest {
    private SignedIn served;
    private SProductFormActivity page;

    private com.tencent.smtt.sdk.WebView open() throws Exception {
        served = new SignedIn();
        SignedIn.camera();
        VMService.INSTANCE.startup();
        SPUNativeRegister.register();
        SpuCoreControll.INSTANCE.initModuleProtocolManager("u1");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("H5URL", "file:///android_asset/file_not_found.html");
        params.putString("title", "门店拜访");
        NativeActivityEntry.INSTANCE.start(home, "native:spuform", params);
        page = Robolectric.buildActivity(SProductFormActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        return Screens.find(page.getWindow().getDecorView(), com.tencent.smtt.sdk.WebView.class);
    }

    /** The system camera opened by the page takes its shot. */
    private void shoot() throws Exception {
        Intent toCamera = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        SystemCameraViewActivity camera = Robolectric.buildActivity(SystemCameraViewActivity.class, toCamera).setup().get();
        try (FileOutputStream out = new FileOutputStream(new File(toCamera.getStringExtra("filedir"), toCamera.getStringExtra("filename")))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    }

    @After
    public void stop() {
        served.server.stop(0);
    }

    /** The page asks for a watermarked photo from the camera: the shot comes back with the page's watermark and its image data. */
    @Test
    @Config(shadows = H5NativeCallsTest.AllScripts.class)
    public void cameraPhotoForThePage() throws Exception {
        android.webkit.WebView web = Screens.find(open(), android.webkit.WebView.class);
        Object injector = shadowOf(web).getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"getPhoto\",\"jsResponseID\":\"js_shot\","
                + "\"data\":\"{\\\"source\\\":\\\"0\\\",\\\"watermarkrequired\\\":\\\"1\\\",\\\"watermark\\\":\\\"Store Seven\\\"}\"}");
        shoot();
        String answer = SignedIn.waitFor(() -> H5NativeCallsTest.AllScripts.scripts.stream().filter(js -> js.contains("js_shot") && js.contains("\"result\"")).findFirst().orElse(null));
        assertTrue(answer.substring(0, Math.min(300, answer.length())), answer.contains("\"watermark\":\"Store Seven\"") && answer.contains("\"file\":\"data:image/jpeg;base64,"));
    }

    /** The page's file input: the sheet's camera takes a shot, which fills the input as a file. */
    @Test
    public void fileInputFilledFromTheCamera() throws Exception {
        com.tencent.smtt.sdk.WebView web = open();
        List<Uri> got = new ArrayList<>();
        web.getWebChromeClient().onShowFileChooser(null, uris -> got.add(uris[0]), null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.ixrenix.smart.engine.web.R.id.light_form_dialog_camera).performClick();
        shoot();
        Uri shot = SignedIn.waitFor(() -> got.isEmpty() ? null : got.get(0));
        assertTrue(String.valueOf(shot), "file".equals(shot.getScheme()) && new File(shot.getPath()).length() > 0);
    }

    /** The page's video input: the system camera records, and the video fills the input. */
    @Test
    public void videoInputFilledFromTheCamera() throws Exception {
        com.tencent.smtt.sdk.WebView web = open();
        List<Uri> got = new ArrayList<>();
        web.getWebChromeClient().onShowFileChooser(null, uris -> got.add(uris[0]), new com.tencent.smtt.sdk.WebChromeClient.FileChooserParams() {
            public int getMode() { return 0; }
            public String[] getAcceptTypes() { return new String[]{"video/*"}; }
            public boolean isCaptureEnabled() { return true; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        Activity recorder = Robolectric.buildActivity(SystemCameraViewActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        Intent camera = shadowOf(recorder).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(recorder.getCacheDir(), output.getLastPathSegment()))) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        shadowOf(recorder).receiveResult(camera, Activity.RESULT_OK, null);
        File video = new File(SignedIn.waitFor(() -> got.isEmpty() ? null : got.get(0)).getPath());
        assertTrue(video.getName().endsWith(".mp4") && video.length() == 8);
    }
}
