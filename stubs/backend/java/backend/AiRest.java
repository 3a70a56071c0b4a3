// Stand-in backend: the AI part's tenant settings (records-airest.json: the AI account, whose url "${base}" is this server's AI
// stand-in) and the API of the H5 module "storeaudit" (visits-airest.json) as module services answer: {code, data, msg}.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

final class AiRest implements Backend.Route {
    private final Backend b;

    AiRest(Backend b) {
        this.b = b;
        for (JsonObject row : b.teapi.table("T1001", "kx_sys_config")) {
            row.addProperty("sysvalue", Backend.s(row, "sysvalue").replace("${base}", b.base()));
        }
    }

    /** POST /api/storeaudit/v1.0/audit/list?storeid=..., body {month}: the tenant's audits of that store and month;
     *  POST .../audit/save, body {storeid, month, title, score}: a new audit (as the send queue posts it, answered in resp_data). */
    @Override
    public String prefix() {
        return "/api/storeaudit/v1.0/";
    }

    @Override
    public Object handle(Backend.Req r, String rest) {
        List<JsonObject> all = b.teapi.table(b.auth.tenantSession(r).tenant, "kx_store_audit");
        if (rest.equals("audit/save")) {
            JsonObject a = Backend.obj("id", "AU-" + (400 + all.size()));
            for (String k : new String[] {"storeid", "month", "title", "score"}) {
                if (Backend.s(r.body(), k).isEmpty()) throw Backend.fail(k + " wanted");
                a.addProperty(k, Backend.s(r.body(), k));
            }
            synchronized (all) {
                all.add(a);
            }
            return Backend.obj("id", Backend.s(a, "id"));
        }
        if (!rest.equals("audit/list")) throw new Backend.Fail(404, 404, "no such path: " + rest);
        String store = r.query.getOrDefault("storeid", "");
        JsonArray list = new JsonArray();
        synchronized (all) {
            for (JsonObject a : all) {
                if (Backend.s(a, "storeid").equals(store) && Backend.s(a, "month").equals(Backend.s(r.body(), "month"))) list.add(a);
            }
        }
        JsonObject out = Backend.obj("code", 200, "data", Backend.obj("list", list), "msg", "");
        return new Backend.Raw(200, "application/json; charset=utf-8", Backend.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }
}
