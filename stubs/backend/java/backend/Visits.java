package backend;

// Stand-in for the store-visit service of the business backend, /api/customervisit/<version>/*: the visit works
// (flows with their steps) a customer type has, the visit switches, visit purposes, and the visit records that the
// steps submit (stored, and answered back as the step status, the last-visit info and the stores still being visited; also
// rows of the offline table kx_visit_workrecord, model M_VISIT_WORKRECORD).
// Data: data/visits.json {"<tenant>": {works, configs, purposes, needpurpose, purposetypes (customer types that need
// purposes), completevisit, stores, plan (customers in today's visit plan), durations (customer id: most minutes in
// store)}}; records and chosen purposes live in memory.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import static backend.Backend.Req;
import static backend.Backend.arr;
import static backend.Backend.obj;
import static backend.Backend.s;

final class Visits implements Backend.Route {
    private final Backend b;
    private final JsonObject data;
    /** Visit records of all tenants: {tenant, recordid, recorddate, userid, customerid, visittime, workid, stepid, …}. */
    final JsonArray records = new JsonArray();
    private final JsonObject purposesChosen = new JsonObject();
    private long nextId = 1;

    Visits(Backend b) throws Exception {
        this.b = b;
        this.data = b.readJsonAll("visits").getAsJsonObject();
    }

    @Override
    public String prefix() {
        return "/api/customervisit/";
    }

    /** The visit service's envelope carries an empty error_code on success, which the app's visit calls read. */
    @Override
    public Object handle(Req r, String rest) {
        byte[] body = Backend.GSON.toJson(obj("error_code", "", "resp_data", answer(r, rest))).getBytes(StandardCharsets.UTF_8);
        return new Backend.Raw(200, "application/json; charset=utf-8", body);
    }

