package com.ixrenix.apaas.android.lightform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** A light form's photo input when the user refuses the camera: the page's chooser is answered empty (so it can ask again) and the user is told why. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LightFormCameraDeniedTest {
    @Test
    public void theChooserIsReleasedWhenTheCameraIsRefused() throws Exception {
        SignedIn.camera();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        UserInfoDB.saveLastLoginEntInfo(new LastLoginEntHistory());
        LightFormActivity form = Robolectric.buildActivity(LightFormActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LightFormActivity.class).putExtra(LightFormActivity.PAGE_CODE, "visit_report")).setup().get();
        WebView web = (WebView) form.webView.getChildAt(0);
        Object[] answer = {"none"};
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> answer[0] = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return true; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        assertEquals(null, answer[0]);
        assertEquals(form.getString(com.ixrenix.smartsfa.R.string.camera_permission_not_granted), ShadowToast.getTextOfLatestToast());
    }
}
