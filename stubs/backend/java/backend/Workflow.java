package backend;

// Stand-in for the approval (workflow) service of the business backend, /api/teapi/workflow/flow/*:
// process categories, the todo / done / mine lists of the signed-in account and their counts,
// draft deletion. Data: data/workflow.json {"<tenant>": {categories, instances}}; changes live in memory.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Backend.Fail;
import static backend.Backend.Req;
import static backend.Backend.arr;
import static backend.Backend.obj;
import static backend.Backend.s;

final class Workflow implements Backend.Route {
    private final Backend b;
    private final JsonObject data;

    Workflow(Backend b) throws Exception {
        this.b = b;
        this.data = b.readJsonAll("workflow").getAsJsonObject();
    }

    @Override
    public String prefix() {
        return "/api/teapi/workflow/flow/";
    }

    @Override
    public Object handle(Req r, String op) {
        Auth.Session s = b.auth.tenantSession(r);
        JsonObject t = data.has(s.tenant) ? data.getAsJsonObject(s.tenant) : obj("categories", new JsonArray(), "instances", new JsonArray());
        String me = s(s.account, "accountcode");
        JsonArray instances = arr(t.get("instances"));
        synchronized (instances) {
            switch (op) {
                case "getflowcategorydetail":
                    return arr(t.get("categories"));
                case "getmyprocesscount": {
                    int todo = 0, review = 0;
                    for (JsonElement e : instances) {
                        if (kind(e.getAsJsonObject(), me, 0)) todo++;
                        if (kind(e.getAsJsonObject(), me, 1)) review++;
                    }
                    return obj("todocount", todo, "reviewcount", review);
                }
                case "getmyprocesslist": {
                    JsonObject body = r.body();
                    int type = body.has("af_querytype") ? body.get("af_querytype").getAsInt() : 0;
                    int index = Math.max(1, body.has("af_pageindex") ? body.get("af_pageindex").getAsInt() : 1);
                    int size = Math.max(1, body.has("af_pagesize") ? body.get("af_pagesize").getAsInt() : 20);
                    JsonObject cond = body.has("af_querycondition") && body.get("af_querycondition").isJsonObject()
                            ? body.getAsJsonObject("af_querycondition") : new JsonObject();
                    String name = cond.has("processinstancename") ? cond.get("processinstancename").getAsString() : "";
                    JsonArray hits = new JsonArray();
                    for (JsonElement e : instances) {
                        JsonObject i = e.getAsJsonObject();
                        if (kind(i, me, type) && s(i, "af_processinstancename").contains(name)) hits.add(item(i));
                    }
                    JsonArray page = new JsonArray();
                    for (int k = (index - 1) * size; k < Math.min(hits.size(), index * size); k++) page.add(hits.get(k));
                    return obj("af_items", page, "af_pagesize", size, "af_pagecount", (hits.size() + size - 1) / size, "af_itemcount", hits.size());
                }
                case "batchDelete": {
                    JsonArray ids = arr(r.body().get("af_processinstanceids"));
                    instances.asList().removeIf(e -> "草稿".equals(s(e.getAsJsonObject(), "af_statusname")) && me.equals(s(e.getAsJsonObject(), "af_applyusercode"))
                            && ids.contains(e.getAsJsonObject().get("af_processinstanceid")));
                    return true;
                }
                default:
                    throw new Fail(404, 404, "no such path: workflow/flow/" + op);
            }
        }
    }

    /** Query type 0: waiting for me; 1: I have handled it; 2: I applied. */
    private static boolean kind(JsonObject i, String me, int type) {
        switch (type) {
            case 0: return me.equals(s(i, "assignee")) && !"已完成".equals(s(i, "af_statusname"));
            case 1: return arr(i.get("handledby")).contains(new com.google.gson.JsonPrimitive(me));
            default: return me.equals(s(i, "af_applyusercode"));
        }
    }

    private static JsonObject item(JsonObject i) {
        JsonObject o = i.deepCopy();
        o.remove("assignee");
        o.remove("handledby");
        return o;
    }
}
