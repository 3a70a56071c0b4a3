// Stand-in for the HighLight library's rectangular cut-out shape (see HighLight).
package net.dalrezo.aidetect.highlight.shape;

public class RectLightShape {
}
