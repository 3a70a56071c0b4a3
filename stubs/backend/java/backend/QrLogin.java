// Stand-in backend: the QR-code login, a web login page's code confirmed by the signed-in app, then the page's login.
package backend;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static backend.Backend.Req;
import static backend.Backend.fail;
import static backend.Backend.obj;

/** /api/teapi/auth/qrcodelogin {qrcode} (the app's confirm); the web page's side: …/new → {qrcode: "LOGIN:<code>"}, …/state {qrcode} → {token} ("" while waiting). */
final class QrLogin implements Backend.Route {
    private final Backend b;
    private final Map<String, String> codes = new ConcurrentHashMap<>(); // code → the web login's token, "" until confirmed

    QrLogin(Backend b) {
        this.b = b;
    }

    @Override
    public String prefix() {
        return "/api/teapi/auth/qrcodelogin";
    }

    @Override
    public Object handle(Req r, String rest) {
        if (rest.equals("/new")) {
            String code = UUID.randomUUID().toString().replace("-", "");
            codes.put(code, "");
            return obj("qrcode", "LOGIN:" + code);
        }
        String token = codes.get(r.str("qrcode"));
        if (token == null) throw fail("二维码已失效");
        if (rest.equals("/state")) return obj("token", token);
        if (!token.isEmpty()) throw fail("二维码已使用");
        Auth.Session app = b.auth.tenantSession(r), web = new Auth.Session();
        web.account = app.account;
        web.tenant = app.tenant;
        web.product = app.product;
        web.productVersion = app.productVersion;
        web.position = app.position;
        web.token = UUID.randomUUID().toString().replace("-", "");
        web.expires = app.expires;
        b.auth.tokens.put(web.token, web);
        codes.put(r.str("qrcode"), web.token);
        return null;
    }
}
