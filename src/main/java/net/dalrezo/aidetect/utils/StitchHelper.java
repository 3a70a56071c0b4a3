/*
 * Wraps a native predictor in a lazily created singleton. The constructor obtains a native handle,
 * and each call passes that handle plus a Mat's nativeObj pointer to JNI. release frees the handle
 * and clears the singleton, so a later getInstant builds a new instance with a new handle. The
 * asynchronous onPredict stores a listener, and onResult hands a Result to that listener when one
 * is set.
 */
package net.dalrezo.aidetect.utils;

import org.opencv.core.Mat;

public class StitchHelper {

    private long stitchHelperAddress = 0;
    /**
     * volatile lets the double-checked locking in getInstant publish a fully built instance.
     */
    private static volatile StitchHelper mStitchHelper;
    private OnPredictListener listener;

    private StitchHelper() {
        if (stitchHelperAddress == 0) {
            stitchHelperAddress = stitchPredictFeature();
        }
    }

    public static StitchHelper getInstant() {
        if (mStitchHelper == null) {
            synchronized (StitchHelper.class) {
                if (mStitchHelper == null) {
                    mStitchHelper = new StitchHelper();
                }
            }
        }
        return mStitchHelper;
    }

    public boolean init(Mat bg_mat, boolean mode, double thresh_val, double k, double diff_thesh) {
        // The native init takes mode before the background Mat pointer, the reverse of this
        // method's argument order.
        return init(stitchHelperAddress, mode, bg_mat.nativeObj, thresh_val, k, diff_thesh);
    }

    public void onPredict(Mat mat, int currentNum,OnPredictListener predictListener) {
        // The listener is replaced on each call, so the most recent one receives results.
        setOnPredictListener(predictListener);
        predict(stitchHelperAddress, mat.nativeObj, currentNum);
    }

    public Result onPredict(Mat mat, int currentNum) {
        // A null from native code passes through; any other object that isn't a Result throws
        // ClassCastException.
        return (Result) predict_syn(stitchHelperAddress, mat.nativeObj, currentNum);
    }

    public Object lineDetDetect(Mat mat, int currentNum, float threshold) {
        return lineDetDetect(stitchHelperAddress, mat.nativeObj, currentNum, threshold);
    }

    public void release() {
        release(stitchHelperAddress);
        stitchHelperAddress = 0;
        mStitchHelper = null;
    }

    private void setOnPredictListener(OnPredictListener predictListener) {
        this.listener = predictListener;
    }

    public void onResult(Result point) {
        if (listener != null) {
            listener.onResult(point);
        }
    }

    static {
        // The libraries are loaded when the class initializes, before any native method runs; a
        // missing library throws UnsatisfiedLinkError.
        System.loadLibrary("opencv_java4_xw");
        System.loadLibrary("AI_SDK");
    }

    private native long stitchPredictFeature();

    private native boolean init(long stitchHelperAddress, boolean mode, long bg_mat, double thresh_val, double k, double diff_thesh);

    private native void predict(long stitchHelperAddress, long mat, int currentNum);

    private native Object predict_syn(long stitchHelperAddress, long mat, int currentNum);

    private native Object lineDetDetect(long stitchHelperAddress, long mat, int currentNum, float threshold);

    private native void release(long stitchHelperAddress);

}
