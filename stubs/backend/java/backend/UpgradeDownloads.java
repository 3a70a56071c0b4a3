package backend;

// Stand-in for a package server that resumes downloads (GET /packages/<md5> with a Range header answers 206 and the
// rest of the bytes, as object storage does): the client's update package published by publish() is served here, so
// that a download cut off is continued from where it stopped. UpgradeDownloads.Slow (/slow/) answers only after the app's
// 15-second read timeout, as a server that hangs does.

import com.sun.net.httpserver.HttpServer;

import static backend.Backend.Raw;
import static backend.Backend.Req;

public final class UpgradeDownloads implements Backend.Route {
    private final Backend b;

    UpgradeDownloads(Backend b) {
        this.b = b;
    }

    /** Publishes client version versioncode whose package is apk (as Upgrades.publish does), served by this route; returns the package's address. */
    public static String publish(HttpServer http, int versioncode, byte[] apk) throws Exception {
        String oss = Upgrades.publish(http, versioncode, apk);
        String url = Backend.of(http).base() + "/packages/" + oss.substring(oss.lastIndexOf('/') + 1);
        Backend.of(http).settings.getAsJsonObject("clientversion").addProperty("url", url);
        return url;
    }

    @Override
    public String prefix() {
        return "/packages/";
    }

    @Override
    public Object handle(Req r, String rest) {
        byte[] all = b.objects.get("apaas/upgrade/" + rest);
        if (all == null) throw new Backend.Fail(404, 404, "no such package: " + rest);
        String range = r.header("Range");
        if (!range.startsWith("bytes=")) return new Raw(200, "application/vnd.android.package-archive", all);
        String[] se = range.substring(6).split("-", -1);
        int from = Integer.parseInt(se[0].trim());
        int to = se.length > 1 && !se[1].trim().isEmpty() ? Math.min(Integer.parseInt(se[1].trim()), all.length - 1) : all.length - 1;
        Raw part = new Raw(206, "application/vnd.android.package-archive", java.util.Arrays.copyOfRange(all, from, to + 1));
        part.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        return part;
    }

    public static final class Slow implements Backend.Route {
        Slow(Backend b) {
        }

        @Override
        public String prefix() {
            return "/slow/";
        }

        @Override
        public Object handle(Req r, String rest) throws Exception {
            Thread.sleep(16_000);
            return Backend.obj("count", 1);
        }
    }
}
