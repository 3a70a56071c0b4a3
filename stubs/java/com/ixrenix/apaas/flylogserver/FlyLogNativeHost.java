// Stand-in for the log store inside libflylog.so: the stand-in library built from
// stubs/native/flylog.c hands the native methods of FLyLogLib that the app calls to the static
// methods of the same name here. addLog keeps each line in <logDir>/flylog.cache and uploads the
// kept lines to the endpoint (one POST, a line each); sendLog posts one line at once.
package com.ixrenix.apaas.flylogserver;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class FlyLogNativeHost {
    private static final Map<Long, LogConfig> logs = new ConcurrentHashMap<>();
    private static final Map<Long, Long> waits = new ConcurrentHashMap<>();
    private static final ExecutorService uploader = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "flylog");
        t.setDaemon(true);
        return t;
    });
    private static long next = 0;

    static String version(Object cls) {
        return "1.0.0";
    }

    static synchronized long initC(Object self, LogConfig config) {
        logs.put(++next, config);
        return next;
    }

    static boolean addLogC(Object self, long h, String msg) throws Exception {
        LogConfig c = logs.get(h);
        if (c == null) return false;
        File cache = new File(c.logDir, "flylog.cache");
        long queued = System.currentTimeMillis();
        synchronized (FlyLogNativeHost.class) {
            Files.write(cache.toPath(), (msg.replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        uploader.execute(() -> {
            synchronized (FlyLogNativeHost.class) {
                try {
                    if (cache.length() > 0 && post(c.endpoint, Files.readAllBytes(cache.toPath()))) {
                        Files.write(cache.toPath(), new byte[0]);
                        waits.put(h, System.currentTimeMillis() - queued);
                    }
                } catch (Exception ignored) {
                    // the lines stay in the cache for the next upload
                }
            }
        });
        return true;
    }

    static boolean sendLogC(Object self, long h, String msg) {
        LogConfig c = logs.get(h);
        try {
            return c != null && post(c.endpoint, (msg + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return false;
        }
    }

    static void destoryC(Object self, long h) {
        logs.remove(h);
    }

    static long getLastWaitTime(Object self, long h) {
        return waits.getOrDefault(h, 0L);
    }

    private static boolean post(String endpoint, byte[] body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(endpoint).openConnection();
        http.setConnectTimeout(10000);
        http.setReadTimeout(10000);
        http.setDoOutput(true);
        http.setRequestMethod("POST");
        http.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body);
        }
        return http.getResponseCode() / 100 == 2;
    }
}
