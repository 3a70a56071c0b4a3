package com.ixrenix.apaas.engine.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry;
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;

import com.ixrenix.smartsfa.SignedIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/** After login the engine opens the user's database and downloads the basic data (languages, resource files and offline tables land on the device); a page's protocol loads and the page goes on and off the page stack; a customer saved from its form shows in the list; an attachment put to the object store comes back through the attachment downloader; a page's offlinemodelrequest brings a server change into the offline table; a form's typed value is kept in the page cache and offered back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasicDataTest {
    private SignedIn session;

    @Before
    public void loginAndLoad() throws Exception {
        session = new SignedIn();
        assertNull(session.loadBasicData());
    }

    @Test
    public void basicDataDownloaded() throws Exception {
        assertEquals("home", PageNavigation.INSTANCE.getHomeKey());
        assertEquals("customer_list", UIForm.INSTANCE.getPageIndex("customer_list").getPageCode());
        assertEquals("Save", EnginePersistence.enginePersistence.mlTranslator.getTextResourceFromSQL("english", "保存"));
        assertTrue(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), UserInfo.Companion.getUserUniqueID() + "/resFiles/readme.txt").isFile());
        assertFalse(OfflineData.INSTANCE.execSelectSQL("select name from kx_customer").isEmpty());
    }

    @Test
    public void formPageOnStack() throws Exception {
        Object[] loaded = {null, false};
        UIForm.INSTANCE.loadUiProtocol("customer_form", e -> { loaded[0] = e; loaded[1] = true; return null; });
        for (int i = 0; i < 100 && !(Boolean) loaded[1]; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        assertNull(loaded[0]);
        assertEquals("customer_form", FormPageNavigation.INSTANCE.startAPage("customer_form").getPageBean().getCode());
        assertTrue(FormPageNavigation.INSTANCE.isExistPage("customer_form"));
        FormPageNavigation.INSTANCE.finishPage();
        assertFalse(FormPageNavigation.INSTANCE.isExistPage("customer_form"));
    }

    @Test
    public void formPageActivityOpensAndCloses() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FormPageActivityEntry.INSTANCE.start(home, "customer_list");
        FormPageActivity2 page = Robolectric.buildActivity(FormPageActivity2.class, shadowOf(home).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 100 && !FormPageNavigation.INSTANCE.isExistPage("customer_list"); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        assertTrue(FormPageNavigation.INSTANCE.isExistPage("customer_list"));
        page.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void customerSavedFromTheFormShowsInTheListAndItsDetail() throws Exception {
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup();
        com.ixrenix.apaas.engine.bizuiengine.action.RegisterDefaultActionKt.registerDefaultAction();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FormPageActivityEntry.INSTANCE.start(home, "customer_form");
        FormPageActivity2 form = Robolectric.buildActivity(FormPageActivity2.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) SignedIn.waitFor(() -> find(form.getWindow().getDecorView(), v -> v instanceof android.widget.EditText))).getText().append("Acme Ltd"); // typed
        SignedIn.waitFor(() -> find(form.getWindow().getDecorView(), v -> v instanceof com.ixrenix.apaas.widget.view.FormButton)).performClick();
        SignedIn.waitFor(() -> form.isFinishing() ? true : null);
        FormPageActivityEntry.INSTANCE.start(home, "customer_list");
        FormPageActivity2 list = Robolectric.buildActivity(FormPageActivity2.class, shadowOf(home).getNextStartedActivity()).setup().get();
        SignedIn.waitFor(() -> com.ixrenix.smartsfa.Screens.texts(list.getWindow().getDecorView()).contains("Acme Ltd") ? true : null);
        android.view.View row = find(list.getWindow().getDecorView(), v -> v instanceof android.widget.TextView && "Acme Ltd".contentEquals(((android.widget.TextView) v).getText()));
        while (!row.hasOnClickListeners()) row = (android.view.View) row.getParent();
        row.performClick(); // the customer's detail opens with the record the backend gives for its id
        FormPageActivity2 detail = Robolectric.buildActivity(FormPageActivity2.class, SignedIn.waitFor(() -> shadowOf(list).getNextStartedActivity())).setup().get();
        SignedIn.waitFor(() -> com.ixrenix.smartsfa.Screens.texts(detail.getWindow().getDecorView()).contains("Acme Ltd") ? true : null);
    }

    @Test
    public void attachmentStoredAndFetchedBack() throws Exception {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "att_report.pdf");
        java.nio.file.Files.writeString(file.toPath(), "quarterly report");
        String date = String.valueOf(System.currentTimeMillis());
        com.ixrenix.apaas.servicese.storageservice.OSSStorageService.Companion.uploadFile("storage", date, file.getPath());
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup();
        com.ixrenix.apaas.widget.view.attachment.AttachmentValue value = new com.ixrenix.apaas.widget.view.attachment.AttachmentValue();
        value.url = "att_report.pdf";
        value.storage = "storage";
        value.date = date;
        String[] got = {null};
        com.ixrenix.apaas.widget.view.QuaroraWidgetModelManager.attchmentDownloader.download(Robolectric.buildActivity(Activity.class).setup().get(), value,
                new com.ixrenix.apaas.widget.view.attachment.AttachmentDownloadCallback() {
                    public void onSuccess() { got[0] = "ok"; }
                    public void onFailed(String msg) { got[0] = msg; }
                });
        assertEquals("ok", SignedIn.waitFor(() -> got[0]));
        assertTrue(com.ixrenix.apaas.widget.view.QuaroraWidgetModelManager.attchmentDownloader.checkExist(value));
    }

    @Test
    public void aPageActionUpdatesTheOfflineTable() throws Exception {
        session.post("/api/teapi/dy-biz/M_CUSTOMER/L_CUSTOMER_SAVE", "{\"kx_customer\":{\"name\":\"Acme Ltd\"}}");
        Activity page = session.openPage("flycode_demo").get();
        SignedIn.waitFor(page, "更新客户");
        SignedIn.click(page, "更新客户");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "3 家：Acme Ltd"));
    }

    @Test
    public void aFormsTypedValueComesBackFromThePageCache() throws Exception {
        com.ixrenix.apaas.engine.pagecache.PageCacheManager.INSTANCE.updateAllPageCacheEnable(true); // the advanced settings' switch
        Activity form = session.openPage("customer_form").get();
        ((android.widget.EditText) SignedIn.waitFor(() -> find(form.getWindow().getDecorView(), v -> v instanceof android.widget.EditText))).getText().append("Draft Co");
        for (int i = 0; i < 10; i++) SignedIn.pump();
        Activity again = session.openPage("customer_form").get();
        android.app.Dialog ask = SignedIn.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog());
        SignedIn.click(ask.getWindow().getDecorView(), "确定");
        assertTrue(SignedIn.texts(again).toString(), SignedIn.waitFor(again, "Draft Co"));
        form.finish(); // off the page stack, which outlives the test
        again.finish();
    }

    private static android.view.View find(android.view.View v, java.util.function.Predicate<android.view.View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }
}
