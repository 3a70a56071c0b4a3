package backend;

// Stand-in for the logics of the models M_QC12_* (models-moment-favourites-attendance.json), one route registered in Backend.java before
// Workflow$Submit (whose dy-biz prefix would take them):
// - a work moment kept as a favourite or taken back (L_GZQ_COLLECT, {kx_gzq_collect: {contentid, dimensionid, iscollect}},
//   iscollect being the state the app showed): the moment's iscollect turns over and the moment is answered whole as kx_gzq_collect;
// - a work moment deleted (L_GZQ_DELETE, {kx_gzq_delete: {contentid, dimensionid}}): it leaves kx_gzq_content and is answered
//   as kx_gzq_delete {contentid, dimensionid}, as the work moments control reads it;
// - the attendance periods of the pages qcontrols12_attendance* (L_QC12_KQSLOT_LIST over kx_qc12_kqslot, by worksetid), answered as
//   kx_kq_signrecordnew, the name the attendance control reads (the shared periods of that name stay the other pages' own);
// - a period's signs (L_QC12_KQSIGN_LIST, {kx_kq_signrecordnew: {userid, timesegmentid, …}}): the user's signs of the period
//   saved through M_KQ_SIGN, answered as kx_kq_signrecordnew rows {signtype (its name, 签到 or 签退), signstatus, signdatetime};
// - the address a period signs at (L_QC12_KQADDR_GET, {kx_kq_signrecordnew: {timesegmentid, nowLatitude, nowLongitude}}): of the
//   addresses (kx_qc12_kqaddress) in the period's addressgroupids, the nearest to the user, answered as kx_kq_address with its
//   distance in metres.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static backend.Backend.Req;
import static backend.Backend.obj;
import static backend.Backend.s;

final class MomentsAndAttendance implements Backend.Route {
    private final Backend b;

    MomentsAndAttendance(Backend b) {
        this.b = b;
    }

    @Override
    public String prefix() {
        return "/api/teapi/dy-biz/M_QC12_";
    }

    @Override
    public Object handle(Req r, String rest) {
        Auth.Session session = b.auth.tenantSession(r);
        if (rest.startsWith("KQSLOT/")) {
            JsonObject out = b.teapi.runLogic(session, "M_QC12_KQSLOT", rest.substring("KQSLOT/".length()), obj("kx_qc12_kqslot", r.body().get("kx_kq_signrecordnew")));
            return obj("kx_kq_signrecordnew", out.get("kx_qc12_kqslot"));
        }
        if (rest.startsWith("KQSIGN/")) {
            JsonObject in = r.body().getAsJsonObject("kx_kq_signrecordnew");
            JsonObject filter = obj("userid", s(in, "userid"), "timesegmentid", s(in, "timesegmentid"));
            JsonArray signs = new JsonArray();
            for (JsonElement e : b.teapi.runLogic(session, "M_KQ_SIGN", "L_KQ_SIGN_LIST", obj("kx_kq_signrecord", filter)).getAsJsonArray("kx_kq_signrecord")) {
                JsonObject sign = e.getAsJsonObject();
                signs.add(obj("signtype", "0".equals(s(sign, "signtype")) ? "签到" : "签退", "signstatus", s(sign, "signstatus"), "signdatetime", s(sign, "signdatetime")));
            }
            return obj("kx_kq_signrecordnew", signs);
        }
        if (rest.startsWith("KQADDR/")) {
            JsonObject in = r.body().getAsJsonObject("kx_kq_signrecordnew");
            double lat = Double.parseDouble(s(in, "nowLatitude")), lng = Double.parseDouble(s(in, "nowLongitude"));
            JsonObject nearest = null;
            for (JsonObject slot : b.teapi.table(session.tenant, "kx_qc12_kqslot")) {
                if (!s(slot, "timesegmentid").equals(s(in, "timesegmentid"))) continue;
                for (JsonObject address : b.teapi.table(session.tenant, "kx_qc12_kqaddress")) {
                    if (!List.of(s(slot, "addressgroupids").split(",")).contains(s(address, "groupid"))) continue;
                    double metres = metres(lat, lng, Double.parseDouble(s(address, "latitude")), Double.parseDouble(s(address, "longitude")));
                    if (nearest != null && metres >= Double.parseDouble(s(nearest, "distance"))) continue;
                    nearest = address.deepCopy();
                    nearest.addProperty("distance", String.valueOf(Math.round(metres)));
                }
            }
            if (nearest == null) throw Backend.fail("no address for the period " + s(in, "timesegmentid"));
            return obj("kx_kq_address", nearest);
        }
        boolean delete = rest.startsWith("DELETE/");
        String name = delete ? "kx_gzq_delete" : "kx_gzq_collect";
        JsonObject in = r.body().getAsJsonObject(name);
        if (in == null) throw Backend.fail(name + " wanted");
        List<JsonObject> table = b.teapi.table(session.tenant, "kx_gzq_content");
        synchronized (table) {
            for (JsonObject moment : table) {
                if (!s(moment, "contentid").equals(s(in, "contentid"))) continue;
                if (delete) {
                    table.remove(moment);
                    return obj(name, obj("contentid", s(moment, "contentid"), "dimensionid", s(in, "dimensionid")));
                }
                moment.addProperty("iscollect", "1".equals(s(in, "iscollect")) ? "0" : "1");
                return obj(name, moment.deepCopy());
            }
        }
        throw Backend.fail("no such moment: " + s(in, "contentid"));
    }

    /** The great-circle distance in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
