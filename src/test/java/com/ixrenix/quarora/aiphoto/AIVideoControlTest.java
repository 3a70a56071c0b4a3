package com.ixrenix.quarora.aiphoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.AINativeRegister;

import net.dalrezo.aidetect.Config;
import net.dalrezo.aidetect.XwAiSdk;
import net.dalrezo.aidetect.ui.video.RecorderVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The AI video control (registered by AINativeRegister): a tap on its cell starts the AI SDK's video detection, which opens the recorder; the recording is uploaded and sent to detection. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class AIVideoControlTest {
    @Test
    public void tapOpensTheRecorder() throws Exception {
        NavigationActivity activity = tapTheControl("http://127.0.0.1:9");
        assertEquals(RecorderVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The AI SDK started against the AI server at url, the control on a page, its cell tapped. */
    static NavigationActivity tapTheControl(String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO);
        XwAiSdk.getInstance().init(new Config.Builder(app).account("alice").accessKey("AK-alice").url(url).isUseUpdateJs(true).isUseOfflineQueue(false).build());
        AINativeRegister.register();
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString(
                "{\"type\":\"aivideo\",\"code\":\"video\",\"title\":\"陈列视频\"}").getAsJsonObject(), null));
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        activity.setContentView(vm.getView(activity));
        activity.findViewById(R.id.formview_photo_singlecontentlayout).performClick();
        return activity;
    }

    /** A video recorded (the recorder hands the SDK its file and thumbnail) is uploaded and sent to the AI server's video detection, whose refusal (tenant expired) is shown. */
    @Test
    public void recordedVideoReachesTheAiServer() throws Exception {
        com.ixrenix.smartsfa.SignedIn s = new com.ixrenix.smartsfa.SignedIn();
        s.loadBasicData();
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup();
        tapTheControl(s.base);
        Application app = RuntimeEnvironment.getApplication();
        java.io.File video = new java.io.File(app.getCacheDir(), "shelf.mp4"), thumb = new java.io.File(app.getCacheDir(), "shelf.jpg");
        java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", thumb);
        net.dalrezo.aidetect.utils.photo.PhotoService.recorderActivityFinish.recorderActivityFinish(video.getPath(), thumb.getPath()); // as the recorder ends,
        net.dalrezo.aidetect.utils.photo.PhotoService.recorderActivityFinish = null; // leaving no recording pending

        com.ixrenix.smartsfa.SignedIn.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.afollestad.materialdialogs.MaterialDialog d && d.isShowing()
                && "错误".contentEquals(d.getTitleView().getText()) ? d : null);
        var log = net.dalrezo.aidetect.db.XwAiSdkSQLFunction.query(app, "0").get(0); // kept on the device (no network seen) for a later upload
        assertEquals("videoDetect", log.getUseInterface());
        String url = new org.json.JSONObject(log.getReceiveParameter()).getString("url"); // the video's address in object storage
        assertEquals(8, new java.net.URL(s.base + url.substring(url.indexOf("/oss/"))).openStream().readAllBytes().length);
        s.server.stop(0);
    }
}
