// Stand-in for AMap's com.amap.api.services.help.Inputtips; not the SDK itself. No network: every
// request answers "nothing found" (an empty list, code 1000).
package com.amap.api.services.help;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    public Inputtips(Context context, InputtipsQuery query) { this.query = query; }

    public void setInputtipsListener(InputtipsListener listener) { this.listener = listener; }

    public void requestInputtipsAsyn() {
        if (listener != null) listener.onGetInputtips(new ArrayList<>(), 1000);
    }
}
