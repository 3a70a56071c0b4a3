// Stand-in for the tenant's smart agent service (POST <smartagent>/api/smartagent/agent/run) that the smartrequest action and the
// page of home's agent panel call, and for the agent module's switch in the config center (Switch).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import static backend.Backend.obj;
import static backend.Backend.s;

/** Runs an agent of server-*.json "agents" (a lookup: the first record of its table whose field holds the input's keyword, answered with
 *  its answer fields and the count found): {code 200, data {data}}, or, with "stream", the events STRUCTURED_RESULT and DONE. */
final class SmartAgents implements Backend.Route {
    private final Backend b;

    SmartAgents(Backend b) {
        this.b = b;
    }

    @Override
    public String prefix() {
        return "/api/smartagent/agent/run";
    }

    @Override
    public Object handle(Backend.Req r, String rest) {
        Auth.Session session = b.auth.tenantSession(r);
        JsonObject body = r.body();
        JsonObject agent = b.settings.getAsJsonObject("agents").getAsJsonObject(s(body.getAsJsonObject("agent_config"), "agent_code"));
        JsonObject result = null;
        if (agent != null) {
            String keyword = "";
            for (var in : body.getAsJsonObject("input").entrySet()) // the input's keyword, at its top or in an object of it
                if (in.getValue().isJsonObject()) keyword = s(in.getValue().getAsJsonObject(), "keyword");
                else if (in.getKey().equals("keyword")) keyword = in.getValue().getAsString();
            int count = 0;
            result = new JsonObject();
            for (JsonObject rec : b.teapi.table(session.tenant, s(agent, "objectcode"))) {
                if (keyword.isEmpty() || !s(rec, s(agent, "field")).contains(keyword)) continue;
                if (count++ == 0) for (var f : agent.getAsJsonArray("answer")) result.addProperty(f.getAsString(), s(rec, f.getAsString()));
            }
            result.addProperty("count", String.valueOf(count));
        }
        if (body.has("stream") && body.get("stream").getAsBoolean()) {
            String sse = agent == null ? "event:ERROR\ndata:" + obj("type", "ERROR", "data", obj("code", "404", "message", "agent not found")) + "\n\n"
                    : "event:STRUCTURED_RESULT\ndata:" + obj("type", "STRUCTURED_RESULT", "data", result) + "\n\nevent:DONE\ndata:" + obj("type", "DONE", "data", new JsonObject()) + "\n\n";
            return new Backend.Raw(200, "text/event-stream; charset=utf-8", sse.getBytes(StandardCharsets.UTF_8));
        }
        JsonObject answer = agent == null ? obj("code", 404, "msg", "agent not found") : obj("code", 200, "data", obj("data", result));
        return new Backend.Raw(200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The smart agent module's config center (POST /api/common_smartagent/<version>/bizconf/getconfigdata, whose switch decides
     *  home's agent entry): {configs} of the tenant in server-*.json "agentconfigs", none for other tenants. */
    static final class Switch implements Backend.Route {
        private final Backend b;

        Switch(Backend b) {
            this.b = b;
        }

        @Override
        public String prefix() {
            return "/api/common_smartagent/";
        }

        @Override
        public Object handle(Backend.Req r, String rest) {
            JsonElement configs = b.settings.getAsJsonObject("agentconfigs").get(b.auth.tenantSession(r).tenant);
            return obj("configs", configs == null ? new JsonArray() : configs);
        }
    }
}
