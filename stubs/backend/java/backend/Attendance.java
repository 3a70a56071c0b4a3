package backend;

// Stand-in for the month's attendance records logic (model M_KQ_MONTH, L_KQ_MONTH_LIST {kx_kq_monthrecord: {userid}}), registered in
// Backend.java before Workflow$Submit (whose dy-biz prefix would take it): the user's signs of this month, saved through M_KQ_SIGN
// (kx_kq_signrecord), answered one row a sign as kx_kq_monthrecord, as the attendance record control reads them: the day
// (recorddate, its midnight), the sign type's name, the time of day, the sign's date and time (signdate, one fixed width, by
// which a day's signs sort), the status against the period's hours, the user's own (ext1 1).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static backend.Backend.Req;
import static backend.Backend.obj;
import static backend.Backend.s;

final class Attendance implements Backend.Route {
    private final Backend b;

    Attendance(Backend b) {
        this.b = b;
    }

    @Override
    public String prefix() {
        return "/api/teapi/dy-biz/M_KQ_MONTH/";
    }

    @Override
    public Object handle(Req r, String rest) throws Exception {
        Auth.Session session = b.auth.tenantSession(r);
        String user = s(r.body().getAsJsonObject("kx_kq_monthrecord"), "userid"), name = "";
        for (JsonElement a : b.auth.accounts) if (s(a.getAsJsonObject(), "userinfoid").equals(user)) name = s(a.getAsJsonObject(), "userinfoname");
        SimpleDateFormat month = new SimpleDateFormat("yyyy-MM"), day = new SimpleDateFormat("yyyy-MM-dd"), hm = new SimpleDateFormat("HH:mm"), full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String thisMonth = month.format(new Date());
        JsonArray rows = new JsonArray();
        List<JsonObject> signs = b.teapi.table(session.tenant, "kx_kq_signrecord");
        synchronized (signs) {
            for (JsonObject sign : signs) {
                Date at = new Date(Long.parseLong(s(sign, "signdatetime"))); // the sign's time (ms)
                if (user.isEmpty() || !s(sign, "userid").equals(user) || !month.format(at).equals(thisMonth)) continue;
                String time = hm.format(at);
                boolean in = "0".equals(s(sign, "signtype"));
                String[] hours = s(sign, "timearrangement").split("-");
                String status = hours.length < 2 ? "正常" : in && time.compareTo(hours[0]) > 0 ? "迟到" : !in && time.compareTo(hours[1]) < 0 ? "早退" : "正常";
                rows.add(obj("id", s(sign, "id"), "userid", user, "userid__userinfoname", name, "recorddate", String.valueOf(day.parse(day.format(at)).getTime()),
                        "signtype", in ? "签到" : "签退", "signdatetime", time, "signdate", full.format(at), "signstatus", status, "adress", s(sign, "adress"), "remark", s(sign, "remark"),
                        "takephoto", s(sign, "takephoto"), "ext1", "1", "timearrangement", s(sign, "timearrangement")));
            }
        }
        return obj("kx_kq_monthrecord", rows);
    }
}
