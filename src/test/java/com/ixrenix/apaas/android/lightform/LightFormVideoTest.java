package com.ixrenix.apaas.android.lightform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** A light form's video input: the system camera records into the file it is given, and the video comes back to the page's chooser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LightFormVideoTest {
    @Test
    public void theRecordedVideoReachesThePage() throws Exception {
        LightFormActivity form = open();
        Uri[][] chosen = choose(form, WebChromeClient.FileChooserParams.MODE_OPEN, "video/*", true);
        Activity recorder = Robolectric.buildActivity(SystemCameraViewActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(recorder).getNextStartedActivityForResult();
        assertTrue(MediaStore.ACTION_VIDEO_CAPTURE.equals(camera.intent.getAction()));
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(recorder.getCacheDir(), output.getLastPathSegment()))) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        shadowOf(recorder).receiveResult(camera.intent, Activity.RESULT_OK, null);
        File video = new File(chosen[0][0].getPath());
        assertTrue(video.getName().endsWith(".mp4") && video.length() == 8);
    }

    /** The signed-in user's light form "visit_report", opened as a page starts it. */
    static LightFormActivity open() {
        SignedIn.camera();
        UserInfoDB.saveLastLoginEntInfo(new LastLoginEntHistory());
        return Robolectric.buildActivity(LightFormActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LightFormActivity.class).putExtra(LightFormActivity.PAGE_CODE, "visit_report")).setup().get();
    }

    /** The page's file input asks the app for files; what comes back lands in the returned holder. */
    static Uri[][] choose(LightFormActivity form, int mode, String accept, boolean capture) {
        WebView web = (WebView) form.webView.getChildAt(0);
        Uri[][] chosen = {null};
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return new String[]{accept}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        return chosen;
    }
}
