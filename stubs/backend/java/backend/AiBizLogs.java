// Stand-in for the AI server's business log (POST /api/ai/log/bizlog/insert, body {bizLogs: [...]}): the AI SDK sends the
// logs of its failed requests at its next start; they are kept per account (header Account) and answered with status 1,
// the SDK's sign that the batch is stored (it then deletes its local rows).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static backend.Backend.arr;
import static backend.Backend.obj;

public final class AiBizLogs implements Backend.Route {
    private final Map<String, List<JsonObject>> logs = new ConcurrentHashMap<>();

    AiBizLogs(Backend b) {
    }

    /** The business logs that the account's AI SDK has sent (for tests). */
    public static List<JsonObject> logs(HttpServer http, String account) {
        for (Backend.Route x : Backend.of(http).routes) if (x instanceof AiBizLogs) return ((AiBizLogs) x).logs.getOrDefault(account, new ArrayList<>());
        return new ArrayList<>();
    }

    @Override
    public String prefix() {
        return "/api/ai/log/bizlog/insert";
    }

    @Override
    public Object handle(Backend.Req r, String rest) {
        if (r.header("Account").isEmpty() || r.header("Access-Key").isEmpty()) throw new Backend.Fail(401, 401, "account and access key wanted");
        List<JsonObject> kept = logs.computeIfAbsent(r.header("Account"), k -> java.util.Collections.synchronizedList(new ArrayList<>()));
        for (JsonElement e : arr(r.body().get("bizLogs"))) kept.add(e.getAsJsonObject());
        JsonObject o = obj("status", 1, "code", "200", "message", "success", "data", null);
        return new Backend.Raw(200, "application/json; charset=utf-8", Backend.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }
}