    private synchronized Object answer(Req r, String rest) {
        Auth.Session s = b.auth.tenantSession(r);
        JsonObject t = data.has(s.tenant) ? data.getAsJsonObject(s.tenant) : new JsonObject();
        String op = rest.substring(rest.indexOf('/') + 1), customer = r.str("customerid");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        switch (op) {
            case "visitworkexecute/customerVisitWork": {
                JsonArray works = new JsonArray();
                for (JsonElement e : arr(t.get("works"))) {
                    JsonObject w = e.getAsJsonObject().deepCopy();
                    if (!s(w, "customertype").isEmpty() && !s(w, "customertype").equals(r.str("customertype"))) continue;
                    w.addProperty("expires", String.valueOf(System.currentTimeMillis() + 86_400_000L));
                    w.addProperty("servertimestamp", String.valueOf(System.currentTimeMillis()));
                    works.add(w);
                }
                return works;
            }
            case "bizconf/getconfigdata":
                return obj("configs", arr(t.get("configs")), "extend", new JsonObject());
            case "visitworkexecute/checkInVisitPlan":
                return arr(t.get("plan")).contains(new com.google.gson.JsonPrimitive(customer));
            case "visitworkexecute/getVisitStepList":
                for (JsonElement e : arr(t.get("works")))
                    if (s(e.getAsJsonObject(), "workid").equals(r.str("workid"))) return obj("steps", e.getAsJsonObject().get("steps"));
                return obj("steps", new JsonArray());
            case "visitworkexecute/getVisitWorkStatus": {
                JsonArray mine = new JsonArray();
                for (JsonElement e : records) {
                    JsonObject x = e.getAsJsonObject();
                    if (s(x, "tenant").equals(s.tenant) && s(x, "customerid").equals(customer) && s(x, "workid").equals(r.str("workid"))
                            && s(x, "recorddate").equals(today)) mine.add(x);
                }
                return obj("workrecord", mine);
            }
            case "visitworkexecute/saveVisitWorkRecord":
                return obj("recordid", s(record(s, r.body()), "recordid"));
            case "visitworkexecute/getExecutionConfig": {
                JsonObject last = null;
                for (JsonElement e : records) {
                    JsonObject x = e.getAsJsonObject();
                    if (s(x, "tenant").equals(s.tenant) && s(x, "customerid").equals(customer) && s(x, "recorddate").equals(r.str("visitdate"))) last = x;
                }
                JsonElement purposes = purposesChosen.get(s.tenant + "/" + customer);
                String need = arr(t.get("purposetypes")).contains(new com.google.gson.JsonPrimitive(r.str("customertype"))) ? "1" : s(t, "needpurpose");
                return obj("needpurpose", obj("needpurpose", need), "hadvisitedinfo", obj("hadvisitflag", last != null,
                        "workid", last == null ? "" : s(last, "workid"), "purposeids", purposes));
            }
            case "visitworkexecute/checkUncompletedVisitWork": {
                // the position's customers visited today whose records reach no end step are still being visited
                java.util.Map<String, Boolean> open = new java.util.LinkedHashMap<>();
                for (JsonElement e : records) {
                    JsonObject x = e.getAsJsonObject();
                    if (s(x, "tenant").equals(s.tenant) && s(x, "position").equals(s.position) && s(x, "recorddate").equals(today))
                        open.merge(s(x, "customerid"), !endStep(t, s(x, "stepid")), Boolean::logicalAnd);
                }
                open.values().removeIf(v -> !v);
                if (open.isEmpty()) return obj("hasunfinished", false);
                JsonObject c = t.getAsJsonObject("completevisit");
                JsonArray visiting = new JsonArray();
                for (String id : open.keySet()) {
                    String name = "";
                    for (JsonElement e : arr(t.get("stores"))) if (s(e.getAsJsonObject(), "id").equals(id)) name = s(e.getAsJsonObject(), "name");
                    visiting.add(obj("customerid", id, "customername", name, "pagecode", s(c, "pagecode")));
                }
                long limit = c.get("pauselimit").getAsLong();
                return obj("hasunfinished", true, "allow_pause", true, "pause_limit", limit, "customer_types", s(c, "customertypes"),
                        "can_pause", open.size() < limit, "paused_visiting_customers", visiting);
            }
            case "visitworkexecute/pauseLastVisitCustomer":
                return new JsonObject();
            case "visitworkexecute/getDurationInStore": {
                // a customer with a most stay (minutes, "durations") is checked; in store since its first record of today
                JsonObject most = t.has("durations") ? t.getAsJsonObject("durations") : new JsonObject();
                if (!most.has(customer)) return new JsonObject();
                String in = "";
                for (JsonElement e : records) {
                    JsonObject x = e.getAsJsonObject();
                    if (in.isEmpty() && s(x, "tenant").equals(s.tenant) && s(x, "customerid").equals(customer) && s(x, "recorddate").equals(today)) in = s(x, "visittime");
                }
                return obj("needCheckDuration", true, "atMostDuration", s(most, customer), "hadInStore", !in.isEmpty(), "inStoreTimeStamp", in);
            }
            case "purpose/getPurposeList":
                return obj("list", arr(t.get("purposes")), "pages", 1);
            case "visitworkexecute/saveVisitPurpose":
            case "visitworkexecute/changeVisitPurpose":
                purposesChosen.add(s.tenant + "/" + customer, r.body().get("purposeids"));
                return new JsonObject();
            default:
                throw new Backend.Fail(404, 404, "no such path: " + rest);
        }
    }

