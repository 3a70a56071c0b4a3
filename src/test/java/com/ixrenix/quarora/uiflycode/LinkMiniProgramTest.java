package com.ixrenix.quarora.uiflycode;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.ixrenix.apaas.vm.WXShareManagerUtil;
import com.ixrenix.quarora.LinkModelRegister;
import com.ixrenix.smartsfa.SignedIn;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A page script's LinkModel.linkToMiniProgram (page modules12b_miniprogram): WeChat is asked to launch the mini program that the script names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkMiniProgramTest {
    @Test
    public void aScriptLaunchesTheMiniProgram() throws Exception {
        LinkModelRegister.INSTANCE.register(); // as init() does, before the script engine opens at login
        SignedIn session = new SignedIn();
        IWXAPI before = WXShareManagerUtil.getInstance().api;
        List<BaseReq> sent = new ArrayList<>();
        WXShareManagerUtil.getInstance().api = new IWXAPI() { // WeChat, as a device would have it
            public boolean registerApp(String id) { return true; }
            public boolean isWXAppInstalled() { return true; }
            public boolean sendReq(BaseReq req) { return sent.add(req); }
        };
        try {
            session.loadBasicData();
            Activity page = session.openPage("modules12b_miniprogram").get();
            SignedIn.waitFor(page, "门店小程序");
            SignedIn.click(page, "门店小程序");
            WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) SignedIn.waitFor(() -> sent.isEmpty() ? null : sent.get(0));
            assertEquals("gh_store09 pages/store?id=9 1", req.userName + " " + req.path + " " + req.miniprogramType);
        } finally {
            WXShareManagerUtil.getInstance().api = before;
            session.server.stop(0);
        }
    }
}
