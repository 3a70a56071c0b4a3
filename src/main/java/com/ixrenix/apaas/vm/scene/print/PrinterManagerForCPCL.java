/*
 * Sends bitmaps to a CPCL printer over a stream supplied by the caller. printBitmap builds one
 * label in the StringBuffer: beginInstruction writes a header from the dpi and bitmap height, then
 * comes an EG line of hex bytes in which each set bit is a dark pixel, and endInstructionFlush
 * appends FORM and PRINT, then writes and flushes the whole text. printBytes writes raw bytes
 * directly, and printNextLine writes CRLF pairs through a GBK writer that wraps the same stream.
 * IOExceptions are printed, not thrown.
 */
package com.ixrenix.apaas.vm.scene.print;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * PrinterManagerForCPCL
 * 色彩先灰度化后二值化
 * 打印数据中EG部分像素数据的Hex字符前面补0至两位
 */
public class PrinterManagerForCPCL extends PrinterManager {
    /**
     * Wraps the same stream as outputStream, and only printNextLine uses it. Its text reaches the
     * stream only when that method flushes.
     */
    private OutputStreamWriter writer = null;
    private OutputStream outputStream = null;
    /**
     * Replaced by beginInstruction for every bitmap, so text from an earlier label is not sent
     * again.
     */
    private StringBuffer sb;

    public PrinterManagerForCPCL(OutputStream outputStream) throws IOException {
        this.writer = new OutputStreamWriter(outputStream, "GBK");
        this.outputStream = outputStream;

        sb = new StringBuffer("");
    }

    private void beginInstruction(int printContentHeight, int dpi) throws IOException {
        sb = new StringBuffer("");

        // Header fields are offset 0, horizontal and vertical resolution both set to dpi, label
        // height equal to the bitmap height in dots, and quantity 1. For example, dpi 200 and
        // height 300 give "! 0 200 200 300 1".
        String instruct = "! 0 " + dpi + " " + dpi + " " + printContentHeight + " 1\r\n";
        sb.append(instruct);
    }

    private void endInstructionFlush() throws IOException {
        sb.append("FORM\r\n");
        sb.append("PRINT\r\n");
        byte[] bytes = sb.toString().getBytes();

        outputStream.write(bytes);
        outputStream.flush();
    }

    // 横向8的倍数补齐
    @Override
    public void printBitmap(Bitmap bitmap, int dpi) {
        try {
            this.beginInstruction(bitmap.getHeight(), dpi);

            // Pads each row to whole bytes. For example, width 203 gives 203 % 8 = 3, so needAdd
            // is 5 and realWidth is 208, which is 26 bytes per row. Width 200 gives needAdd 8, and
            // the width stays 200.
            int needAdd = 8 - bitmap.getWidth() % 8;
            int realWidth = (needAdd == 8) ? bitmap.getWidth() : bitmap.getWidth() + needAdd;
            // The EG arguments are bytes per row, the row count, and the x and y position, here 0
            // 0.
            sb.append("EG ").append(realWidth / 8).append(" ").append(bitmap.getHeight()).append(" 0 0 ");

            for(int i = 0; i < bitmap.getHeight() ; i++){
                int mByte = 0;
                int pix = 0;
                for(int j = 0; j < realWidth; j++){
                    if(j < bitmap.getWidth()){
                        int color = bitmap.getPixel(j, i);
                        // The average is inverted, so white gives 0 and black gives 255. A value
                        // of at least 128 means an average channel of at most 127, which prints as
                        // a dot. Alpha is not read, so transparent pixels count by their RGB
                        // alone.
                        int gray = 255 - (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
                        pix = gray >= 128 ? 1 : 0;
                    }else{
                        // Padding columns past the real width are always left blank.
                        pix = 0;
                    }
                    // The leftmost pixel of each group of eight goes into bit 7. For example, one
                    // dark pixel followed by seven light ones gives 0x80.
                    mByte += pix << (7 - (j % 8));

                    // A byte is complete after its eighth column. Because realWidth is a multiple
                    // of 8, no partial byte is left at the end of a row.
                    if((j % 8) == 7){
                        String piHex = IntegerToHexString(mByte);
                        sb.append(piHex.toUpperCase()).append(" ");
                        mByte = 0;
                    }
                }
            }

            sb.append("\r\n");

            this.endInstructionFlush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads to two hex digits, e.g. 10 becomes "a", then "0a", which the caller uppercases to "0A".
     * mByte never exceeds 255, so the result is never longer than two digits.
     */
    private String IntegerToHexString(int i){
        String result = Integer.toHexString(i);
        if(result.length() < 2){
            result = "0" + result;
        }
        return result;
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
    public void printNextLine(int val) {
        try {
            for (int i = 0; i < val; i++) {
                writer.write("\r\n");
            }
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
