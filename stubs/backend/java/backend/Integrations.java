// Stand-in for the enterprise's integration server (its ipaas address): a flow's event published, its result fetched.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static backend.Backend.Req;
import static backend.Backend.obj;
import static backend.Backend.s;

/** POST /api/openapi<flow> runs the flow (server-gisintegrations.json "flows": a model logic on the tenant's records) → {code, data: {dynamicid}, msg};
 *  POST /api/openapi/getEventResult {dynamicid} → {code, data: {status: SUCCEEDED, output}, msg}. */
final class Integrations implements Backend.Route {
    private final Backend b;
    private final Map<String, JsonElement> results = new ConcurrentHashMap<>();

    Integrations(Backend b) {
        this.b = b;
    }

    @Override
    public String prefix() {
        return "/api/openapi";
    }

    @Override
    public Object handle(Req r, String rest) {
        Auth.Session s = b.auth.tenantSession(r);
        if (rest.equals("/getEventResult")) {
            JsonElement out = results.get(r.str("dynamicid"));
            if (out == null) return answer(404, null, "事件不存在");
            return answer(200, obj("status", "SUCCEEDED", "output", out), "success");
        }
        JsonElement flow = b.settings.getAsJsonObject("flows").get(rest);
        if (flow == null) return answer(404, null, "流程不存在: " + rest);
        JsonElement out = b.teapi.runLogic(s, s(flow.getAsJsonObject(), "modelcode"), s(flow.getAsJsonObject(), "modellogiccode"), r.body());
        String id = Teapi.newId();
        results.put(id, out);
        return answer(200, obj("dynamicid", id), "success");
    }

    private static Backend.Raw answer(int code, JsonObject data, String msg) {
        return new Backend.Raw(200, "application/json; charset=utf-8",
                Backend.GSON.toJson(obj("code", code, "data", data, "msg", msg)).getBytes(StandardCharsets.UTF_8));
    }
}
