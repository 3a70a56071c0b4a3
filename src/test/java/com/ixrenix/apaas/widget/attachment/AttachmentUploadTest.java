package com.ixrenix.apaas.widget.attachment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;

/** The attachment control of a served page (widgets11_attach): a file picked from the device is uploaded to object storage and saved with the record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AttachmentUploadTest {
    @Test
    public void aPickedFileIsUploadedAndSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets11_attach").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "添加附件"));
        SignedIn.click(page, "添加附件");
        SignedIn.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "文件");
        Robolectric.setupContentProvider(Documents.class, "documents");
        Uri picked = Uri.parse("content://documents/lease.pdf");
        shadowOf(page.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("lease for store 12".getBytes()));
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        SignedIn.waitFor(page, "lease.pdf");
        SignedIn.click(page, "Save");
        String saved = SignedIn.waitFor(() -> { String s = served.post("/api/teapi/dy-biz/M_W11_CONTRACT/L_W11_CONTRACT_LIST", "{\"kx_w11contract\":{}}").toString(); return s.contains("lease.pdf") ? s : null; });
        JsonObject file = JsonParser.parseString(JsonParser.parseString(saved).getAsJsonObject().getAsJsonObject("resp_data").getAsJsonArray("kx_w11contract")
                .get(0).getAsJsonObject().get("files").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        assertTrue(saved, OSSStorageService.Companion.checkFileIsExist("storage", file.get("date").getAsString(), file.get("url").getAsString())); // in object storage
        served.server.stop(0);
    }

    /** The device's documents: one, lease.pdf, of 18 bytes. */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{"lease.pdf", 18L});
            return c;
        }
        @Override public String getType(Uri u) { return "application/pdf"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
