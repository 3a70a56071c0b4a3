/*
 * Drives an ESC/POS printer over a stream supplied by the caller. The constructor sends a reset
 * through a GBK writer that wraps the stream. printBitmap converts the image with draw2PxPoint
 * into 24-dot band commands and passes the bytes to printBytes, while printNextLine writes
 * newlines through the writer. The writer and the direct byte writes share one stream, and each
 * public method flushes what it wrote. IOExceptions from the print methods are printed, while
 * those from the constructor propagate.
 */
package com.ixrenix.apaas.vm.scene.print;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class PrinterManagerForESC extends PrinterManager {
    private OutputStreamWriter writer = null;
    private OutputStream outputStream = null;

    public PrinterManagerForESC(OutputStream outputStream) throws IOException {
        writer = new OutputStreamWriter(outputStream, "GBK");
        this.outputStream = outputStream;

        initPrinter();
    }

    /**
     * 初始化打印机ESC/POS
     */
    private void initPrinter() throws IOException {
        // ESC @ resets the printer. writer.write(int) writes a single char, which GBK encodes as
        // one byte for these ASCII values.
        writer.write(0x1b);
        writer.write(0x40);
        completeFlush();
    }

    private void completeFlush() throws IOException {
        writer.flush();
    }

    @Override
    public void printBytes(byte[] bytes) {
        try {
            outputStream.write(bytes);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void printBitmap(Bitmap bitmap, int dpi) {
        printBytes(draw2PxPoint(bitmap));
    }

    @Override
    public void printNextLine(int val) {
        try {
            for (int i = 0; i < val; i++) {
                writer.write("\n");
            }
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将图片转换为ESC/POS位图打印数据
     */
    private byte[] draw2PxPoint(Bitmap bitmap) {
        // Number of 24-dot bands. For example, height 50 gives 50 / 24 = 2.08, which rounds up to
        // 3 bands.
        int ceilBy24 = (int) Math.ceil(bitmap.getHeight() / 24.0f);
        // Adds up exactly what is written: 3 bytes of line spacing, then per band 5 header bytes,
        // 3 bytes per column and 1 newline, then 2 closing bytes. That is 5 + 3·w·bands + 6·bands,
        // so k ends equal to len. For example, width 384 and 3 bands give 3479 bytes.
        int len = 5 + bitmap.getWidth() * 3 * ceilBy24 + 6 * ceilBy24;
        byte[] data = new byte[len];

        int k = 0;
        data[k++] = 27;// 1b
        // ESC 3 0 sets the line spacing to 0 dots, so the bands print without gaps between them.
        data[k++] = 0x33;// 33
        data[k++] = (byte) 0;

        // Comparing against height / 24f runs the loop as many times as ceilBy24. For example,
        // height 50 gives j = 0, 1, 2.
        for (int j = 0; j < bitmap.getHeight() / 24f; j++) {
            data[k++] = 27;// 1b
            // ESC * 33 selects 24-dot double-density bit image mode. The width follows as low and
            // high bytes, e.g. 384 gives nL 128 and nH 1.
            data[k++] = 42;// 2a
            data[k++] = 33;// 21

            data[k++] = (byte) (bitmap.getWidth() % 256); // nL
            data[k++] = (byte) (bitmap.getWidth() / 256); // nH

            for (int i = 0; i < bitmap.getWidth(); i++) {
                // Each column gives three bytes, top eight dots first.
                for (int m = 0; m < 3; m++) {
                    for (int n = 0; n < 8; n++) {
                        byte b = px2Byte(i, j * 24 + m * 8 + n, bitmap);
                        // This is data[k] = 2·data[k] + b, which shifts the earlier dots left. The
                        // array starts zeroed, so after eight dots the first dot is in bit 7. The
                        // byte narrowing keeps the bit pattern.
                        data[k] += data[k] + b;
                    }
                    k++;
                }
            }
            // LF prints the band and advances by the zero line spacing set earlier.
            data[k++] = 10;// 0A 换行
        }
        // ESC 2 restores the default line spacing for any text that follows.
        data[k++] = 27;
        data[k++] = 50;

        byte[] retData = new byte[k];
        System.arraycopy(data, 0, retData, 0, k);

        return retData;
    }

    /**
     * Rows past the bitmap height in the last band return 0, i.e. no dot. For example, height 50
     * leaves rows 50 to 71 blank.
     */
    private byte px2Byte(int x, int y, Bitmap bit) {
        if (x < bit.getWidth() && y < bit.getHeight()) {
            int pixel = bit.getPixel(x, y);
            int red = (pixel & 0x00ff0000) >> 16; // 取高两位
            int green = (pixel & 0x0000ff00) >> 8; // 取中两位
            int blue = pixel & 0x000000ff; // 取低两位
            // A dark pixel, with luma below 128, becomes 1. Alpha is not read.
            return (byte) (RGB2Gray(red, green, blue) < 128 ? 1 : 0);
        }
        return 0;
    }

    private int RGB2Gray(int r, int g, int b) {
        // Uses the standard luma weights, so green counts most and blue least.
        return (int) (0.299 * r + 0.587 * g + 0.114 * b);
    }
}
