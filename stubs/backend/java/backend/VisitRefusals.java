package backend;

// Stand-in for a visit service that fails once (for tests): after refuseOnce(server, op), the next call of
// /api/customervisit/<ver>/<op> is answered with a server error (500); every other call, and that one's next,
// goes on to Visits.

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;

import static backend.Backend.Req;

public final class VisitRefusals implements Backend.Route {
    private final Backend b;
    private String refused = "";

    VisitRefusals(Backend b) {
        this.b = b;
    }

    /** The next call of the visit service's op (e.g. "bizconf/getconfigdata") fails with a server error. */
    public static void refuseOnce(HttpServer http, String op) {
        for (Backend.Route x : Backend.of(http).routes) if (x instanceof VisitRefusals) ((VisitRefusals) x).refused = op;
    }

    @Override
    public String prefix() {
        return "/api/customervisit/";
    }

    @Override
    public synchronized Object handle(Req r, String rest) throws Exception {
        if (!refused.isEmpty() && rest.endsWith("/" + refused)) {
            refused = "";
            return new Backend.Raw(500, "application/json; charset=utf-8",
                    "{\"error_code\":\"服务器内部错误\",\"error_type\":500600999}".getBytes(StandardCharsets.UTF_8));
        }
        for (Backend.Route x : b.routes) if (x instanceof Visits) return x.handle(r, rest);
        throw new IllegalStateException("no visit service");
    }
}
