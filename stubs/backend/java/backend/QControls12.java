package backend;

// Stand-in for the logics of the models M_QC12_* (models-qcontrols12.json), one route registered in Backend.java before
// Workflow$Submit (whose dy-biz prefix would take them):
// - a work moment kept as a favourite or taken back (L_GZQ_COLLECT, {kx_gzq_collect: {contentid, dimensionid, iscollect}},
//   iscollect being the state the app showed): the moment's iscollect turns over and the moment is answered whole as kx_gzq_collect;
// - a work moment deleted (L_GZQ_DELETE, {kx_gzq_delete: {contentid, dimensionid}}): it leaves kx_gzq_content and is answered
//   as kx_gzq_delete {contentid, dimensionid}, as the work moments control reads it;
// - the attendance periods of the page qcontrols12_attendance (L_QC12_KQSLOT_LIST over kx_qc12_kqslot), answered as
//   kx_kq_signrecordnew, the name the attendance control reads (the shared periods of that name stay the other pages' own).

import com.google.gson.JsonObject;

import java.util.List;

import static backend.Backend.Req;
import static backend.Backend.obj;
import static backend.Backend.s;

final class QControls12 implements Backend.Route {
    private final Backend b;

    QControls12(Backend b) {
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
            JsonObject out = b.teapi.runLogic(session, "M_QC12_KQSLOT", rest.substring("KQSLOT/".length()), r.body());
            return obj("kx_kq_signrecordnew", out.get("kx_qc12_kqslot"));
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
}
