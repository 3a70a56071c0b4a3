// Stand-in backend: the work report detail logic (model M_WR), answered as one report object as the report detail control reads it.
package backend;

import com.google.gson.JsonObject;

import static backend.Backend.Req;

/** POST /api/teapi/dy-biz/M_WR/<logic>: the tenant's logic run as Teapi runs it; the report comes back as an object, not a one-row list. */
final class WorkReports implements Backend.Route {
    private final Backend b;

    WorkReports(Backend b) {
        this.b = b;
    }

    @Override
    public String prefix() {
        return "/api/teapi/dy-biz/M_WR/";
    }

    @Override
    public Object handle(Req r, String rest) {
        JsonObject out = b.teapi.runLogic(b.auth.tenantSession(r), "M_WR", rest, r.body());
        out.add("kx_workreport", out.getAsJsonArray("kx_workreport").get(0));
        return out;
    }
}
