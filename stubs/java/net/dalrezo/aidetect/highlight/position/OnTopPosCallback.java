// Stand-in for the HighLight library's "tip above the anchor" placement (see HighLight).
package net.dalrezo.aidetect.highlight.position;

public class OnTopPosCallback extends OnBaseCallback {
    public OnTopPosCallback(float offset) {
        super(offset);
    }
}
