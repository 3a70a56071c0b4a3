// Stand-in for the HighLight library's "tip below the anchor" placement (see HighLight).
package net.dalrezo.aidetect.highlight.position;

public class OnBottomPosCallback extends OnBaseCallback {
    public OnBottomPosCallback(float offset) {
        super(offset);
    }
}