    /** A visit step's record (a step submitted, or skipped with its skipreason), kept for the visit calls and fed to the
     *  offline table kx_visit_workrecord that the step list reads today's records from. */
    synchronized JsonObject record(Auth.Session s, JsonObject in) {
        JsonObject x = new JsonObject();
        String time = s(in, "submittertime").isEmpty() ? String.valueOf(System.currentTimeMillis()) : s(in, "submittertime");
        for (String k : new String[]{"customerid", "customertype", "workid", "stepid", "casecode", "visitcontent", "visitcontentid", "skipreason"})
            x.addProperty(k, s(in, k));
        x.addProperty("tenant", s.tenant);
        x.addProperty("position", s.position);
        x.addProperty("recordid", String.valueOf(nextId++));
        x.addProperty("recorddate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        x.addProperty("userid", s(in, "submitter"));
        x.addProperty("visittime", time);
        x.addProperty("visitstatus", s(in, "skipreason").isEmpty() ? "3" : "4");
        x.addProperty("visitcustomerstatusid", s(in, "customerstatusid").isEmpty() ? s(in, "instanceid") : s(in, "customerstatusid"));
        records.add(x);
        JsonObject row = x.deepCopy();
        row.addProperty("id", s(x, "recordid"));
        row.addProperty("updatetime", String.valueOf(System.currentTimeMillis()));
        java.util.List<JsonObject> table = b.teapi.table(s.tenant, "kx_visit_workrecord");
        synchronized (table) {
            table.add(row);
        }
        return x;
    }

    /** Whether the step is its work's end node (settings nodetype "end"). */
    private static boolean endStep(JsonObject t, String stepid) {
        for (JsonElement w : arr(t.get("works")))
            for (JsonElement e : arr(w.getAsJsonObject().get("steps")))
                if (s(e.getAsJsonObject(), "stepid").equals(stepid))
                    return s(e.getAsJsonObject(), "settings").replace(" ", "").contains("{\"key\":\"nodetype\",\"value\":\"end\"}");
        return false;
    }

    /** The tenant's module definitions (/api/smartcenter/biz/getTenantWebAndApiDefined): visits.json "modules". */
    static final class Modules implements Backend.Route {
        private final Backend b;
        private final JsonObject data;

        Modules(Backend b) throws Exception {
            this.b = b;
            this.data = b.readJsonAll("visits").getAsJsonObject();
        }

        @Override
        public String prefix() {
            return "/api/smartcenter/biz/getTenantWebAndApiDefined";
        }

        @Override
        public Object handle(Req r, String rest) {
            JsonObject t = data.getAsJsonObject(b.auth.tenantSession(r).tenant);
            return obj("list", t == null ? new JsonArray() : arr(t.get("modules")));
        }
    }

    /** The store search of the store recommendation control (its url, /openapi/100000/di/store/pageList): the tenant's
     *  visits.json "stores" within distance metres of longitude/latitude, nearest first, one page, each with its distance. */
    static final class Stores implements Backend.Route {
        private final Backend b;
        private final JsonObject data;

        Stores(Backend b) throws Exception {
            this.b = b;
            this.data = b.readJsonAll("visits").getAsJsonObject();
        }

        @Override
        public String prefix() {
            return "/openapi/100000/di/store/pageList";
        }

        @Override
        public Object handle(Req r, String rest) {
            JsonObject t = data.getAsJsonObject(b.auth.tenantSession(r).tenant);
            double lat = Double.parseDouble(r.str("latitude")), lng = Double.parseDouble(r.str("longitude"));
            java.util.List<JsonObject> near = new java.util.ArrayList<>();
            for (JsonElement e : arr(t == null ? null : t.get("stores"))) {
                JsonObject x = e.getAsJsonObject().deepCopy();
                String[] at = s(x, "location").split(",");
                double p1 = Math.toRadians(lat), p2 = Math.toRadians(Double.parseDouble(at[0]));
                double h = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2)
                        * Math.pow(Math.sin(Math.toRadians(Double.parseDouble(at[1]) - lng) / 2), 2);
                long m = Math.round(2 * 6371008.8 * Math.asin(Math.sqrt(h)));
                if (m > Long.parseLong(r.str("distance"))) continue;
                x.addProperty("distance", String.valueOf(m));
                near.add(x);
            }
            near.sort(java.util.Comparator.comparingLong(x -> Long.parseLong(s(x, "distance"))));
            int size = Integer.parseInt(r.str("pageSize")), from = Math.min(near.size(), (Integer.parseInt(r.str("pageIndex")) - 1) * size);
            JsonObject res = obj("__code__", 200, "__msg__", "", "data", obj("list", near.subList(from, Math.min(near.size(), from + size)), "total", near.size()));
            return new Backend.Raw(200, "application/json; charset=utf-8", Backend.GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
        }
    }
}
