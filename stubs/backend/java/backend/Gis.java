// Stand-in backend: the background location's packages (/api/teapi/gis/submitLocationPackage), kept per tenant as the member's records.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static backend.Backend.Req;
import static backend.Backend.arr;
import static backend.Backend.fail;
import static backend.Backend.s;

/** POST submitLocationPackage {memberid, status[], points[]}: the package of the token's member is stored (table gis_locationpackage). */
final class Gis implements Backend.Route {
    private final Backend b;

    Gis(Backend b) {
        this.b = b;
    }

    @Override
    public String prefix() {
        return "/api/teapi/gis/";
    }

    @Override
    public Object handle(Req r, String rest) {
        if (!rest.equals("submitLocationPackage")) throw new Backend.Fail(404, 404, "no such path: " + r.path);
        Auth.Session s = b.auth.tenantSession(r);
        String member = "";
        for (JsonElement p : arr(s.account.get("positions"))) {
            if (s(p.getAsJsonObject(), "positionid").equals(s.position)) member = s(p.getAsJsonObject(), "mbcode");
        }
        if (member.isEmpty() || !member.equals(r.str("memberid"))) throw fail("成员不匹配");
        JsonObject pkg = r.body().deepCopy();
        pkg.addProperty("id", Teapi.newId());
        pkg.addProperty("createtime", String.valueOf(System.currentTimeMillis()));
        List<JsonObject> table = b.teapi.table(s.tenant, "gis_locationpackage");
        synchronized (table) {
            table.add(pkg);
        }
        return null;
    }
}
