/*
 * Reports a compression result: the output data string on success, or the exception.
 */
package net.dalrezo.aidetect.interfaces;

public interface CompressFileCallback {

    void success(String data);

    void fail(Exception e);
}
