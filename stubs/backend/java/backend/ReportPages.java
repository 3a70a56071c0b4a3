// Stand-in backend: a work moment's detail (M_GZQ_GET) answered as one object.
package backend;

import com.google.gson.JsonObject;

import static backend.Backend.Req;

/** Routes of the report pages that answer otherwise than Teapi's own logics. */
final class ReportPages {
    /** POST /api/teapi/dy-biz/M_GZQ_GET/<logic> {kx_gzq_content {id}}: the moment as one object, as the moment's detail screen reads it. */
    static final class Moment implements Backend.Route {
        private final Backend b;

        Moment(Backend b) {
            this.b = b;
        }

        @Override
        public String prefix() {
            return "/api/teapi/dy-biz/M_GZQ_GET/";
        }

        @Override
        public Object handle(Req r, String rest) {
            JsonObject out = b.teapi.runLogic(b.auth.tenantSession(r), "M_GZQ_GET", rest, r.body());
            out.add("kx_gzq_content", out.getAsJsonArray("kx_gzq_content").get(0));
            return out;
        }
    }
}
