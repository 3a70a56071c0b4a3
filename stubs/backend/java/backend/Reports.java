package backend;

// Stand-in for the report engine of the business backend, /api/teapi/report/biengine/*: a report's data by its
// report code and a filter's options by its param code (data/reports.json).

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Backend.Req;

final class Reports implements Backend.Route {
    private final Backend b;
    private final JsonObject data;

    Reports(Backend b) throws Exception {
        this.b = b;
        this.data = b.readJsonAll("reports").getAsJsonObject();
    }

    @Override
    public String prefix() {
        return "/api/teapi/report/biengine/";
    }

    @Override
    public Object handle(Req r, String rest) {
        b.auth.tenantSession(r);
        boolean init = rest.equals("report/initparam");
        JsonElement found = data.getAsJsonObject(init ? "initparam" : "report").get(r.str(init ? "paramcode" : "reportcode"));
        if (found == null) throw Backend.fail("报表不存在: " + rest);
        return found;
    }
}
