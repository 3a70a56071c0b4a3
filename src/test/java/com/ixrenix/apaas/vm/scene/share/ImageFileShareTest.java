package com.ixrenix.apaas.vm.scene.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.vm.R;
import com.ixrenix.apaas.vm.WXShareManagerUtil;
import com.ixrenix.smartsfa.SignedIn;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The share action of an image control (page vm13_shareimage): the control's stored photo is fetched from the object store and goes to a WeChat friend, and the page's follow-up runs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageFileShareTest {
    @Test
    public void theStoredPhotoGoesToAFriend() throws Exception {
        SignedIn served = SignedIn.withBasicData();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shelf_vm13.jpg"); // the photo the app stored on 2025-12-17
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        OSSStorageService.Companion.uploadFile("storage", "1765929600000", photo.getPath());
        photo.delete();
        List<BaseReq> sent = new ArrayList<>();
        WXShareManagerUtil.getInstance().api = new IWXAPI() { // WeChat, as a device would have it
            public boolean registerApp(String id) { return true; }
            public boolean isWXAppInstalled() { return true; }
            public boolean sendReq(BaseReq req) { return sent.add(req); }
        };
        FormPageActivity2 page = served.openPage("vm13_shareimage").get();
        assertTrue(SignedIn.waitFor(page, "Send the shelf photo"));
        SignedIn.click(page, "Send the shelf photo");
        ShareDialogActivity share = Robolectric.buildActivity(ShareDialogActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        File shared = new File(share.getIntent().getStringExtra("imagePath"));
        assertEquals("shelf_vm13.jpg", shared.getName());
        assertEquals(5, shared.length());
        share.findViewById(R.id.share_wechat).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) SignedIn.waitFor(() -> sent.isEmpty() ? null : sent.get(0));
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(((WXImageObject) req.message.mediaObject).imagePath.startsWith("content://"));
        assertTrue(SignedIn.waitFor(page, "Shelf photo sent"));
    }
}
