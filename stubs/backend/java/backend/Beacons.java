package backend;

// Stand-in for the business logic behind the scan action's matchapi in its Bluetooth (iBeacon) mode
// (/api/teapi/dy-biz/M_VM11_BEACON/L_VM11_BEACON_MATCH): the BLE devices the phone heard, by their
// advertised name, looked up among the tenant's shelf beacons (vm11_beacon) and answered as candidates.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static backend.Backend.Req;
import static backend.Backend.obj;
import static backend.Backend.s;

final class Beacons implements Backend.Route {
    private final Backend b;

    Beacons(Backend b) {
        this.b = b;
    }

    @Override
    public String prefix() {
        return "/api/teapi/dy-biz/M_VM11_BEACON/";
    }

    @Override
    public Object handle(Req r, String rest) {
        Auth.Session session = b.auth.tenantSession(r);
        if (!rest.equals("L_VM11_BEACON_MATCH")) throw Backend.fail("业务逻辑不存在: " + rest);
        JsonArray candidates = new JsonArray();
        for (JsonElement raw : JsonParser.parseString(r.str("raws")).getAsJsonArray()) {
            String name = s(raw.getAsJsonObject(), "name");
            for (JsonObject beacon : b.teapi.table(session.tenant, "vm11_beacon"))
                if (s(beacon, "name").equals(name)) candidates.add(obj("key", s(beacon, "id"), "text", s(beacon, "place"), "raw", name));
        }
        return obj("candidates", candidates);
    }
}
