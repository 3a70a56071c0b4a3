/*
 * Reports transfer progress as the bytes done so far and the total size.
 */
package com.ixrenix.quarora.interfaces;

public interface OnAliProgressCallback {
    void onProgress(long currentSize, long totalSize);
}
