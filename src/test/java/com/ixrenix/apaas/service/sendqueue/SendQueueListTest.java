package com.ixrenix.apaas.service.sendqueue;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.ixrenix.apaas.service.sendqueue.ui.SendQueueListActivity;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress;
import com.ixrenix.apaas.utils.DateFormat;
import com.ixrenix.apaas.utils.DateUtilKt;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The send queue's screens: a submit that the server couldn't take is listed with resend and delete; deleted there, it leaves the queue; resent, it moves to the sent list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SendQueueListTest {
    private SignedIn session;

    /** The pending list opened after a submit that the server couldn't take. */
    private SendQueueListActivity pendingAfterFailedSubmit() throws Exception {
        session = new SignedIn();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class); // the device is online
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        BizHttpAddress.Companion.setBizEndpoint("http://127.0.0.1:9"); // the server can't be reached
        SendQueueService.INSTANCE.init("u2");
        SendQueueService.INSTANCE.addTask("新客户", "M_CUSTOMER", "L_CUSTOMER_SAVE",
                Collections.singletonMap("kx_customer", Collections.singletonMap("name", "Queued Co")), Collections.emptyList());
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SendQueueService.INSTANCE.showQueueUi(home, "sending", new String[]{"没有待发送的数据", ""});
        SendQueueListActivity list = Robolectric.buildActivity(SendQueueListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(SignedIn.texts(list).toString(), waitFor(list, "删除"));
        assertTrue(SignedIn.texts(list).contains("新客户"));
        return list;
    }

    @After
    public void stop() {
        SendQueueService.INSTANCE.destory();
        session.server.stop(0);
    }

    @Test
    public void failedSubmitListedAndDeleted() throws Exception {
        SendQueueListActivity list = pendingAfterFailedSubmit();
        SignedIn.click(list, "删除");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(SignedIn.texts(list).toString(), waitFor(list, "没有待发送的数据"));
        assertTrue(SendQueueService.INSTANCE.querySendQueueList().isEmpty());
    }

    /** Resent from its row once the server is back, the submit moves to the sent list. */
    @Test
    public void failedSubmitResentToTheSentList() throws Exception {
        SendQueueListActivity list = pendingAfterFailedSubmit();
        BizHttpAddress.Companion.setBizEndpoint(session.base);
        SignedIn.click(list, "重发");
        waitFor(() -> !SendQueueService.INSTANCE.querySuccessList().isEmpty());
        SendQueueService.INSTANCE.showQueueUi(list, "sendSuccess", new String[]{"", ""});
        SendQueueListActivity sent = Robolectric.buildActivity(SendQueueListActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertTrue(SignedIn.texts(sent).toString(), waitFor(sent, "新客户"));
    }

    /** The device moved to another time zone after the app had shown a time: the pending submit's time is shown in the zone the device is in now. */
    @Test
    public void sendTimeShownInTheDevicesZoneAfterAMove() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            DateUtilKt.formatTimestamp("0", DateFormat.yMdHms);
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            SendQueueListActivity list = pendingAfterFailedSubmit();
            String local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(SendQueueService.INSTANCE.querySendQueueList().get(0).getSendtime()));
            assertTrue(SignedIn.texts(list) + " " + local, SignedIn.texts(list).contains(local));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
