// Stand-in for OpenCV's Java API org.opencv.core.Mat: a plain Java matrix of doubles (rows x cols x channels).
package org.opencv.core;

public class Mat {
    int rows, cols, type;
    double[] data = new double[0];

    public Mat() { }

    public Mat(int rows, int cols, int type) { create(rows, cols, type); }

    public void create(int rows, int cols, int type) {
        this.rows = rows;
        this.cols = cols;
        this.type = type;
        data = new double[rows * cols * CvType.channels(type)];
    }

    public int rows() { return rows; }
    public int cols() { return cols; }
    public int type() { return type; }
    public int channels() { return CvType.channels(type); }
    public long total() { return (long) rows * cols; }
    public boolean empty() { return total() == 0; }
    public void release() { create(0, 0, type); }

    public int get(int row, int col, float[] out) {
        int from = (row * cols + col) * channels(), n = Math.min(out.length, data.length - from);
        for (int i = 0; i < n; i++) out[i] = (float) data[from + i];
        return n;
    }

    public double[] get(int row, int col) {
        double[] v = new double[channels()];
        System.arraycopy(data, (row * cols + col) * channels(), v, 0, v.length);
        return v;
    }

    public int put(int row, int col, float... values) {
        int from = (row * cols + col) * channels(), n = Math.min(values.length, data.length - from);
        for (int i = 0; i < n; i++) data[from + i] = values[i];
        return n;
    }
}
