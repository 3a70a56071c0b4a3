// Stand-in backend: accounts, passwords, tokens, tenants, positions and devices (/api/auth/*,
// /multiplatconfig/env/*, /api/teapi/rolepermission/*, /api/ai/* auth answers).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;

import static backend.Backend.Fail;
import static backend.Backend.Raw;
import static backend.Backend.Req;
import static backend.Backend.arr;
import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.s;

final class Auth {
    /** A login: its tokens, the account, and the tenant and position chosen. */
    static final class Session {
        String token;
        String refresh;
        long expires;
        long refreshExpires;
        JsonObject account;
        String tenant = "";
        String product = "";
        String productVersion = "";
        String position = "";

        /** A field of the account (username1, photo …), else of the position chosen (positionname, orgname …): what a server fills in a record's creator from. */
        String field(String name) {
            if (account.has(name)) return s(account, name);
            for (JsonElement p : arr(account.get("positions"))) if (s(p.getAsJsonObject(), "positionid").equals(position)) return s(p.getAsJsonObject(), name);
            return "";
        }
    }

    private final Backend b;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair rsa;
    private final JsonArray enterprises;
    final JsonArray accounts;
    final Map<String, Session> tokens = new ConcurrentHashMap<>();
    private final Map<String, Session> refreshes = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final List<JsonObject> devices = new ArrayList<>();

    Auth(Backend b) throws Exception {
        this.b = b;
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        rsa = g.generateKeyPair();
        enterprises = b.readJsonAll("enterprises").getAsJsonArray();
        accounts = b.readJsonAll("accounts").getAsJsonArray();
    }

    /** A number from data/server.json; -Dbackend.<key>= overrides it (e.g. short-lived tokens in a test). */
    private long seconds(String key, long dflt) {
        String p = System.getProperty("backend." + key);
        if (p != null) return Long.parseLong(p);
        JsonElement e = b.settings.get(key);
        return e == null ? dflt : e.getAsLong();
    }

    // ---- /multiplatconfig/env/<enterprise> ----

    Object multiPlatConfig(Req r, String name) {
        String ent = java.net.URLDecoder.decode(name, StandardCharsets.UTF_8);
        JsonArray list = new JsonArray();
        for (JsonElement e : enterprises) {
            JsonObject o = e.getAsJsonObject();
            if (!s(o, "name").equalsIgnoreCase(ent)) continue;
            JsonObject row = new JsonObject();
            for (Map.Entry<String, JsonElement> kv : o.getAsJsonObject("multiplat").entrySet()) {
                row.addProperty(kv.getKey(), kv.getValue().getAsString().replace("${base}", b.base()));
            }
            row.addProperty("business", b.base());
            row.addProperty("tenantcode", s(o, "tenantcode"));
            list.add(row);
        }
        return list;
    }

    // ---- /api/auth/* ----

    Object handle(Req r, String op) throws Exception {
        switch (op) {
            case "tenantsettings": return tenantSettings(r);
            case "getcaptcha": return captcha();
            case "login": return login(r);
            case "choosetenant": return chooseTenant(r);
            case "smscode": return smsCode(r);
            case "smslogin": return smsLogin(r);
            case "sendverifysms": return sendVerifySms(r);
            case "refreshtoken": return refreshToken(r);
            case "logout": {
                Session s = tokens.get(r.header("token"));
                if (s != null) end(s);
                return new JsonObject();
            }
            case "changepwd": return changePassword(r);
            case "pwd": return resetPassword(r);
            default: throw new Fail(404, 404, "no such path: /api/auth/" + op);
        }
    }

    private JsonObject enterpriseOf(String tenantCode) {
        for (JsonElement e : enterprises) {
            if (s(e.getAsJsonObject(), "tenantcode").equals(tenantCode)) return e.getAsJsonObject();
        }
        return null;
    }

