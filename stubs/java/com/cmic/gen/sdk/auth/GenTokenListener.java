// Stand-in for China Mobile one-click login com.cmic.gen.sdk.auth.GenTokenListener.
package com.cmic.gen.sdk.auth;

import org.json.JSONObject;

public interface GenTokenListener {
    void onGetTokenComplete(int requestCode, JSONObject result);
}
