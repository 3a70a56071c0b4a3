package backend;

// Stand-in for the approval (workflow) service of the business backend, /api/teapi/workflow/flow/*:
// process categories, the todo / done / mine lists of the signed-in account and their counts,
// (filtered by name, status, process type and application day), draft deletion, a task's detail with its trace, the next step's candidates; and (Workflow.Submit)
// a model logic sent with "__approvaldata" saves its record and moves the flow one step (a comment, choice 13, only joins the task's thread,
// as do the members that communicating, 12, adds;
// a share, 16, is traced with its recipients; the applicant's urge, 17, marks the task; a task sent back by af_turntype sendback returns to its sender once handled).
// Data: data/workflow.json {"<tenant>": {categories, definitions (ui config, choices, steps), instances}};
// changes live in memory.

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
                case "getflowcategorydetail": { // the categories of the processes one may apply for; with "__noauthpass" (the lists' filter) every defined process, those in no category under 其他
                    JsonArray cats = arr(t.get("categories")), rest = new JsonArray();
                    if (!"true".equals(r.str("__noauthpass"))) return cats;
                    java.util.Set<String> listed = new java.util.HashSet<>();
                    for (JsonElement c : cats) for (JsonElement p : arr(c.getAsJsonObject().get("af_processlist"))) listed.add(s(p.getAsJsonObject(), "af_processkey"));
                    JsonObject defs = t.has("definitions") ? t.getAsJsonObject("definitions") : new JsonObject();
                    for (String key : defs.keySet()) if (!listed.contains(key)) rest.add(obj("af_processkey", key, "af_processname", s(defs.getAsJsonObject(key), "name")));
                    JsonArray all = cats.deepCopy();
                    if (!rest.isEmpty()) all.add(obj("af_flowcategorycode", "other", "af_flowcategoryname", "其他", "af_parentcode", "0", "af_status", "1", "af_processlist", rest));
                    return all;
                }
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
                    String state = cond.has("flowstate") ? cond.get("flowstate").getAsString() : ""; // the status filter's codes, "8, 1"
                    String keys = cond.has("key") ? cond.get("key").getAsString() : ""; // the type filter's process keys, "leave, expense"
                    String from = cond.has("startdate") ? cond.get("startdate").getAsString() : "", to = cond.has("enddate") ? cond.get("enddate").getAsString() : ""; // the date range's days, "yyyy-MM-dd"
                    JsonArray hits = new JsonArray();
                    for (JsonElement e : instances) {
                        JsonObject i = e.getAsJsonObject();
                        if (!state.isEmpty() && !java.util.Arrays.asList(state.split(",\\s*")).contains(FLOWSTATES.getOrDefault(s(i, "af_statusname"), ""))) continue;
                        if (!keys.isEmpty() && !java.util.Arrays.asList(keys.split(",\\s*")).contains(s(i, "af_processdefinekey"))) continue;
                        String day = s(i, "af_applytime").isEmpty() ? "" : new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(Long.parseLong(s(i, "af_applytime"))));
                        // the done list's range (by default the last 3 months) is of the days handled, which the instances don't keep: not filtered
                        if (type != 1 && (!from.isEmpty() && day.compareTo(from) < 0 || !to.isEmpty() && day.compareTo(to) > 0)) continue;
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
                case "getflowstepdetail": {
                    JsonObject i = find(instances, "af_processinstanceid", r.str("af_processinstanceid"));
                    JsonObject def = def(t, i);
                    boolean end = s(i, "assignee").isEmpty();
                    JsonObject o = item(i);
                    o.remove("traces");
                    o.add("af_taskuiconfig", def.get("uiconfig"));
                    o.add("af_choices", def.get("choices"));
                    o.addProperty("af_hashandle", end || !me.equals(s(i, "assignee")));
                    o.addProperty("af_hasend", end);
                    o.addProperty("af_jointnode", false);
                    o.add("af_processtraces", i.get("traces"));
                    return o;
                }
                case "predictnextstepinfo": {
                    JsonObject i = find(instances, "af_taskid", r.str("af_taskid"));
                    if ("2".equals(r.str("af_choice"))) { // disagreeing does not pass: the flow ends, or, where the flow's turntype is choiceback, goes back to a node chosen (the nodes before are named as the app wants them)
                        StringBuilder keys = new StringBuilder(), names = new StringBuilder();
                        for (JsonElement n : before(def(t, i), i)) { keys.append(keys.length() > 0 ? "," : "").append(s(n.getAsJsonObject(), "key")); names.append(names.length() > 0 ? "," : "").append(s(n.getAsJsonObject(), "name")); }
                        return obj("af_nodekey", keys.toString(), "af_nodename", names.toString(), "af_nodetype", "endEvent", "af_turntype", def(t, i).has("turntype") ? s(def(t, i), "turntype") : "nopass", "af_nodecandidates", new JsonArray());
                    }
                    JsonObject next = "1".equals(r.str("af_choice")) || "101".equals(r.str("af_choice")) ? next(def(t, i), i) : null; // agree, or the applicant's submit (101)
                    if (next == null) return obj("af_nodetype", "endEvent", "af_nodecandidates", new JsonArray());
                    JsonArray who = new JsonArray();
                    who.add(obj("af_memberid", s(next, "assignee"), "af_membername", s(next, "membername")));
                    if (next.has("candidates")) who = next.getAsJsonArray("candidates"); // a step offering several people: the applicant picks one
                    return obj("af_nodekey", s(next, "key"), "af_nodename", s(next, "name"), "af_nodetype", "userTask", "af_jointnode", "false", "af_pick", "1", "af_nodecandidates", who);
                }
                case "getfallbacknodelist": {
                    JsonObject i = find(instances, "af_processinstanceid", r.str("af_processinstanceid"));
                    JsonArray nodes = new JsonArray();
                    for (JsonElement n : before(def(t, i), i)) nodes.add(obj("af_nodekey", s(n.getAsJsonObject(), "key"), "af_nodeName", s(n.getAsJsonObject(), "name")));
                    return nodes;
                }
                case "getfallbacknodedetail": {
                    JsonObject i = find(instances, "af_processinstanceid", r.str("af_processinstanceid"));
                    for (JsonElement e : before(def(t, i), i)) {
                        JsonObject n = e.getAsJsonObject();
                        if (!s(n, "key").equals(r.str("af_taskkey"))) continue;
                        JsonArray who = new JsonArray();
                        who.add(obj("af_memberid", s(n, "assignee"), "af_membername", s(n, "membername")));
                        return obj("af_nodekey", s(n, "key"), "af_nodename", s(n, "name"), "af_nodetype", "userTask", "af_jointnode", "false", "af_pick", "1", "af_nodecandidates", who);
                    }
                    throw Backend.fail("不可退回的节点: " + r.str("af_taskkey"));
                }
                case "preaddflow": {
                    String key = r.str("af_processdefinekey");
                    JsonObject def = t.getAsJsonObject("definitions").getAsJsonObject(key);
                    if (def == null) throw Backend.fail("流程不存在: " + key);
                    return obj("af_processdefineid", key + ":1:1", "af_processdefinekey", key, "af_processdefinename", s(def, "name"),
                            "af_uiconfig", def.has("applyui") ? def.get("applyui") : def.get("uiconfig"));
                }
                default:
                    throw new Fail(404, 404, "no such path: workflow/flow/" + op);
            }
        }
    }

    private static JsonObject find(JsonArray instances, String key, String value) {
        for (JsonElement e : instances) if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        throw Backend.fail("流程实例不存在: " + value);
    }

    private static JsonObject def(JsonObject t, JsonObject i) {
        return t.getAsJsonObject("definitions").getAsJsonObject(s(i, "af_processdefinekey"));
    }

    /** The step after the instance's current one (the first after the application), null at the last. */
    private static JsonObject next(JsonObject def, JsonObject i) {
        JsonArray steps = arr(def.get("steps"));
        int k = 0;
        while (k < steps.size() && !s(steps.get(k).getAsJsonObject(), "key").equals(s(i, "af_taskkey"))) k++;
        k = k == steps.size() ? 0 : k + 1;
        return k < steps.size() ? steps.get(k).getAsJsonObject() : null;
    }

    /** The nodes a task can be sent back to: the application (its applicant) and the steps before the current one. */
    private static JsonArray before(JsonObject def, JsonObject i) {
        JsonArray nodes = new JsonArray();
        nodes.add(obj("key", "af_initiatetask", "name", "发起申请", "assignee", s(i, "af_applyusercode"), "membername", s(i, "af_applyusername")));
        for (JsonElement e : arr(def.get("steps"))) {
            if (s(e.getAsJsonObject(), "key").equals(s(i, "af_taskkey"))) return nodes;
            nodes.add(e);
        }
        return nodes;
    }

    /** The current task of the instance handled by me with the "__approvaldata" of a model logic: traced, then on to the next step or ended. */
    private JsonObject step(Auth.Session s, JsonObject a, String businessKey) {
        JsonObject t = data.getAsJsonObject(s.tenant);
        String me = s(s.account, "accountcode");
        JsonArray instances = arr(t.get("instances"));
        synchronized (instances) {
            if (s(a, "af_processinstanceid").isEmpty()) return apply(t, s, a, businessKey);
            JsonObject i = find(instances, "af_processinstanceid", s(a, "af_processinstanceid"));
            String choice = s(a, "af_choice");
            boolean withdraw = "5".equals(choice), urge = "17".equals(choice);
            if (!s(a, "af_taskid").equals(s(i, "af_taskid")) || !me.equals(withdraw || urge ? s(i, "af_applyusercode") : s(i, "assignee"))) {
                throw Backend.fail("任务已处理或不属于当前用户");
            }
            String now = String.valueOf(System.currentTimeMillis());
            if ("13".equals(choice)) { // a comment: a review trace of the current task, whose thread groups by the task; the flow stays
                JsonArray review = new JsonArray();
                review.add(obj("af_id", "RV" + System.nanoTime(), "af_type", "0", "af_msg", s(a, "af_comments"), "af_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
                arr(i.get("traces")).add(obj("af_taskid", s(i, "af_taskid"), "af_group", s(i, "af_taskid"), "af_taskcategory", "review", "af_actid", s(i, "af_taskkey"), "af_actname", s(i, "af_taskname"),
                        "af_assignee", s(s.account, "username1"), "af_assigneecode", me, "af_handletime", now, "af_choice", choice, "af_choicename", s(a, "af_choicename"), "af_copysend", "", "af_reviews", review, "af_attachments", new JsonArray()));
                return answer(i);
            }
            if ("12".equals(choice)) { // communicate: the members given join the task's thread, each traced there; the flow stays
                for (JsonObject m : b.teapi.table(s.tenant, "af_membertree")) if (("," + s(a, "af_nextstepusers") + ",").contains("," + s(m, "af_memberid") + ","))
                    arr(i.get("traces")).add(obj("af_taskid", s(i, "af_taskid"), "af_group", s(i, "af_taskid"), "af_taskcategory", "communicate", "af_actid", s(i, "af_taskkey"), "af_actname", s(i, "af_taskname"),
                            "af_assignee", s(m, "af_membername"), "af_assigneecode", s(m, "af_memberid"), "af_postname", s(m, "af_postname"), "af_handletime", now, "af_choice", choice,
                            "af_choicename", s(a, "af_choicename"), "af_copysend", "", "af_reviews", new JsonArray(), "af_attachments", new JsonArray()));
                return answer(i);
            }
            if (urge) { // the applicant urges the current task: its todo item carries the urge mark
                i.addProperty("af_urge", "1");
                return answer(i);
            }
            arr(i.get("traces")).add(obj("af_actid", s(i, "af_taskkey"), "af_actname", s(i, "af_taskname"), "af_assignee", s(s.account, "username1"), "af_assigneecode", me,
                    "af_handletime", now, "af_comments", s(a, "af_comments"), "af_choice", choice, "af_choicename", s(a, "af_choicename"), "af_taskcategory", s(i, "af_taskcategory"), "af_copysend", s(a, "af_notifyusers"), "af_reviews", new JsonArray(), "af_attachments", new JsonArray()));
            if ("16".equals(choice)) return answer(i); // a share: traced with its recipients (af_copysend), the flow stays
            if (!withdraw) i.getAsJsonArray("handledby").add(me);
            // 0 submit (101 from the applicant's task), 1 agree: the next step; 4 send back (2 disagree where the flow turns back by choice): the node chosen; 7 transfer, 11 add signers: the same step for the users given
            // a task sent back with af_turntype sendback goes, once its node has handled it, straight back to the node that sent it; fallback (step by step) goes through the steps again
            JsonObject next = "1".equals(choice) || "0".equals(choice) || "101".equals(choice) ? (i.has("returnto") ? i.remove("returnto").getAsJsonObject() : next(def(t, i), i)) : null;
            for (JsonElement n : "4".equals(choice) || "2".equals(choice) && def(t, i).has("turntype") ? before(def(t, i), i) : new JsonArray()) if (s(n.getAsJsonObject(), "key").equals(s(a, "af_fallbacknodekey"))) {
                next = n.getAsJsonObject();
                if ("sendback".equals(s(a, "af_turntype"))) i.add("returnto", obj("key", s(i, "af_taskkey"), "name", s(i, "af_taskname"), "assignee", s(i, "assignee")));
            }
            if ("7".equals(choice) || "11".equals(choice)) next = obj("key", s(i, "af_taskkey"), "name", s(i, "af_taskname"));
            if (next != null) {
                i.addProperty("af_statusname", "审批中");
                String users = s(a, "af_nextstepusers");
                i.addProperty("assignee", users.isEmpty() ? s(next, "assignee") : users);
                i.addProperty("af_taskkey", s(next, "key"));
                i.addProperty("af_taskname", s(next, "name"));
                i.addProperty("af_taskid", "TK" + System.nanoTime());
                i.addProperty("af_createtime", now);
                i.addProperty("af_taskcategory", "7".equals(choice) ? "delegate" : "11".equals(choice) ? "contersign" : ""); // the new task's kind, shown on its trace
            } else {
                i.addProperty("assignee", "");
                i.addProperty("af_statusname", "1".equals(choice) ? "通过" : "2".equals(choice) ? "不通过" : withdraw ? "撤回" : "已终止");
                i.addProperty("af_endtime", now);
            }
            return answer(i);
        }
    }

    private static JsonObject answer(JsonObject i) {
        return obj("af_processinstanceid", s(i, "af_processinstanceid"), "af_processdefineid", s(i, "af_processdefineid"),
                "af_taskid", s(i, "af_taskid"), "af_taskname", s(i, "af_taskname"), "af_businesskey", s(i, "af_businesskey"));
    }

    /** A new application of a definition: an instance waiting at the applicant's own task until it is submitted. */
    private static JsonObject apply(JsonObject t, Auth.Session s, JsonObject a, String businessKey) {
        String key = s(a, "af_processdefinekey"), now = String.valueOf(System.currentTimeMillis());
        JsonObject def = t.getAsJsonObject("definitions").getAsJsonObject(key);
        if (def == null) throw Backend.fail("流程不存在: " + key);
        JsonObject i = obj("af_processinstanceid", "PI" + System.nanoTime(), "af_processinstancename", s(a, "af_processinstancename"),
                "af_processdefinekey", key, "af_processdefineid", key + ":1:1", "af_processdefinename", s(def, "name"),
                "af_taskid", "TK" + System.nanoTime(), "af_taskkey", "af_initiatetask", "af_taskname", "发起申请", "af_createtime", now,
                "af_assigned", "1", "af_applyusercode", s(s.account, "accountcode"), "af_applyusername", s(s.account, "username1"), "af_applytime", now,
                "af_statusname", "草稿", "af_endtime", "", "af_operator", "", "af_isfallback", "0", "assignee", s(s.account, "accountcode"),
                "handledby", new JsonArray(), "af_businesskey", businessKey, "traces", new JsonArray());
        arr(t.get("instances")).add(i);
        return answer(i);
    }

    /** /api/teapi/dy-biz/<model>/<logic>: with "__approvaldata" the logic runs and the flow moves; other calls go to Teapi. */
    static final class Submit implements Backend.Route {
        private final Backend b;

        Submit(Backend b) {
            this.b = b;
        }

        @Override
        public String prefix() {
            return "/api/teapi/dy-biz/";
        }

        @Override
        public Object handle(Req r, String rest) throws Exception {
            if (!r.body().has("__approvaldata")) return b.teapi.handle(r, "dy-biz/" + rest);
            Auth.Session s = b.auth.tenantSession(r);
            String[] codes = rest.split("/");
            JsonObject out = b.teapi.runLogic(s, codes[0], codes[1], r.body());
            JsonArray saved = out.entrySet().iterator().next().getValue().getAsJsonArray();
            String businessKey = saved.size() > 0 ? s(saved.get(0).getAsJsonObject(), "id") : "";
            for (Backend.Route x : b.routes) if (x instanceof Workflow) out.add("__approvaldata", ((Workflow) x).step(s, r.body().getAsJsonObject("__approvaldata"), businessKey));
            return out;
        }
    }

    /** The list filter's status codes by the status names instances carry. */
    private static final java.util.Map<String, String> FLOWSTATES = java.util.Map.of("草稿", "8", "审批中", "1", "已终止", "3", "通过", "4", "不通过", "5", "撤回", "7");

    /** Query type 0: waiting for me; 1: I have handled it; 2: I applied. */
    private static boolean kind(JsonObject i, String me, int type) {
        switch (type) {
            case 0: return me.equals(s(i, "assignee"));
            case 1: return arr(i.get("handledby")).contains(new com.google.gson.JsonPrimitive(me));
            default: return me.equals(s(i, "af_applyusercode"));
        }
    }

    private static JsonObject item(JsonObject i) {
        JsonObject o = i.deepCopy();
        o.remove("assignee");
        o.remove("handledby");
        o.remove("traces");
        return o;
    }
}
