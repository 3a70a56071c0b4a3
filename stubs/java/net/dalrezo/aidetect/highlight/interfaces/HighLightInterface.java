// Stand-in for the HighLight library's callbacks (see HighLight).
package net.dalrezo.aidetect.highlight.interfaces;

import net.dalrezo.aidetect.highlight.HighLight;

public interface HighLightInterface {
    interface OnLayoutCallback {
        void onLayouted(HighLight highLight);
    }
}
