// Stand-in for AMap's com.amap.api.services.help.Inputtips; not the SDK itself. No network: the
// places are the stand-in's own (StubPosition): the entries of SharedPreferences "maps_stub"/"places"
// (";"-separated, StubPosition format) and the reported position. Each place whose address holds the
// keyword (ignoring case) is a tip (code 1000); none found is an empty list.
package com.amap.api.services.help;

import android.content.Context;
import com.amap.api.location.StubPosition;
import com.amap.api.services.core.LatLonPoint;
import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private final Context context;
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    public Inputtips(Context context, InputtipsQuery query) { this.context = context; this.query = query; }

    public void setInputtipsListener(InputtipsListener listener) { this.listener = listener; }

    public void requestInputtipsAsyn() {
        List<StubPosition> places = StubPosition.places(context);
        String key = query.getKeyword() == null ? "" : query.getKeyword().trim().toLowerCase();
        List<Tip> tips = new ArrayList<>();
        for (StubPosition p : places) {
            if (key.isEmpty() || !p.address.toLowerCase().contains(key)) continue;
            // district: the address before its street; address: the rest without the name (the app joins the two and adds the name).
            String area = p.address.endsWith(p.street) ? p.address.substring(0, p.address.length() - p.street.length()) : "";
            tips.add(new Tip("stub-" + tips.size(), p.street.isEmpty() ? p.address : p.street, area,
                    p.poiAddress().replace(area.trim(), "").trim(), new LatLonPoint(p.latitude, p.longitude)));
        }
        if (listener != null) listener.onGetInputtips(tips, 1000);
    }
}
