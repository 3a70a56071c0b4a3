package ixrenix.quarora.lanling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry;
import com.ixrenix.apaas.engine.core.persistence.PersModule;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.loginmodule.UserLoginInfoOperation;
import com.ixrenix.smartsfa.Screens;

import ixrenix.quarora.lanling.activity.LanLingMenuActivity;
import ixrenix.quarora.lanling.activity.LanlingActivity;
import ixrenix.quarora.lanling.bridge.BridgeInnerInjector;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;


/** A Landray OA approval opened as the registered "vendorapproval" page: its form tab and the OA audit page at the login address of the user's system config; its menu's audit record; the OA page's form values handed on by the page's submitapproval handler. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanlingActivityTest {
    @Test
    public void approvalOpensWithTheOaAuditPage() throws Exception {
        SignedIn session = new SignedIn();
        new PersModule().onUserLogIn(UserInfo.Companion.getUserUniqueID());
        LanlingActivity page = open();
        assertTrue(Screens.texts(page.getWindow().getDecorView()).containsAll(java.util.List.of("蓝凌审批", "审批流程", "审批信息")));
        assertEquals("http://127.0.0.1:9/oa/login?wxtoken=" + session.token + "&wxredirect=/web/sys-lbpm/desktop/#/lbpmIntegrate/integrate/auditForm?fdProcessId=PR42",
                page.getLanlingWebViewFragment().url);
        session.server.stop(0);
    }

    @Test
    public void theMenuOpensTheAuditRecordAndTheSubmitHandsTheFormValuesOn() throws Exception {
        SignedIn session = SignedIn.withBasicData();
        LanlingActivity page = open();
        page.findViewById(com.ixrenix.apaas.widget.R.id.nav_right_btn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.lanling_audit_notes));
        Intent record = shadowOf(page).getNextStartedActivity();
        LanLingMenuActivity notes = Robolectric.buildActivity(LanLingMenuActivity.class, record).setup().get();
        assertEquals("审批记录", notes.getNavigationBar().getTitle());
        assertTrue(shadowOf(Screens.find(notes.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl().endsWith("/integrate/auditNotes?fdProcessId=PR42"));

        WebView web = (WebView) page.getLanlingWebViewFragment().mWebView.getChildAt(0);
        shadowOf(web).getWebViewClient().onPageFinished(web, page.getLanlingWebViewFragment().url);
        SignedIn.click(page, "提交");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("getFormValues"));
        ((BridgeInnerInjector) shadowOf(web).getJavascriptInterface("BridgeInjector"))
                .postMessage("{\"handlerName\":\"getSubmitData\",\"data\":{\"fdOpinion\":\"同意\"}}");
        assertTrue(SignedIn.waitFor(() -> session.post("/api/teapi/dy-biz/M_OA/L_OA_LIST", "{\"kx_oa_submit\":{}}").toString().contains("\"processId\":\"PR42\"")));
        session.server.stop(0);
    }

    /** A photo input of the OA page that asks for capture: the camera's shot goes back to the page as a file. */
    @Test
    public void cameraShotGoesToTheOaPage() throws Exception {
        SignedIn session = SignedIn.withBasicData();
        SignedIn.camera();
        LanlingActivity page = open();
        WebView web = (WebView) page.getLanlingWebViewFragment().mWebView.getChildAt(0);
        java.util.List<android.net.Uri> got = new java.util.ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> got.add(uris[0]), new android.webkit.WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return true; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        Intent toCamera = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity camera = Robolectric.buildActivity(com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity.class, toCamera).setup().get();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(toCamera.getStringExtra("filedir"), toCamera.getStringExtra("filename")))) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        android.net.Uri shot = SignedIn.waitFor(() -> got.isEmpty() ? null : got.get(0));
        assertTrue(String.valueOf(shot), "file".equals(shot.getScheme()) && new java.io.File(shot.getPath()).length() > 0);
        session.server.stop(0);
    }

    /** A link of the OA page to another host opens outside the app; the approval page keeps the OA page. */
    @Test
    public void aLinkToAnotherHostOpensOutsideTheApprovalPage() throws Exception {
        SignedIn session = new SignedIn();
        new PersModule().onUserLogIn(UserInfo.Companion.getUserUniqueID());
        LanlingActivity page = open();
        WebView web = (WebView) page.getLanlingWebViewFragment().mWebView.getChildAt(0);
        String oa = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse("http://other.example/page"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Map.of(); }
        });
        assertEquals(oa, shadowOf(web).getLastLoadedUrl());
        assertEquals("http://other.example/page", shadowOf(page).getNextStartedActivity().getDataString());
        session.server.stop(0);
    }

    /** A page in the approval asking for the camera stream is refused. */
    @Test
    public void aPageAskingForTheCameraIsRefused() throws Exception {
        SignedIn session = new SignedIn();
        new PersModule().onUserLogIn(UserInfo.Companion.getUserUniqueID());
        LanlingActivity page = open();
        WebView web = (WebView) page.getLanlingWebViewFragment().mWebView.getChildAt(0);
        java.util.List<String> got = new java.util.ArrayList<>();
        shadowOf(web).getWebChromeClient().onPermissionRequest(new android.webkit.PermissionRequest() {
            public android.net.Uri getOrigin() { return android.net.Uri.parse("http://127.0.0.1:9/"); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { got.addAll(java.util.List.of(resources)); }
            public void deny() { got.add("denied"); }
        });
        assertEquals(java.util.List.of("denied"), got);
        session.server.stop(0);
    }

    /** The OA approval of process PR42 opened as its message link opens it, with the user's system config (the OA login address). */
    private static LanlingActivity open() throws Exception {
        boolean[] done = {false};
        new UserLoginInfoOperation().getSysConfig(r -> { done[0] = true; return null; });
        for (int i = 0; i < 100 && !done[0]; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }

        LanlingActivityRegister.INSTANCE.register();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle msg = new Bundle();
        msg.putString("pagecode", "lanling_approval");
        msg.putString("processId", "PR42");
        NativeActivityEntry.INSTANCE.start(home, "vendorapproval", msg);
        LanlingActivity page = Robolectric.buildActivity(LanlingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 100 && page.getFormPage() == null; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }
}
