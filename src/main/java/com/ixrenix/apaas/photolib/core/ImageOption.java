package com.ixrenix.apaas.photolib.core;

/**
 * Target pixel size of a photo after scaling (see PhotoUtils.getImageOption).
 */
public class ImageOption {
    private final int width;
    private final int height;

    public ImageOption(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
