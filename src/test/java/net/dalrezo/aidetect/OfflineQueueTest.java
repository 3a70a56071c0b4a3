package net.dalrezo.aidetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.dalrezo.aidetect.bean.AIException;
import net.dalrezo.aidetect.db.OfflineQueueSQLFunction;
import net.dalrezo.aidetect.db.XwAiSdkSQLFunction;
import net.dalrezo.aidetect.interfaces.HttpRequestCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A shelf detection sent while offline fails and stays in the AI SDK's offline queue; back online the queue sends it again, up to the AI server's refusal. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class OfflineQueueTest {
    @Test
    public void queuedDetectionIsSentAgainOnline() throws Exception {
        HttpServer server = backend.Backend.start(0);
        int port = server.getAddress().getPort();
        Application app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager net = shadowOf(app.getSystemService(ConnectivityManager.class));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        XwAiSdk.getInstance().init(new Config.Builder(app).account("alice").accessKey("AK-alice")
                .url("http://127.0.0.1:" + port).isUseOfflineQueue(true).build());
        waitFor(10, () -> !XwAiSdk.getInstance().checkInit().isEmpty());

        net.setActiveNetworkInfo(null); // offline: the AI server can't be reached
        server.stop(0);
        List<AIException> failed = new ArrayList<>();
        XwAiSdk.getInstance().skuDetect("0", "shelf", "http://127.0.0.1:" + port + "/oss/ai/shelf.jpg", "shot-1", new HttpRequestCallback<String>() {
            @Override
            public void onResponse(String result) {
            }

            @Override
            public void onFailure(AIException e) {
                failed.add(e);
            }
        });
        waitFor(10, () -> OfflineQueueSQLFunction.queryByState(app, 3).size() == 1);
        assertEquals(1, failed.size());
        BooleanSupplier refused = () -> XwAiSdkSQLFunction.query(app, "0").stream().anyMatch(l -> "AI平台接口返回异常".equals(l.getErrorStep()));
        assertTrue(!refused.getAsBoolean());

        server = backend.Backend.start(port); // back online
        net.setActiveNetworkInfo(wifi);
        try {
            waitFor(30, refused);
        } finally {
            server.stop(0);
        }
    }

    private static void waitFor(int seconds, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < seconds * 2 && !done.getAsBoolean(); i++) {
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
