package backend;

// Stand-in for the display-officer calculation service (/api/displayofficer/<version>/calc/) that the rule validator
// submits its photos to and polls for the result. A photo counts only when it is in this server's object store; no
// recognition engine runs here, so a stored photo is processed with nothing recognised on it and the rest fail.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import static backend.Backend.Req;
import static backend.Backend.obj;
import static backend.Backend.s;

final class DisplayOfficer implements Backend.Route {
    private final Backend b;
    private final Map<String, JsonObject> tasks = new java.util.concurrent.ConcurrentHashMap<>();

    DisplayOfficer(Backend b) {
        this.b = b;
    }

    @Override
    public String prefix() {
        return "/api/displayofficer/";
    }

    @Override
    public Object handle(Req r, String rest) {
        b.auth.tenantSession(r);
        if (rest.endsWith("/calc/submit")) {
            JsonArray progress = new JsonArray();
            int stored = 0;
            for (JsonElement e : r.body().getAsJsonArray("images")) {
                String url = s(e.getAsJsonObject(), "url");
                boolean ok = url.contains("/oss/") && b.objects.containsKey(url.substring(url.indexOf("/oss/") + 5));
                if (ok) stored++;
                progress.add(obj("seq", progress.size() + 1, "isgroup", 0, "tasktype", "", "imageurls", List.of(url), "datastatus", ok ? 2 : 3,
                        "identityid", s(e.getAsJsonObject(), "identityid"), "scenecode", "", "scenename", "", "msg", ok ? "" : "no such photo"));
            }
            if (progress.isEmpty()) throw Backend.fail("images wanted");
            String id = Teapi.newId();
            tasks.put(id, obj("total", progress.size(), "success", stored, "failure", progress.size() - stored,
                    "status", stored == progress.size() ? 2 : 3, "scenematch", "0", "result", new JsonArray(), "progress", progress));
            return id;
        }
        if (rest.endsWith("/calc/getResult")) {
            JsonObject task = tasks.get(r.str("taskid"));
            if (task == null) throw Backend.fail("no such task: " + r.str("taskid"));
            return task;
        }
        throw Backend.fail("no such path: " + rest);
    }
}
