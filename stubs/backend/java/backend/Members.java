package backend;

// Stand-in for the member picker's member logic (M_MEMBER/1273067686762516579): the tenant's members of an
// organization, or, for a search key, the members whose name holds it.

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static backend.Backend.Req;
import static backend.Backend.obj;
import static backend.Backend.s;

final class Members implements Backend.Route {
    private final Backend b;

    Members(Backend b) {
        this.b = b;
    }

    @Override
    public String prefix() {
        return "/api/teapi/dy-biz/M_MEMBER/1273067686762516579";
    }

    @Override
    public Object handle(Req r, String rest) {
        Auth.Session session = b.auth.tenantSession(r);
        JsonObject want = r.body().getAsJsonObject("member");
        JsonArray out = new JsonArray();
        for (JsonObject m : b.teapi.table(session.tenant, "member"))
            if ((s(want, "orgstructid").isEmpty() || s(want, "orgstructid").equals(s(m, "orgstructid")))
                    && s(m, "userinfoname").contains(s(want, "searchkey"))) out.add(m);
        return obj("member", out);
    }
}
