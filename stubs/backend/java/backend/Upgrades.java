// Stand-in for the business backend's client release: a new client version published (checkclientversion answers it) with its package in the object store.
package backend;

import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.security.MessageDigest;

public final class Upgrades {
    /** Publishes client version versioncode whose package is apk (kept at /oss/apaas/upgrade/<md5>); returns the package's address. */
    public static String publish(HttpServer http, int versioncode, byte[] apk) throws Exception {
        Backend b = Backend.of(http);
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        b.objects.put("apaas/upgrade/" + md5, apk);
        b.objectTypes.put("apaas/upgrade/" + md5, "application/vnd.android.package-archive");
        String url = b.base() + "/oss/apaas/upgrade/" + md5;
        b.settings.add("clientversion", Backend.obj("versioncode", String.valueOf(versioncode), "versionname", "v" + versioncode,
                "forceupdate", "0", "url", url, "description", "{\"usermsg\":\"\",\"devmsg\":\"\"}"));
        return url;
    }
}
