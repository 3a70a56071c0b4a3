// Stand-in for OpenCV's Java API org.opencv.core.Mat: a plain Java matrix of doubles (rows x cols x channels).
// With no native memory, nativeObj and dataAddr() are ids handed out in creation order; new Mat(nativeObj) finds that Mat again.
package org.opencv.core;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Mat {
    private static final AtomicLong NEXT = new AtomicLong();
    private static final Map<Long, WeakReference<Mat>> LIVE = new ConcurrentHashMap<>();
    public final long nativeObj;
    int rows, cols, type;
    double[] data = new double[0];

    public Mat() {
        nativeObj = NEXT.incrementAndGet();
        LIVE.put(nativeObj, new WeakReference<>(this));
    }

    public Mat(int rows, int cols, int type) { this(); create(rows, cols, type); }

    /** The Mat whose nativeObj is addr, sharing its pixels (as long as neither is re-created). */
    public Mat(long addr) {
        WeakReference<Mat> ref = LIVE.get(addr);
        Mat m = ref == null ? null : ref.get();
        if (m == null) throw new UnsupportedOperationException("Native object address is NULL");
        nativeObj = addr;
        rows = m.rows;
        cols = m.cols;
        type = m.type;
        data = m.data;
    }

    /** An 8-bit image read from a buffer whose rows start step bytes apart. */
    public Mat(int rows, int cols, int type, ByteBuffer buffer, long step) {
        this(rows, cols, type);
        int rowLen = cols * channels();
        for (int r = 0; r < rows; r++) {
            for (int i = 0; i < rowLen; i++) data[r * rowLen + i] = buffer.get((int) (r * step) + i) & 0xff;
        }
    }

    public long dataAddr() { return nativeObj; }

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

    /** Bulk read of 8-bit values from (row, col) on, in row order. */
    public int get(int row, int col, byte[] out) {
        int from = (row * cols + col) * channels(), n = Math.min(out.length, data.length - from);
        for (int i = 0; i < n; i++) out[i] = (byte) data[from + i];
        return n;
    }

    /** Bulk write of unsigned 8-bit values from (row, col) on, in row order. */
    public int put(int row, int col, byte[] values) {
        int from = (row * cols + col) * channels(), n = Math.min(values.length, data.length - from);
        for (int i = 0; i < n; i++) data[from + i] = values[i] & 0xff;
        return n;
    }

    /** A copy of rows [rowStart, rowEnd) and columns [colStart, colEnd). */
    public Mat submat(int rowStart, int rowEnd, int colStart, int colEnd) {
        Mat m = new Mat(rowEnd - rowStart, colEnd - colStart, type);
        int ch = channels(), len = (colEnd - colStart) * ch;
        for (int r = rowStart; r < rowEnd; r++) {
            System.arraycopy(data, (r * cols + colStart) * ch, m.data, (r - rowStart) * len, len);
        }
        return m;
    }

    /** Writes the image (BGR, BGRA or gray) as a JPEG file of the given quality (0-100). */
    public boolean writeByQuality(String path, int quality) {
        try {
            javax.imageio.ImageWriter writer = javax.imageio.ImageIO.getImageWritersByFormatName("jpg").next();
            javax.imageio.ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(cols, rows, java.awt.image.BufferedImage.TYPE_INT_RGB);
            int ch = channels();
            for (int r = 0; r < rows; r++) for (int c = 0; c < cols; c++) {
                int i = (r * cols + c) * ch;
                int b = (int) data[i], g = ch >= 3 ? (int) data[i + 1] : b, red = ch >= 3 ? (int) data[i + 2] : b;
                img.setRGB(c, r, red << 16 | g << 8 | b);
            }
            new File(path).delete();
            try (javax.imageio.stream.ImageOutputStream out = javax.imageio.ImageIO.createImageOutputStream(new File(path))) {
                writer.setOutput(out);
                writer.write(null, new javax.imageio.IIOImage(img, null, null), param);
            }
            writer.dispose();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public int put(int row, int col, float... values) {
        int from = (row * cols + col) * channels(), n = Math.min(values.length, data.length - from);
        for (int i = 0; i < n; i++) data[from + i] = values[i];
        return n;
    }
}
