package com.ixrenix.apaas.widget.ultraweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.view.ultraweb.FormUltraWebView;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A file input in the ultra web control's page: the chooser sheet opens with its rows (摄像, 拍照, 文件), its file row starts the system picker and the picked file goes back to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UltraFileInputTest {
    @Test
    public void pickedFileReachesThePage() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VMService.INSTANCE.startup();
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString("{\"type\":\"ultrawebview\",\"code\":\"w1\",\"value\":\"http://127.0.0.1:8080/a.html\"}").getAsJsonObject(), null));
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));
        WebView inner = (WebView) ((ViewGroup) ((FormUltraWebView) vm.getBehavior()).getWebView()).getChildAt(0);

        List<Uri> got = new ArrayList<>();
        shadowOf(inner).getWebChromeClient().onShowFileChooser(inner, uris -> got.add(uris == null ? null : uris[0]), new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"application/pdf"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        Dialog sheet = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("摄像", "拍照", "文件"), Screens.texts(sheet.getWindow().getDecorView())); // each row with its icon and word, in the row that takes the tap
        for (int row : new int[]{R.id.light_form_dialog_album, R.id.light_form_dialog_camera, R.id.light_form_dialog_file_chooser})
            assertTrue(sheet.findViewById(row).getWidth() > 0 && sheet.findViewById(row).getHeight() > 0);
        SignedIn.click(sheet.getWindow().getDecorView(), "文件");
        ShadowLooper.idleMainLooper();
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/contract.pdf")));
        assertEquals(Uri.parse("content://docs/contract.pdf"), got.get(0));
    }
}
