// Stand-in backend: the work report list logic (M_WORKREPORT/L_WR_LIST) paged as the app asks, the page given back under "pagingmodel" as the app reads it;
// a work moment's detail (M_GZQ_GET) answered as one object.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static backend.Backend.Req;

/** POST /api/teapi/dy-biz/M_WORKREPORT/L_WR_LIST {kx_workreport, pagingmodel {pageIndex, pageSize}}: the tenant's list logic, that page of it and its item count. */
final class ReportPages implements Backend.Route {
    private final Backend b;

    ReportPages(Backend b) {
        this.b = b;
    }

    @Override
    public String prefix() {
        return "/api/teapi/dy-biz/M_WORKREPORT/L_WR_LIST";
    }

    @Override
    public Object handle(Req r, String rest) {
        JsonObject body = r.body();
        JsonObject out = b.teapi.runLogic(b.auth.tenantSession(r), "M_WORKREPORT", "L_WR_LIST", body);
        JsonObject paging = body.has("pagingmodel") ? body.getAsJsonObject("pagingmodel") : new JsonObject();
        JsonArray all = out.getAsJsonArray("kx_workreport"), page = new JsonArray();
        int index = paging.has("pageIndex") ? paging.get("pageIndex").getAsInt() : 0, size = paging.has("pageSize") ? paging.get("pageSize").getAsInt() : all.size();
        for (int i = index * size; i < all.size() && i < (index + 1) * size; i++) page.add(all.get(i));
        out.add("kx_workreport", page);
        paging.addProperty("itemCount", all.size());
        out.add("pagingmodel", paging);
        return out;
    }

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
