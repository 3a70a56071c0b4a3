/*
 * Abstract printer output: raw bytes, a bitmap at a given dpi, and a number of line feeds.
 */
package com.ixrenix.apaas.vm.scene.print;

import android.graphics.Bitmap;

public abstract class PrinterManager {
    abstract void printBytes(byte[] bytes);
    abstract public void printBitmap(Bitmap bitmap, int dpi);
    abstract void printNextLine(int val);
}
