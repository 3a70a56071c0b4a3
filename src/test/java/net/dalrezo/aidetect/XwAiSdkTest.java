package net.dalrezo.aidetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.dalrezo.aidetect.bean.AIException;
import net.dalrezo.aidetect.db.OfflineQueueSQLFunction;
import net.dalrezo.aidetect.interfaces.CompressFileCallback;
import org.robolectric.shadows.ShadowNetworkInfo;
import net.dalrezo.aidetect.db.XwAiSdkSQLFunction;
import net.dalrezo.aidetect.interfaces.HttpRequestCallback;
import net.dalrezo.aidetect.interfaces.UpdateListener;
import net.dalrezo.aidetect.update.UpdateJsUtils;

/** The AI SDK starts against the stand-in AI server, whose tenant has expired: init reports it, a detection is refused and its business log is kept for a later upload. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class XwAiSdkTest {
    @Test
    public void expiredTenantRefusesAndTheLogIsKept() throws Exception {
        HttpServer server = backend.Backend.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            XwAiSdk.getInstance().init(new Config.Builder(app).account("alice").accessKey("AK-alice")
                    .url("http://127.0.0.1:" + server.getAddress().getPort()).isUseUpdateJs(true).isUseOfflineQueue(true).build());
            waitFor(() -> !XwAiSdk.getInstance().checkInit().isEmpty());
            assertTrue(XwAiSdk.getInstance().checkInit(), XwAiSdk.getInstance().checkInit().startsWith("AI初始化失败"));

            List<AIException> refused = new ArrayList<>();
            XwAiSdk.getInstance().fakePhoto("http://127.0.0.1/photo.jpg", new HttpRequestCallback<Boolean>() {
                @Override
                public void onResponse(Boolean fake) {
                }

                @Override
                public void onFailure(AIException e) {
                    refused.add(e);
                }
            });
            waitFor(() -> !XwAiSdkSQLFunction.query(app, "0").isEmpty());
            assertEquals(1, refused.size());
            assertEquals("fakePhoto", XwAiSdkSQLFunction.query(app, "0").get(0).getUseInterface());
        } finally {
            server.stop(0);
        }
    }

    /** A script version check answered without resp_data: the listener hears a failure instead of nothing. */
    @Test
    public void scriptCheckWithoutDataReportsAFailure() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            x.sendResponseHeaders(200, 2);
            x.getResponseBody().write("{}".getBytes());
            x.close();
        });
        server.start();
        try {
            List<String> failed = new ArrayList<>();
            UpdateJsUtils.requestAndUpdates(RuntimeEnvironment.getApplication(), "T",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/js/version", new UpdateListener() {
                @Override
                public void jsDownloadProcess(int process) {
                }

                @Override
                public void jsUpdateComplete() {
                }

                @Override
                public void jsUpdateFail(String msg) {
                    failed.add(msg);
                }
            });
            waitFor(() -> !failed.isEmpty());
        } finally {
            server.stop(0);
        }
    }

    /** A detection left in progress when the app last stopped: the offline queue sends it again once the SDK starts on a network. */
    @Test
    public void aRequestLeftInProgressIsSentAgain() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            x.sendResponseHeaders(200, 2);
            x.getResponseBody().write("{}".getBytes());
            x.close();
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            XwAiSdkSQLFunction.initTable(app);
            OfflineQueueSQLFunction.insert(app, new Object[]{System.currentTimeMillis(), "shelfDetect", 1,
                    "{\"type\":\"shelf\",\"imageURL\":\"http://127.0.0.1/shelf.jpg\",\"identityId\":\"store-7-visit-3\"}"});
            XwAiSdk.getInstance().init(new Config.Builder(app).account("alice").accessKey("AK-alice")
                    .url("http://127.0.0.1:" + server.getAddress().getPort()).isUseUpdateJs(true).isUseOfflineQueue(true).build());
            // The queue takes one request per 20 s pass.
            for (int i = 0; i < 450 && !OfflineQueueSQLFunction.queryByState(app, 1).isEmpty(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("still in progress", OfflineQueueSQLFunction.queryByState(app, 1).isEmpty());
        } finally {
            server.stop(0);
        }
    }

    /** Compressing a photo that is not there: the failure arrives on the main thread, like every other outcome. */
    @Test
    public void compressingAMissingPhotoFailsOnTheMainThread() throws Exception {
        List<Boolean> onMain = new ArrayList<>();
        AIDetect.compressImage(RuntimeEnvironment.getApplication().getCacheDir() + "/gone.jpg", 0, new CompressFileCallback() {
            @Override
            public void success(String data) {
            }

            @Override
            public void fail(Exception e) {
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        waitFor(() -> !onMain.isEmpty());
        assertEquals("[true]", onMain.toString());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
