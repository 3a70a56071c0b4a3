// The AI SDK's page scripts under Config.sfaJsPath (review/, guide/): their version check, download and unpacking.
package net.dalrezo.aidetect.update;

import android.content.Context;
import android.text.TextUtils;

import com.ixrenix.enginesdk.utils.AIFileUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.dalrezo.aidetect.R;
import net.dalrezo.aidetect.XwAiSdk;
import net.dalrezo.aidetect.bean.AIException;
import net.dalrezo.aidetect.interfaces.HttpRequestCallback;
import net.dalrezo.aidetect.interfaces.UpdateListener;
import net.dalrezo.aidetect.utils.HttpRequest;
import net.dalrezo.aidetect.utils.LogUtils;
import net.dalrezo.aidetect.utils.MainThread;
import net.dalrezo.aidetect.utils.SPUtils;
import net.dalrezo.aidetect.utils.ThreadPool;
import net.dalrezo.aidetect.utils.photo.util.FileUtil;

public class UpdateJsUtils {
    static final String JS_VERSION = "ai.js.version";

    /** Without updates the bundled asset pages serve: a copy left by an earlier update goes, with its version. */
    public static void initJsFile(Context context, String sfaJsPath) {
        FileUtil.deleteDirFile(sfaJsPath);
        SPUtils.getInstance(context).put(JS_VERSION, 0);
    }

    /** Asks the version check at url (token header); an answer with versioncode and url updates the scripts. */
    public static void requestAndUpdates(Context context, String token, String url, final UpdateListener listener) {
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("token", token == null ? "" : token);
        HttpRequest.postRequest(header, url, "{}", new HttpRequestCallback<String>() {
            @Override
            public void onResponse(String result) {
                JSONObject data = null;
                try {
                    data = new JSONObject(result).optJSONObject("resp_data");
                } catch (Exception e) {
                    LogUtils.e(e.getMessage());
                }
                if (data == null) {
                    fail(listener, "no script update");
                    return;
                }
                XwAiSdk.getInstance().updateJs(data.optInt("versioncode"), data.optString("url"), listener);
            }

            @Override
            public void onFailure(AIException msg) {
                fail(listener, msg.getErrorMessage());
            }
        });
    }

    /** number1: the scripts' new version; number2: the address of their zip, unpacked into sfaJsPath. */
    public static void updateJs(final Context context, final int number1, final String number2, final String sfaJsPath,
                                final UpdateListener listener) {
        if (number1 <= SPUtils.getInstance(context).getInt(JS_VERSION, 0)) {
            fail(listener, context.getString(R.string.ai_js_update_error_current_new_version));
            return;
        }
        if (TextUtils.isEmpty(number2)) {
            fail(listener, context.getString(R.string.ai_js_update_error_download_url_null));
            return;
        }
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(number2).openConnection();
                    long total = connection.getContentLengthLong(), done = 0;
                    File zip = new File(context.getCacheDir(), "kxai_js.zip");
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            final int process = total > 0 ? (int) (done * 100 / total) : 0;
                            if (listener != null) MainThread.postIfNeed(() -> listener.jsDownloadProcess(process));
                        }
                    }
                    AIFileUtils.unZipFile(zip.getPath(), sfaJsPath, true);
                    SPUtils.getInstance(context).put(JS_VERSION, number1);
                    if (listener != null) MainThread.postIfNeed(listener::jsUpdateComplete);
                } catch (Exception e) {
                    fail(listener, e.getMessage());
                }
            }
        });
    }

    private static void fail(final UpdateListener listener, final String msg) {
        LogUtils.e("js update: " + msg);
        if (listener != null) MainThread.postIfNeed(() -> listener.jsUpdateFail(msg));
    }
}
