package backend;

// Stand-in for the track page's header counts (model M_M13_TRACKSUM, models-workreports-tracks.json), registered in Backend.java
// before Workflow$Submit (whose dy-biz prefix would take it): the tenant's visit track points (kx_visittrack) counted by
// their line type, answered as one object {<linetype>count: n} under kx_m13_tracksum, as the track control reads its header.

import com.google.gson.JsonObject;

import java.util.List;

import static backend.Backend.Req;
import static backend.Backend.s;

final class TrackCounts implements Backend.Route {
    private final Backend b;

    TrackCounts(Backend b) {
        this.b = b;
    }

    @Override
    public String prefix() {
        return "/api/teapi/dy-biz/M_M13_TRACKSUM/";
    }

    @Override
    public Object handle(Req r, String rest) {
        List<JsonObject> table = b.teapi.table(b.auth.tenantSession(r).tenant, "kx_visittrack");
        JsonObject counts = new JsonObject();
        synchronized (table) {
            for (JsonObject rec : table) {
                String key = s(rec, "linetype") + "count";
                counts.addProperty(key, String.valueOf((counts.has(key) ? counts.get(key).getAsInt() : 0) + 1));
            }
        }
        JsonObject out = new JsonObject();
        out.add("kx_m13_tracksum", counts);
        return out;
    }
}
