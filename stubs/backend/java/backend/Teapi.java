// Stand-in backend: the business paths under /api/teapi/ (protocols, model logics, records, offline
// data, ids, server time, resource files, messages, storage credentials, version check).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static backend.Backend.Fail;
import static backend.Backend.Raw;
import static backend.Backend.Req;
import static backend.Backend.arr;
import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.s;

final class Teapi {
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000);

    /** A new record id: numeric text, unique and increasing within the server's run. */
    static String newId() {
        return String.valueOf(IDS.incrementAndGet());
    }

    private final Backend b;
    private final JsonObject navigation;
    private final JsonArray protocols;
    private final JsonArray models;
    private final JsonArray languages;
    final JsonObject messages; // also sent to by ApprovalNotices
    private final JsonObject fragments;
    /** Records per tenant and object: "tenant/objectcode" -> records. */
    private final Map<String, List<JsonObject>> records = new ConcurrentHashMap<>();

    Teapi(Backend b) throws Exception {
        this.b = b;
        navigation = b.readJsonAll("navigation").getAsJsonObject();
        models = b.readJsonAll("models").getAsJsonArray();
        languages = b.readJsonAll("languages").getAsJsonArray();
        messages = b.readJsonAll("messages").getAsJsonObject();
        fragments = b.readJsonAll("fragments").getAsJsonObject();
        protocols = new JsonArray();
        try (var files = Files.list(b.dataDir.resolve("protocols"))) {
            for (Path p : (Iterable<Path>) files.sorted()::iterator) {
                JsonObject page = Backend.GSON.fromJson(Files.readString(p), JsonObject.class);
                protocols.add(page);
            }
        }
        for (Map.Entry<String, JsonElement> t : b.readJsonAll("records").getAsJsonObject().entrySet()) {
            for (Map.Entry<String, JsonElement> o : t.getValue().getAsJsonObject().entrySet()) {
                List<JsonObject> list = table(t.getKey(), o.getKey());
                for (JsonElement e : o.getValue().getAsJsonArray()) list.add(e.getAsJsonObject());
            }
        }
    }

    /** The records of an object in a tenant (kept in memory; synchronize on the list). */
    List<JsonObject> table(String tenant, String object) {
        return records.computeIfAbsent(tenant + "/" + object, k -> new ArrayList<>());
    }

    private String serverTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    private static long since(Req r) {
        String t = r.str("lasttimestamp");
        if (t.isEmpty()) t = r.str("timestamp");
        try {
            return Long.parseLong(t);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    Object handle(Req r, String op) throws Exception {
        if (op.startsWith("rolepermission/")) return b.auth.rolePermission(r, op.substring("rolepermission/".length()));
        if (op.equals("account/account/changepwd")) return b.auth.changePassword(r);
        Auth.Session s = b.auth.tenantSession(r);
        if (op.startsWith("dy-biz/")) {
            String[] parts = op.split("/");
            if (parts.length != 3) throw new Fail(404, 404, "dy-biz/<model>/<logic> wanted");
            return runLogic(s, parts[1], parts[2], r.body());
        }
        if (op.startsWith("message/mo/")) return message(r, s, op.substring("message/mo/".length()));
        switch (op) {
            case "dy-biz-allin": {
                JsonArray out = new JsonArray();
                JsonElement body = com.google.gson.JsonParser.parseString(new String(r.raw, java.nio.charset.StandardCharsets.UTF_8));
                for (JsonElement e : body.isJsonArray() ? body.getAsJsonArray() : arr(body.getAsJsonObject().get("list"))) {
                    JsonObject item = e.getAsJsonObject();
                    String logic = s(item, "modellogiccode").isEmpty() ? s(item, "logiccode") : s(item, "modellogiccode");
                    JsonElement data = item.has("bizdata") ? item.get("bizdata") : item.has("data") ? item.get("data") : item.get("content");
                    if (data != null && data.isJsonPrimitive()) data = com.google.gson.JsonParser.parseString(data.getAsString());
                    out.add(runLogic(s, s(item, "modelcode"), logic, data == null ? new JsonObject() : data.getAsJsonObject()));
                }
                return obj("results", out);
            }
            case "account/clientversion/checkclientversion": {
                JsonElement v = b.settings.get("clientversion");
                return v == null || v.isJsonNull() ? null : v;
            }
            case "auth/servtoken": {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                String key = "AK" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                return obj("accesskeyid", key, "accesskeysecret", UUID.randomUUID().toString().replace("-", ""),
                        "securitytoken", s.token, "expiration", f.format(new Date(Math.min(s.expires, System.currentTimeMillis() + 3600_000))));
            }
            case "offline/servertime": return System.currentTimeMillis();
            case "offline/generateid": {
                int n = Math.max(1, Math.min(10000, Integer.parseInt(r.str("num").isEmpty() ? "1" : r.str("num"))));
                JsonArray ids = new JsonArray();
                for (int i = 0; i < n; i++) ids.add(newId());
                return ids;
            }
            case "offline/getlist": return offlineList();
            case "offline/getdata": return offlineData(s, r);
            case "protocol/pagenavigation/gets": {
                JsonArray recs = new JsonArray();
                for (JsonElement e : arr(navigation.get("records"))) {
                    if (updated(e.getAsJsonObject()) > since(r)) recs.add(e);
                }
                return obj("records", recs, "homekey", s(navigation, "homekey"), "servertimestamp", serverTimestamp());
            }
            case "protocol/uiprotocol/getprotocols": {
                JsonArray list = new JsonArray();
                boolean dynamic = "true".equals(r.str("dynamicload"));
                for (JsonElement e : protocols) {
                    JsonObject p = e.getAsJsonObject();
                    if (updated(p) <= since(r)) continue;
                    // With dynamicload the pages come as an index; each page is then fetched by page code.
                    list.add(page(p, !dynamic || "true".equals(s(p, "preload"))));
                }
                return obj("protocols", list, "servertimestamp", serverTimestamp());
            }
            case "protocol/uiprotocol/getprotocolfragments": {
                JsonArray list = new JsonArray();
                for (JsonElement c : arr(r.body().get("codes"))) {
                    JsonElement frag = fragments.get(c.getAsString());
                    if (frag == null) throw fail("片段不存在: " + c.getAsString());
                    list.add(frag);
                }
                return obj("protocols", list);
            }
            case "protocol/uiprotocol/getprotocolbypagecode": {
                String code = r.str("pagecode");
                for (JsonElement e : protocols) {
                    if (s(e.getAsJsonObject(), "pagecode").equals(code)) return page(e.getAsJsonObject(), true);
                }
                throw fail("页面不存在: " + code);
            }
            case "protocol/uiprotocol/getmodellogics": {
                JsonArray list = new JsonArray();
                for (JsonElement m : models) {
                    JsonObject model = m.getAsJsonObject();
                    for (JsonElement l : arr(model.get("logics"))) {
                        JsonObject logic = l.getAsJsonObject();
                        JsonObject conf = obj("uilogicscript", s(logic, "uilogicscript"), "input", inputs(model, logic));
                        list.add(obj("modellogiccode", s(logic, "modellogiccode"), "modelcode", s(model, "modelcode"),
                                "modellogicname", s(logic, "name"), "confjson", Backend.GSON.toJson(conf), "status", "1"));
                    }
                }
                return obj("models", list, "servertimestamp", serverTimestamp());
            }
            case "protocol/language/gets": {
                JsonArray recs = new JsonArray();
                for (JsonElement e : languages) if (updated(e.getAsJsonObject()) > since(r)) recs.add(e);
                return obj("records", recs, "servertimestamp", serverTimestamp());
            }
            case "protocol/file/listSimple": {
                JsonArray files = new JsonArray();
                Path dir = b.dataDir.resolve("files");
                if (Files.isDirectory(dir)) {
                    try (var list = Files.list(dir)) {
                        for (Path p : (Iterable<Path>) list.sorted()::iterator) {
                            long t = Files.getLastModifiedTime(p).toMillis();
                            String name = p.getFileName() + (Files.isDirectory(p) ? ".zip" : ""); // a folder is served as a zip bundle
                            files.add(obj("fileid", name, "filekey", name, "filename", name, "descr", "", "status", "1",
                                    "updatetime", String.valueOf(t)));
                        }
                    }
                }
                return obj("files", files, "servertimestamp", serverTimestamp());
            }
            case "protocol/file/download": {
                String key = r.str("filekey");
                Path p = b.dataDir.resolve("files").resolve(key).normalize(), folder = b.dataDir.resolve("files").resolve(key.replaceFirst("\\.zip$", "")).normalize();
                if (key.endsWith(".zip") && folder.startsWith(b.dataDir.resolve("files")) && Files.isDirectory(folder)) return new Raw(200, "application/zip", zip(folder));
                if (key.isEmpty() || !p.startsWith(b.dataDir.resolve("files")) || !Files.isRegularFile(p)) throw new Fail(404, 404, "文件不存在: " + key);
                return new Raw(200, "application/octet-stream", Files.readAllBytes(p));
            }
            default: throw new Fail(404, 404, "no such path: /api/teapi/" + op);
        }
    }

    /** The folder's files zipped under the folder's own name (as a resource bundle unpacks to resFiles/<folder>/…). */
    private static byte[] zip(Path folder) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (var zip = new java.util.zip.ZipOutputStream(out); var files = Files.walk(folder)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new java.util.zip.ZipEntry(folder.getParent().relativize(f).toString()));
                zip.write(Files.readAllBytes(f));
            }
        }
        return out.toByteArray();
    }

    private static long updated(JsonObject o) {
        String t = s(o, "updatetime");
        try {
            return t.isEmpty() ? 1 : Long.parseLong(t);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private JsonObject page(JsonObject p, boolean withProtocol) {
        JsonObject o = obj("pagecode", s(p, "pagecode"), "title", s(p, "title"), "pagetype", s(p, "pagetype"),
                "ref", s(p, "ref"), "status", "1");
        o.addProperty("protocol", withProtocol ? Backend.GSON.toJson(p.get("protocol")).replace("${base}", b.base()) : ""); // a page's own service addresses
        return o;
    }

    // ---- model logics: list, get, save, delete records of a model ----

    private JsonObject model(String modelCode) {
        for (JsonElement m : models) if (s(m.getAsJsonObject(), "modelcode").equals(modelCode)) return m.getAsJsonObject();
        return null;
    }

    private static JsonArray inputs(JsonObject model, JsonObject logic) {
        JsonArray props = new JsonArray();
        for (JsonElement p : arr(model.get("properties"))) {
            String name = p.getAsString();
            props.add(obj("name", name, "propertyname", name, "objectcode", s(model, "objectcode"),
                    "propertytypecode", "1", "propertycode", name, "marktype", ""));
        }
        JsonArray in = new JsonArray();
        in.add(obj("name", s(model, "objectcode"), "objectcode", s(model, "objectcode"), "objectname", s(model, "name"),
                "datatype", "list".equals(s(logic, "kind")) ? "1" : "2", "marktype", "", "properties", props));
        return in;
    }

    /** Runs a model logic on the tenant's records: the answer maps the model's object code to the records. */
    JsonObject runLogic(Auth.Session s, String modelCode, String logicCode, JsonObject body) {
        JsonObject model = model(modelCode);
        JsonObject logic = null;
        if (model != null) {
            for (JsonElement l : arr(model.get("logics"))) if (s(l.getAsJsonObject(), "modellogiccode").equals(logicCode)) logic = l.getAsJsonObject();
        }
        if (logic == null) throw fail("业务逻辑不存在: " + modelCode + "/" + logicCode);
        String object = s(model, "objectcode"), idName = model.has("key") ? s(model, "key") : "id"; // the field the app names the records by
        JsonElement in = body.get(object);
        List<JsonObject> given = new ArrayList<>();
        if (in != null && in.isJsonArray()) for (JsonElement e : in.getAsJsonArray()) given.add(e.getAsJsonObject());
        else if (in != null && in.isJsonObject()) given.add(in.getAsJsonObject());
        else given.add(body);
        List<JsonObject> table = table(s.tenant, object);
        JsonArray out = new JsonArray();
        synchronized (table) {
            switch (s(logic, "kind")) {
                case "list": {
                    JsonObject filter = given.get(0);
                    String keyword = !s(filter, "keyword").isEmpty() ? s(filter, "keyword") : !s(filter, "searchkey").isEmpty() ? s(filter, "searchkey") : s(filter, "querytext"); // the member picker's search sends searchkey, the object picker's querytext
                    for (JsonObject rec : table) {
                        if (matches(rec, filter, model) && (keyword.isEmpty() || rec.toString().contains(keyword))
                                && (!logic.has("own") || s(rec, "creator").equals(s(s.account, "accountcode")))) out.add(rec);
                    }
                    for (String key : filter.keySet()) { // "sort_<field>": "asc" or "desc" orders the list by that field
                        String dir = s(filter, key);
                        if (!key.startsWith("sort_") || !(dir.equals("asc") || dir.equals("desc"))) continue;
                        out.asList().sort((a, b) -> (dir.equals("asc") ? 1 : -1) * s(a.getAsJsonObject(), key.substring(5)).compareTo(s(b.getAsJsonObject(), key.substring(5))));
                    }
                    int[] page = paging(body);
                    if (page != null) {
                        JsonArray part = new JsonArray();
                        for (int i = page[0] * page[1]; i < out.size() && i < (page[0] + 1) * page[1]; i++) part.add(out.get(i));
                        return obj(object, part, "pagingmodel", obj("pageIndex", String.valueOf(page[0]), "pageSize", String.valueOf(page[1]), "itemCount", String.valueOf(out.size())));
                    }
                    break;
                }
                case "get": {
                    String id = s(given.get(0), idName);
                    for (JsonObject rec : table) if (s(rec, idName).equals(id)) out.add(rec);
                    if (out.size() == 0) throw fail("记录不存在: " + id);
                    break;
                }
                case "save": {
                    if (logic.has("own")) { // the user's own set: the given records replace it
                        table.removeIf(x -> s(x, "creator").equals(s(s.account, "accountcode")));
                        given.removeIf(g -> g.size() == 0);
                    }
                    for (JsonObject g : given) {
                        JsonObject old = null;
                        for (JsonObject x : table) if (!s(g, idName).isEmpty() && s(x, idName).equals(s(g, idName))) old = x;
                        JsonObject rec = old == null ? new JsonObject() : old.deepCopy();
                        if (old == null) {
                            rec.addProperty("id", s(g, idName).isEmpty() ? newId() : s(g, idName));
                            rec.addProperty(idName, s(rec, "id"));
                            rec.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
                            rec.addProperty("creator", s(s.account, "accountcode"));
                        }
                        for (Map.Entry<String, JsonElement> kv : g.entrySet()) {
                            if (!kv.getKey().equals("id") && !kv.getKey().equals(idName) && !kv.getKey().startsWith("__")) rec.add(kv.getKey(), kv.getValue());
                        }
                        if (old == null && model.has("creatorfields")) { // the creator's fields of a new record, from the session's account
                            for (Map.Entry<String, JsonElement> f : model.getAsJsonObject("creatorfields").entrySet()) rec.addProperty(f.getKey(), s.field(f.getValue().getAsString()));
                        }
                        for (String req : strings(logic.get("required"))) {
                            if (s(rec, req).isEmpty()) throw fail("必填项为空: " + req);
                        }
                        rec.addProperty("updatetime", String.valueOf(System.currentTimeMillis()));
                        if (old != null) table.set(table.indexOf(old), rec);
                        else table.add(rec);
                        out.add(rec);
                    }
                    break;
                }
                case "delete": {
                    for (JsonObject g : given) {
                        String id = s(g, idName);
                        table.removeIf(x -> {
                            if (!s(x, idName).equals(id)) return false;
                            out.add(x);
                            table(s.tenant, "deleted/" + object).add(obj("id", s(x, "id"), "platstatus", "2", "updatetime", String.valueOf(System.currentTimeMillis()))); // the offline sync's tombstone
                            return true;
                        });
                    }
                    break;
                }
                default: throw fail("未知的逻辑类型: " + s(logic, "kind"));
            }
        }
        if (logic.has("visitstep") && body.has("__visitworkparams") && body.get("__visitworkparams").isJsonObject()) { // a light-form visit step submitted or skipped: its visit step recorded
            for (JsonElement e : out) {
                JsonObject step = body.getAsJsonObject("__visitworkparams").deepCopy();
                step.addProperty("visitcontent", s(step, "stepname"));
                for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) step.add(kv.getKey(), kv.getValue());
                for (Backend.Route x : b.routes) if (x instanceof Visits) ((Visits) x).record(s, step);
            }
        }
        return obj(object, out.deepCopy());
    }

    /** {index, size} from the request's pagingmodel {pageIndex, pageSize} (index from 0), or null when it asks for no page size. */
    private static int[] paging(JsonObject body) {
        JsonObject p = body.has("pagingmodel") && body.get("pagingmodel").isJsonObject() ? body.getAsJsonObject("pagingmodel") : new JsonObject();
        int size = s(p, "pageSize").isEmpty() ? 0 : Integer.parseInt(s(p, "pageSize"));
        return size > 0 ? new int[]{s(p, "pageIndex").isEmpty() ? 0 : Integer.parseInt(s(p, "pageIndex")), size} : null;
    }

    private static List<String> strings(JsonElement e) {
        List<String> list = new ArrayList<>();
        for (JsonElement x : arr(e)) list.add(x.getAsString());
        return list;
    }

    /** Equal match on the model's own fields that the filter fills. */
    private static boolean matches(JsonObject rec, JsonObject filter, JsonObject model) {
        for (String p : strings(model.get("properties"))) {
            String want = s(filter, p);
            if (!want.isEmpty() && !want.equals(s(rec, p))) return false;
        }
        return true;
    }

    // ---- offline data: models marked "offline" are downloaded whole ----

    private JsonArray offlineList() {
        JsonArray list = new JsonArray();
        for (JsonElement m : models) {
            JsonObject model = m.getAsJsonObject();
            if (!model.has("offline")) continue;
            JsonObject off = model.getAsJsonObject("offline");
            list.add(obj("objectcode", s(off, "objectcode"), "offlinemodelname", s(model, "name"), "tablename", s(off, "tablename"),
                    "interval", s(off, "interval")));
        }
        return list;
    }

    private JsonArray offlineData(Auth.Session s, Req r) {
        JsonElement body = com.google.gson.JsonParser.parseString(new String(r.raw, java.nio.charset.StandardCharsets.UTF_8));
        JsonArray out = new JsonArray();
        for (JsonElement e : body.isJsonArray() ? body.getAsJsonArray() : new JsonArray()) {
            JsonObject want = e.getAsJsonObject();
            for (JsonElement m : models) {
                JsonObject model = m.getAsJsonObject();
                if (!model.has("offline") || !s(model.getAsJsonObject("offline"), "objectcode").equals(s(want, "objectcode"))) continue;
                JsonObject off = model.getAsJsonObject("offline");
                long last;
                try {
                    last = Long.parseLong(s(want, "lasttimestamp"));
                } catch (NumberFormatException x) {
                    last = 0;
                }
                JsonArray cols = new JsonArray();
                List<String> props = strings(model.get("properties"));
                props.add(0, "id");
                for (String p : props) cols.add(obj("name", p, "typescript", p.equals("id") ? "TEXT PRIMARY KEY" : "TEXT"));
                JsonArray recs = new JsonArray();
                List<JsonObject> table = table(s.tenant, s(model, "objectcode"));
                synchronized (table) {
                    for (JsonObject rec : table) {
                        if (last > 0 && updated(rec) <= last) continue;
                        JsonObject row = new JsonObject();
                        for (String p : props) row.addProperty(p, s(rec, p));
                        recs.add(row);
                    }
                    for (JsonObject gone : table(s.tenant, "deleted/" + s(model, "objectcode"))) if (last > 0 && updated(gone) > last) recs.add(gone); // deleted since the last sync
                }
                out.add(obj("objectcode", s(off, "objectcode"), "tablename", s(off, "tablename"), "servertimestamp", serverTimestamp(),
                        "rebuild", last == 0 ? "1" : "0", "columns", cols, "records", recs, "interval", s(off, "interval")));
            }
        }
        return out;
    }

    // ---- messages of the account: data/messages.json {"<accountcode>": [messages]} ----

    private final Map<String, Boolean> read = new ConcurrentHashMap<>();

    private Object message(Req r, Auth.Session s, String op) {
        JsonArray mine = arr(messages.get(s(s.account, "accountcode")));
        switch (op) {
            case "getMsgTicket": {
                long last;
                try {
                    last = Long.parseLong(r.str("lasttimestamp"));
                } catch (NumberFormatException e) {
                    last = 0;
                }
                JsonArray list = new JsonArray();
                for (JsonElement e : mine) {
                    JsonObject m = e.getAsJsonObject().deepCopy();
                    if (updated(m) <= last) continue;
                    m.addProperty("isread", read.containsKey(s(m, "msgid")) ? 1 : 0);
                    if (!m.has("isrevoked")) m.addProperty("isrevoked", 0); // a revoked one (MessageOutbox) stays revoked
                    list.add(m);
                }
                JsonObject o = obj("msgTickets", list, "servertimestamp", serverTimestamp(), "hasmore", false);
                o.add("nexttimestamp", com.google.gson.JsonNull.INSTANCE);
                o.add("nextmsgid", com.google.gson.JsonNull.INSTANCE);
                return o;
            }
            case "getMsgTicketById1":
                for (JsonElement e : mine) {
                    if (s(e.getAsJsonObject(), "msgid").equals(r.str("msgid"))) return obj("lastgettime", serverTimestamp(), "msgTicket", e);
                }
                throw fail("消息不存在");
            case "syncReadMessages":
                for (JsonElement e : arr(r.body().get("msgids"))) read.put(e.getAsString(), true);
                return new JsonObject();
            case "confirmMsgTicket":
                return new JsonObject();
            default: throw new Fail(404, 404, "no such path: message/mo/" + op);
        }
    }
}
