package com.ixrenix.apaas.widget.table.model;

/** Measured size of a text: width and height in pixels and its line count. */
public class TextRectInfo {
    private final int width;
    private final int height;
    private final int lineCount;

    public TextRectInfo(int width, int height, int lineCount) {
        this.width = width;
        this.height = height;
        this.lineCount = lineCount;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getLineCount() { return lineCount; }
}
