// Stand-in for Walle com.meituan.android.walle.WalleChannelReader: a build here has no channel
// block in its signature, so the channel is null.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {
    public static String getChannel(Context context) { return null; }
}
