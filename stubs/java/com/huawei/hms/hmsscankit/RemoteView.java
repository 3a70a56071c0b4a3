// Stand-in for HMS Scan Kit com.huawei.hms.hmsscankit.RemoteView: the camera scan view; there is no
// camera scanning here, so it shows nothing and never calls its result callback.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

public class RemoteView extends FrameLayout {
    private boolean light;
    private OnResultCallback callback;

    RemoteView(Activity activity) { super(activity); }

    public static class Builder {
        private Activity activity;

        public Builder setContext(Activity activity) { this.activity = activity; return this; }

        public Builder setBoundingBox(Rect rect) { return this; }

        public Builder setContinuouslyScan(boolean continuously) { return this; }

        public Builder setFormat(int format, int... formats) { return this; }

        public RemoteView build() { return new RemoteView(activity); }
    }

    public void setOnResultCallback(OnResultCallback callback) { this.callback = callback; }

    public boolean getLightStatus() { return light; }

    public void switchLight() { light = !light; }

    public void onCreate(Bundle savedInstanceState) { }

    public void onStart() { }

    public void onResume() { }

    public void onPause() { }

    public void onStop() { }

    public void onDestroy() { }
}
