// Stand-in for the log server at the address of the enterprise's flyeye config: a tenant's probe config
// (/api/probe/getconfig, data/flylog.json), the SDK switch (/api/sdk/init) and the log client's own errors (/api/sdk/uploadexception, taken).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import static backend.Backend.Req;

final class FlyLogs implements Backend.Route {
    private final JsonObject data;

    FlyLogs(Backend b) throws Exception {
        data = b.readJson("flylog.json").getAsJsonObject();
    }

    @Override
    public String prefix() {
        return "/api/probe/";
    }

    @Override
    public Object handle(Req r, String rest) {
        if (!rest.equals("getconfig")) throw new Backend.Fail(404, 404, "no such path: " + r.path);
        return answer(data.getAsJsonObject("probe").get(r.str("tenantcode")));
    }

    /** The log server's envelope: {result, data}. */
    static Backend.Raw answer(JsonElement data) {
        JsonObject o = Backend.obj("result", data != null, "data", data);
        return new Backend.Raw(200, "application/json; charset=utf-8", Backend.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static final class Sdk implements Backend.Route {
        private final JsonObject data;

        Sdk(Backend b) throws Exception {
            data = b.readJson("flylog.json").getAsJsonObject();
        }

        @Override
        public String prefix() {
            return "/api/sdk/";
        }

        @Override
        public Object handle(Req r, String rest) {
            switch (rest) {
                case "init": return answer(data.get("sdk"));
                case "uploadexception": return answer(new JsonObject());
                default: throw new Backend.Fail(404, 404, "no such path: " + r.path);
            }
        }
    }
}
