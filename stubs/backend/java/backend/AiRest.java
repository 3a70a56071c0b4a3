// Stand-in backend: the AI part's settings (records-airest.json: a tenant's AI account, whose url "${base}" is this server's AI stand-in).
package backend;

import com.google.gson.JsonObject;

final class AiRest implements Backend.Route {
    AiRest(Backend b) {
        for (JsonObject row : b.teapi.table("T1001", "kx_sys_config")) {
            row.addProperty("sysvalue", Backend.s(row, "sysvalue").replace("${base}", b.base()));
        }
    }

    @Override
    public String prefix() {
        return "/api/airest/";
    }

    @Override
    public Object handle(Backend.Req r, String rest) {
        throw new Backend.Fail(404, 404, "no such path: " + rest);
    }
}
