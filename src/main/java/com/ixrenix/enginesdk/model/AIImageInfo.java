// The image facts that the on-device engine reports: size in pixels, shooting distance and vision flag.
package com.ixrenix.enginesdk.model;

public class AIImageInfo {
    private int width;
    private int height;
    private float distance;
    private int isVision;

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public float getDistance() { return distance; }
    public int getIsVision() { return isVision; }
}