    private Object tenantSettings(Req r) throws Exception {
        String code = r.str("tenantcode");
        if (code.isEmpty()) code = r.header("tecode");
        JsonObject ent = code.isEmpty() ? enterprises.get(0).getAsJsonObject() : enterpriseOf(code);
        if (ent == null) throw fail("租户不存在: " + code);
        JsonObject config = ent.getAsJsonObject("config").deepCopy();
        config.add("rsa", obj("publicKey", Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded())));
        return obj("econfig", des(Cipher.ENCRYPT_MODE, Backend.GSON.toJson(config)), "tenantcode", s(ent, "tenantcode"));
    }

    /** DES/ECB/PKCS5Padding over UTF-8 text, Base64 cipher text, key from data/server.json "deskey" (as the app's DesUtil). */
    String des(int mode, String text) throws Exception {
        byte[] key = s(b.settings, "deskey").getBytes(StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
        if (mode == Cipher.ENCRYPT_MODE) return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private Raw captcha() throws Exception {
        String code = String.format("%04d", random.nextInt(10000));
        String id = UUID.randomUUID().toString().replace("-", "");
        captchas.put(id, code);
        lastCaptcha = id;
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        // Seven-segment digits drawn with rectangles: no fonts needed on a headless machine.
        int[] segs = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] rect = {{2, 0, 12, 3}, {13, 2, 3, 12}, {13, 15, 3, 12}, {2, 26, 12, 3}, {0, 15, 3, 12}, {0, 2, 3, 12}, {2, 13, 12, 3}};
        for (int i = 0; i < code.length(); i++) {
            int m = segs[code.charAt(i) - '0'];
            for (int k = 0; k < 7; k++) {
                if ((m >> k & 1) != 0) g.fillRect(10 + i * 22 + rect[k][0], 6 + rect[k][1], rect[k][2], rect[k][3]);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        Raw raw = new Raw(200, "image/png", out.toByteArray());
        raw.headers.put("captchaId", id);
        return raw;
    }

    String lastCaptcha = "";

    /** The code of the last picture handed out (for tests: there is no one to read the picture). */
    String lastCaptchaCode() {
        return captchas.getOrDefault(lastCaptcha, "");
    }

    private JsonObject account(String field, String value) {
        for (JsonElement e : accounts) {
            if (s(e.getAsJsonObject(), field).equalsIgnoreCase(value) && !value.isEmpty()) return e.getAsJsonObject();
        }
        return null;
    }

    /** The password as the app sent it: RSA (PKCS#1, Base64, 256-byte blocks) with the key of tenantsettings, or plain. */
    private String decryptPassword(String sent) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(sent);
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < bytes.length; i += 256) out.write(c.doFinal(bytes, i, Math.min(256, bytes.length - i)));
            return out.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private boolean passwordMatches(JsonObject account, String sent, String encryptpwd) throws Exception {
        String pwd = decryptPassword(sent);
        if (pwd == null) return false;
        String stored = s(account, "password");
        return "1".equals(encryptpwd) ? md5(stored + "7").equalsIgnoreCase(pwd) : stored.equals(pwd);
    }

    /** Whether the account's enterprise asks for the picture code at login (login.verificationmode "verificationcode"). */
    private boolean captchaRequired(JsonObject account) {
        for (JsonElement t : arr(account.get("tenants"))) {
            JsonObject ent = enterpriseOf(s(t.getAsJsonObject(), "code"));
            JsonObject login = ent == null ? null : ent.getAsJsonObject("config").getAsJsonObject("login");
            if ("verificationcode".equals(s(login, "verificationmode"))) return true;
        }
        return false;
    }

    private Object login(Req r) throws Exception {
        JsonObject account = account("username", r.str("username"));
        if (account != null && captchaRequired(account)) {
            String code = captchas.remove(r.str("captchaid"));
            if (code == null || !code.equalsIgnoreCase(r.str("captcha"))) throw new Fail(400, 500100003, "验证码错误");
        }
        if (account != null && smsRequired(account)) {
            String code = smsCodes.remove(s(account, "mobile"));
            if (code == null || !code.equals(r.str("captcha"))) throw new Fail(400, 500100003, "验证码错误");
        }
        if (account == null || !passwordMatches(account, r.str("password"), r.str("encryptpwd"))) {
            throw new Fail(400, 500100001, "用户名或密码错误");
        }
        return loginAnswer(account);
    }

    /** Whether the account's enterprise asks for an SMS code besides the password (login.verificationmode "verificationsms"). */
    private boolean smsRequired(JsonObject account) {
        for (JsonElement t : arr(account.get("tenants"))) {
            JsonObject ent = enterpriseOf(s(t.getAsJsonObject(), "code"));
            if ("verificationsms".equals(s(ent == null ? null : ent.getAsJsonObject("config").getAsJsonObject("login"), "verificationmode"))) return true;
        }
        return false;
    }

    /** The SMS code of a two-factor password login, sent to the account's mobile when its password (plain, or MD5 per encryptpwd) is right. */
    private Object sendVerifySms(Req r) throws Exception {
        JsonObject account = account("username", r.str("username"));
        String pwd = account == null ? null : s(account, "password");
        if (pwd == null || !r.str("password").equalsIgnoreCase("1".equals(r.str("encryptpwd")) ? md5(pwd + "7") : pwd)) {
            throw new Fail(400, 500100001, "用户名或密码错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(s(account, "mobile"), code);
        System.out.println("backend: SMS code for " + s(account, "mobile") + ": " + code);
        return new JsonObject();
    }

    private JsonObject loginAnswer(JsonObject account) {
        Session s = new Session();
        s.account = account;
        issue(s);
        JsonObject o = tokenAnswer(s);
        JsonArray tenants = new JsonArray();
        for (JsonElement t : arr(account.get("tenants"))) {
            JsonObject tenant = t.getAsJsonObject().deepCopy();
            tenant.addProperty("accountcode", s(account, "accountcode"));
            tenant.add("cloudserv", cloudServ());
            tenants.add(tenant);
        }
        o.add("tenants", tenants);
        o.addProperty("pwdInitial", false);
        if (account.has("pwdInitial")) o.add("pwdInitial", account.get("pwdInitial")); // an account still on its initial password
        o.addProperty("pwdExpireStatus", "");
        o.addProperty("pwdExpireMsg", "");
        return o;
    }

    private JsonObject cloudServ() {
        JsonObject storage = obj("provider", "minio", "storageendpoint", b.base() + "/oss", "storagebucket", "apaas",
                "storageurl", b.base() + "/oss/apaas", "region", "local");
        return obj("storage", storage, "storage-1d", storage, "storage-3m", storage, "storage-1y", storage,
                "bizapi", obj("endpoint", b.base(), "version", "1"), "message", obj("endpoint", b.base()),
                "offline", obj("endpoint", b.base()), "report", obj("endpoint", b.base()));
    }

    private void issue(Session s) {
        end(s);
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.refresh = UUID.randomUUID().toString().replace("-", "");
        s.expires = System.currentTimeMillis() + 1000 * seconds("tokenSeconds", 7200);
        s.refreshExpires = System.currentTimeMillis() + 1000 * seconds("refreshSeconds", 7 * 86400);
        tokens.put(s.token, s);
        refreshes.put(s.refresh, s);
    }

    /** A new token for the same login (tenant or position chosen); the old one is kept until it expires. */
    private String rotate(Session s) {
        s.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(s.token, s);
        return s.token;
    }

    private static JsonObject tokenAnswer(Session s) {
        return obj("token", s.token, "tokenexpires", String.valueOf(s.expires), "refreshtoken", s.refresh);
    }

    private void end(Session s) {
        tokens.values().removeIf(x -> x == s);
        refreshes.values().removeIf(x -> x == s);
    }

    /** The login of a request's "token" header; 401 when absent, unknown or expired. */
    Session session(Req r) {
        Session s = tokens.get(r.header("token"));
        if (s == null) throw new Fail(401, 401, "登录已失效，请重新登录");
        if (System.currentTimeMillis() > s.expires) throw new Fail(401, 401, "token已过期，请重新登录");
        return s;
    }

    /** A login with a tenant chosen (for the business paths). */
    Session tenantSession(Req r) {
        Session s = session(r);
        if (s.tenant.isEmpty()) throw new Fail(403, 403, "未选择租户");
        return s;
    }

    private Object chooseTenant(Req r) {
        Session s = session(r);
        if (!r.str("accountcode").equals(s(s.account, "accountcode"))) throw fail("账号不匹配");
        for (JsonElement t : arr(s.account.get("tenants"))) {
            JsonObject tenant = t.getAsJsonObject();
            if (!s(tenant, "code").equals(r.str("tenantcode"))) continue;
            for (JsonElement pv : arr(tenant.get("productversionlist"))) {
                if (s(pv.getAsJsonObject(), "code").equals(r.str("productversioncode"))) {
                    s.tenant = s(tenant, "code");
                    s.product = r.str("productcode");
                    s.productVersion = r.str("productversioncode");
                    s.position = "";
                    return rotate(s);
                }
            }
        }
        throw fail("租户或产品版本不存在");
    }

    private Object refreshToken(Req r) {
        Session s = refreshes.get(r.str("refreshtoken"));
        if (s == null || System.currentTimeMillis() > s.refreshExpires) throw new Fail(401, 401, "refreshtoken无效，请重新登录");
        issue(s);
        return tokenAnswer(s);
    }

    private Object smsCode(Req r) {
        String mobile = r.str("mobile");
        if (account("mobile", mobile) == null) throw fail("手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("backend: SMS code for " + mobile + ": " + code);
        return new JsonObject();
    }

    private void checkSms(Req r) {
        String code = smsCodes.get(r.str("mobile"));
        if (code == null || !code.equals(r.str("smscode"))) throw fail("短信验证码错误");
        smsCodes.remove(r.str("mobile"));
    }

    private Object smsLogin(Req r) {
        checkSms(r);
        return loginAnswer(account("mobile", r.str("mobile")));
    }

    private String newPassword(Req r) {
        String sent = r.str("newpassword");
        String p = decryptPassword(sent);
        return p == null ? sent : p;
    }

    Object changePassword(Req r) throws Exception {
        Session s = session(r);
        String old = decryptPassword(r.str("oldpassword"));
        if (!s(s.account, "password").equals(old == null ? r.str("oldpassword") : old)) throw fail("原密码错误");
        String p = newPassword(r);
        if (p.length() < 6) throw fail("新密码至少6位");
        s.account.addProperty("password", p);
        s.account.remove("pwdInitial");
        return obj("changePwdSuccess", true, "pwdExpireDays", "");
    }

    /** Reset way 2 sends the new password; way 1 sends none: the server makes one and sends it to the mobile (printed, as the SMS codes are). */
    private Object resetPassword(Req r) {
        checkSms(r);
        boolean made = !r.body().has("newpassword");
        String p = made ? String.format("Pw%06d", random.nextInt(1000000)) : newPassword(r);
        if (p.length() < 6) throw fail("新密码至少6位");
        account("mobile", r.str("mobile")).addProperty("password", p);
        if (made) System.out.println("backend: SMS new password for " + r.str("mobile") + ": " + p);
        return obj("changePwdSuccess", true, "pwdExpireDays", "");
    }

    // ---- /api/teapi/rolepermission/* ----

    Object rolePermission(Req r, String op) {
        Session s = session(r);
        String accountCode = s(s.account, "accountcode");
        switch (op) {
            case "account/getaccountinfo": return accountInfo(r, s);
            case "account/getDeviceHistory":
            case "accountDevice/getDevices": {
                JsonArray list = new JsonArray();
                synchronized (devices) {
                    for (JsonObject d : devices) if (s(d, "accountcode").equals(accountCode)) list.add(d);
                }
                return list;
            }
            case "accountDevice/bind": {
                synchronized (devices) {
                    devices.removeIf(d -> s(d, "accountcode").equals(accountCode) && s(d, "devicecode").equals(r.str("devicecode")));
                    devices.add(obj("accountdeviceid", Teapi.newId(), "accountcode", accountCode, "devicecode", r.str("devicecode"),
                            "deviceinfo", r.str("deviceinfo"), "sysversion", r.str("sysversion"), "devicetype", 2, "status", 1,
                            "createtime", now(), // the login's time, for the login history
                            "pushstatus", 0, "updatetime", now()));
                }
                return obj("token", s.token, "refreshtoken", s.refresh);
            }
            case "accountDevice/registerPush": {
                synchronized (devices) {
                    for (JsonObject d : devices) {
                        if (s(d, "accountcode").equals(accountCode) && s(d, "devicecode").equals(r.str("devicecode"))) {
                            d.addProperty("pushdevicecode", r.str("pushdevicecode"));
                            d.addProperty("pushstatus", 1);
                        }
                    }
                }
                return new JsonObject();
            }
            case "accountDevice/unbind": {
                synchronized (devices) {
                    devices.removeIf(d -> s(d, "accountcode").equals(accountCode) && s(d, "devicecode").equals(r.str("devicecode")));
                }
                return new JsonObject();
            }
            case "accountDevice/remove": {
                List<String> ids = new ArrayList<>();
                for (JsonElement e : arr(r.body().get("accountdeviceids"))) ids.add(e.getAsString());
                synchronized (devices) {
                    devices.removeIf(d -> ids.contains(s(d, "accountdeviceid")));
                }
                return new JsonObject();
            }
            default: throw new Fail(404, 404, "no such path: rolepermission/" + op);
        }
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return f.format(new Date());
    }

    private Object accountInfo(Req r, Session s) {
        if (s.tenant.isEmpty()) throw new Fail(403, 403, "未选择租户");
        JsonArray positions = new JsonArray();
        for (JsonElement p : arr(s.account.get("positions"))) {
            if (s(p.getAsJsonObject(), "tenantcode").equals(s.tenant)) positions.add(p);
        }
        String wanted = r.str("positionid");
        if (wanted.isEmpty()) wanted = s.position;
        JsonObject pos = null;
        for (JsonElement p : positions) {
            if (pos == null || s(p.getAsJsonObject(), "positionid").equals(wanted)) pos = p.getAsJsonObject();
        }
        if (!wanted.isEmpty() && (pos == null || !s(pos, "positionid").equals(wanted))) throw fail("岗位不存在");
        JsonObject info = new JsonObject();
        for (String k : new String[]{"accountcode", "username1", "username2", "username3", "phonenumber", "email", "jobnumber",
                "userinfoid", "userinfoname", "photo"}) {
            info.addProperty(k, s(s.account, k));
        }
        JsonObject tenant = null;
        for (JsonElement t : arr(s.account.get("tenants"))) if (s(t.getAsJsonObject(), "code").equals(s.tenant)) tenant = t.getAsJsonObject();
        info.addProperty("tenantname", s(tenant, "name"));
        info.addProperty("tenantcode", s.tenant);
        info.addProperty("productcode", s.product);
        info.addProperty("productversioncode", s.productVersion);
        for (String k : new String[]{"positionid", "positionname", "orgname", "orgcode", "categorycode", "mbcode", "orgstructtypeid",
                "codepath", "isleaforg", "refpositionid", "refpositionname", "appcode"}) {
            info.addProperty(k, s(pos, k));
        }
        for (String k : new String[]{"rolecodes", "functioncodes", "appcodes", "subpdcodes"}) {
            info.add(k, pos != null && pos.has(k) ? pos.get(k) : arr(s.account.get(k)));
        }
        info.add("positions", positions);
        if (pos != null) s.position = s(pos, "positionid");
        info.addProperty("token", rotate(s));
        return info;
    }

    // ---- the AI server: auth and tenant info, answered as for a tenant whose service has expired ----

    /** AI server envelope {status, code, message, data, traceId, timestamp}; logins are refused, tenant info carries the expiry. */
    Raw aiServer(Req r, String op) throws Exception {
        JsonObject ent = enterpriseOf(r.header("tecode"));
        if (ent == null) ent = enterprises.get(0).getAsJsonObject();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        long expired = f.parse(s(ent.getAsJsonObject("ai"), "expiretime")).getTime();
        boolean isExpired = expired < System.currentTimeMillis();
        JsonObject o = obj("status", 200, "code", "200", "message", "success", "traceId", UUID.randomUUID().toString(),
                "timestamp", String.valueOf(System.currentTimeMillis()));
        if (op.startsWith("auth/") && isExpired) {
            o.addProperty("status", 403);
            o.addProperty("code", "403");
            o.addProperty("message", "租户服务已过期");
            o.add("data", com.google.gson.JsonNull.INSTANCE);
        } else if (op.startsWith("permissions/") || op.startsWith("manage/tenant/")) {
            JsonObject tenant = obj("tenantCode", s(ent, "tenantcode"), "tenantName", s(ent, "name"), "expiredTime", String.valueOf(expired));
            o.add("data", obj("tenantInfo", tenant, "tenantInterfaceInfoList", new JsonArray(), "placeInfoList", new JsonArray()));
        } else {
            o.addProperty("status", 403);
            o.addProperty("code", "403");
            o.addProperty("message", "未登录");
            o.add("data", obj("errorCode", "403", "errorMsg", "未登录")); // a refusal's data as the SDK's own failures carry it
        }
        return new Raw(200, "application/json; charset=utf-8", Backend.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }
}
