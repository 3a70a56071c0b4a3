/*
 * Drives one Android camera2 device for preview, still capture, video requests and stitching of
 * preview frames into one image. initCamera stores the view size and SurfaceTexture and builds the
 * device manager, session and sensor listener. openCamera then picks a camera ID and opens it, and
 * the device-opened event hands the device, surface and frame callback to the session. Each
 * delivered Image becomes an OpenCV Mat posted to the main thread, where HandleImage either writes
 * a JPEG or queues the Mat for a worker on the single-thread executor that feeds the stitcher. The
 * shared flags isTakePicture, isMosaic and isImgMosaic steer frames between these paths, and
 * capture and stitching results are posted to the main thread.
 */
package com.ixrenix.enginesdk.camera.v2;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;

import com.ixrenix.enginesdk.camera.CameraConfig;
import com.ixrenix.enginesdk.camera.Stitch;
import com.ixrenix.enginesdk.camera.callback.CameraCallback;
import com.ixrenix.enginesdk.camera.callback.CaptureCallback;
import com.ixrenix.enginesdk.camera.callback.MosaicCallback;
import com.ixrenix.enginesdk.camera.callback.RequestCallback;
import com.ixrenix.enginesdk.camera.callback.VideoCallback;
import com.ixrenix.enginesdk.camera.manager.CameraDeviceManager;
import com.ixrenix.enginesdk.camera.manager.FocusOverlayManager;
import com.ixrenix.enginesdk.camera.utils.CameraUtils;
import com.ixrenix.enginesdk.log.LogAi;
import com.ixrenix.enginesdk.manager.AISdkConfig;
import com.ixrenix.enginesdk.model.VideoStitchResult;
import com.ixrenix.enginesdk.utils.AIDeviceUtil;
import com.ixrenix.enginesdk.utils.DateUtil;
import com.ixrenix.enginesdk.utils.EngineContext;
import net.dalrezo.aidetect.utils.photo.camera.customcamera.SensorController;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Held as an eagerly created singleton in INSTANCE, though the public constructor also allows
 * separate instances, each with its own executor, queue and flags.
 */
public class XwCameraManager {

    private String TAG = XwCameraManager.class.getSimpleName();
    private static XwCameraManager INSTANCE = new XwCameraManager();
    private CameraDeviceManager mDeviceManager;
    private XwCameraSession mSession;
    private int mCameraState = CameraDeviceManager.CAMERA_STATE_STOP;
    private Context mContext;
    private CameraCallback mCameraCallback;
    private CaptureCallback mCaptureCallback;
    private Handler mMainHandler;

    /**
     * Facing index passed to the device manager for ID lookup; setCameraConfig maps
     * getCameraFacing() true to 0 and false to 1, and the default is 1.
     */
    private int mCameraFacing = 1;
    /**
     * Starting value only; openCamera replaces it from the device manager before every open.
     */
    private String mCameraId = "0";

    private String mWideAngelCameraId;
    /**
     * Latest screen rotation from the sensor listener, used to orient converted frames, choose
     * crop sizes and parameterize capture and video requests.
     */
    private int mRotation;
    private float mZoom = 1;
    /**
     * isWideAngel is the preference, true by default and recomputed by setCameraZoom; the wide ID
     * is used only when the device manager also reports one for the current facing.
     */
    private boolean isTakePicture, isWideAngel = true, hasWideAngle;
    private CameraConfig mCameraConfig = new CameraConfig();
    /**
     * Single thread, so the stitching worker and a release queued by stopMosaic run strictly one
     * after the other; callers recreate it when they find it shut down.
     */
    public ExecutorService mCameraExecutor = Executors.newSingleThreadExecutor();
    private SensorController sensorController;

    /**
     * Returns the eagerly created instance; the null check only matters if INSTANCE were cleared,
     * since the field starts non-null.
     */
    public static XwCameraManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new XwCameraManager();
        }
        return INSTANCE;
    }

    public XwCameraManager() {
    }

    /**
     * Stores the config and applies it with request code 11 when a session exists; otherwise it is
     * only kept, and initCamera applies it later. Facing and flash then go through their own
     * setters, so a facing change reopens the camera once one has been initialized.
     */
    public void setCameraConfig(CameraConfig config) {
        this.mCameraConfig = config;
        if (mSession != null) {
            mSession.applyRequest(11, config);
        } else {
            LogAi.e(TAG, "mSession is null");
        }
        if (config.getCameraFacing()) {
            setCameraFacing(0);
        } else {
            setCameraFacing(1);
        }
        setCameraFlash(config.FLASH_MODE);
    }

    /**
     * View size in pixels from initCamera, used for preview size choice, focus mapping and
     * cropping captured frames.
     */
    private int viewWidth, viewHeight;

    private SurfaceTexture mSurfaceTexture;

    /**
     * Must run before openCamera and the request methods, since it creates mDeviceManager,
     * mSession and mMainHandler; the stored config is applied to the new session at once. The
     * sensor listener keeps mRotation current and forwards orientation to the camera callback when
     * one is set.
     */
    public void initCamera(Context context, int width, int height, SurfaceTexture surfaceTexture) {
        this.mContext = context;
        this.viewWidth = width;
        this.viewHeight = height;
        this.mSurfaceTexture = surfaceTexture;
        mMainHandler = new Handler(Looper.getMainLooper());
        mDeviceManager = new CameraDeviceManager(mContext, mCameraEvent);
        mSession = new XwCameraSession(mContext, width, height);
        mSession.applyRequest(11, mCameraConfig);
        sensorController = new SensorController(mContext, new SensorController.CameraStableListener() {
            @Override
            public void onStable(boolean isVertical, boolean isStable) {
                if (mCameraCallback != null)
                    mCameraCallback.isVertical(isVertical);
            }

            @Override
            public void onScreenOrientationListener(int screenRotation) {
                mRotation = screenRotation;
                if (mCameraCallback != null)
                    mCameraCallback.screenRotation(screenRotation);
            }

        });
        sensorController.start();
    }

    /**
     * Resolves the ID for the current facing and switches to the wide-angle ID when one exists and
     * isWideAngel is true. The stream map is read before the open starts, the open completes
     * through mCameraEvent on the main handler, and the returned size is chosen from the
     * YUV_420_888 output sizes against the view size.
     */
    public Size openCamera() {
        mWideAngelCameraId = mDeviceManager.getWideAngeId(mCameraFacing);
        mCameraId = mDeviceManager.getCameraId(mCameraFacing);
        if (!TextUtils.isEmpty(mWideAngelCameraId) && isWideAngel) {
            hasWideAngle = true;
            mCameraId = mWideAngelCameraId;
        }
        mDeviceManager.setCameraId(mCameraId);
        StreamConfigurationMap configMap = mDeviceManager.getConfigMap();
        mDeviceManager.openCamera(mMainHandler);
        // Recreated on every open so focus areas follow the characteristics of the camera just
        // selected.
        mFocusManager = new FocusOverlayManager(viewWidth, viewHeight, mDeviceManager.getCharacteristics());
        return CameraUtils.chooseOptimalSize(configMap.getOutputSizes(ImageFormat.YUV_420_888), viewWidth, viewHeight);
    }

    private FocusOverlayManager mFocusManager;

    public void handleZoom(boolean isZoomIn) {

    }

    /**
     * Maps a touch point to separate autofocus and auto-exposure metering areas and sends both
     * with request code 3; before the first openCamera, mFocusManager is null and the touch is
     * ignored.
     */
    public void handleFocus(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (mFocusManager != null) {
            MeteringRectangle afRect = mFocusManager.getFocusArea(x, y, true);
            MeteringRectangle aeRect = mFocusManager.getFocusArea(x, y, false);
            if (mSession != null) {
                mSession.applyRequest(3, afRect, aeRect);
            } else {
                LogAi.i(TAG, "mSession is null");
            }
        }
    }

    /**
     * Arms a one-shot capture: onDataBack converts and saves the next non-null frame and clears
     * the flag there. Needs initCamera first, because mSession is used without a check.
     */
    public void takePicture(CaptureCallback callback) {
        isTakePicture = true;
        this.mCaptureCallback = callback;
        mSession.applyRequest(8, mRotation);
    }

    private Stitch stitchManager;
    private boolean isImgMosaic, isMosaic, isSpecialShaped, isAppengMosaicImg;
    private MosaicCallback mMosaicCallback;

    private int imageAvailableCount;//每3帧取1帧送入拼接队列，减少队列长度
    /**
     * Prepares the step-by-step stitching mode without starting it; appendMosaicImg must follow to
     * initialize the stitcher and start the worker.
     */
    public void imgMosaic(MosaicCallback callback) {
        stitchManager = Stitch.getInstance();
        isSpecialShaped = true;
        mMosaicCallback = callback;
    }

    /**
     * The first call while not stitching initializes the stitcher, clears the queue and counter,
     * and starts imgMosaicRunnable; an init result other than 0 reports failure instead. Every
     * call sets isAppengMosaicImg, so the worker adds the next dequeued frame to the stitcher,
     * while frames in between are only scored for progress.
     */
    public void appendMosaicImg() {
        if (!isMosaic) {
            if (stitchManager.init(isSpecialShaped) == 0) {
                imageQueue.clear();
                imageAvailableCount = 0;
                isTakePicture = false;
                isMosaic = true;
                if (mCameraExecutor.isShutdown()) {
                    mCameraExecutor = Executors.newSingleThreadExecutor();
                }
                mCameraExecutor.execute(imgMosaicRunnable);
            } else
                mMosaicCallback.mosaicFailed("拼接算法初始化失败");
        }
        isAppengMosaicImg = true;
    }

    /**
     * Cropped RGBA frames that HandleImage queues on the main thread and the worker consumes; the
     * worker releases the Mats it has finished with.
     */
    private LinkedBlockingQueue<Mat> imageQueue = new LinkedBlockingQueue<>();

    /**
     * Worker for the appendMosaicImg mode: each pass checks free memory, then waits up to 10 ms
     * for a frame. Every frame taken while isMosaic is set is scored with calculate and reported
     * as progress. Frames still queued after isMosaic is cleared are released unused, and the
     * stitched image is written once the queue is empty.
     */
    private Runnable imgMosaicRunnable = new Runnable() {
        @Override
        public void run() {
            int addRet = 0;
            while (!EngineContext.sExecutor.isShutdown()) {
                try {
                    long availMemory = AIDeviceUtil.getAvailMemory(mContext);
                    // Free memory at or below AISdkConfig.MEMORY_THRESHOLD ends the run with a
                    // failure report and releases the stitcher.
                    if (availMemory <= AISdkConfig.MEMORY_THRESHOLD) {
                        processMosaicResult(3, "内存不足,请重新拍摄", "");
                        stitchManager.releaseStitch();
                        return;
                    }
                    // The short timeout lets the loop recheck the executor state and isMosaic even
                    // while no frames arrive.
                    Mat matImages = imageQueue.poll(10, TimeUnit.MILLISECONDS);
                    if (matImages == null) {
                        if (!isMosaic) {
                            String resultPath = mCameraConfig.getOutDirPath() + "Mosaic_" + CameraUtils.getFileName() + ".jpg";
                            LogAi.e(TAG, "等待拼接");
                            // Only a return of 1 counts as success; the output path joins the
                            // configured directory, a fixed prefix and CameraUtils.getFileName().
                            addRet = stitchManager.getResult(resultPath, mCameraConfig.IMG_QUALITY);
                            stitchManager.releaseStitch();
                            if (addRet == 1) {
                                LogAi.e("TAG", "拼接完成" + resultPath);
                                processMosaicResult(1, resultPath, mCameraFacing);
                            } else {
                                LogAi.e("TAG", "拼接失败 -> ");
                                processMosaicResult(3, "拼接失败", "");
                            }
                            break;
                        }
                    } else {
                        if (isMosaic) {
                            VideoStitchResult resultImg = stitchManager.calculate(matImages.nativeObj);
                            double ratio = resultImg.getRatio();
                            if (isAppengMosaicImg) {
                                addRet = stitchManager.addData(matImages.nativeObj);
                                if (addRet == -1) {
                                    matImages.release();
                                    processMosaicResult(3, "特征点过少，请重新拍摄", "");
                                    stitchManager.releaseStitch();
                                    return;
                                }
                                // Cleared so that one appendMosaicImg call adds exactly one frame.
                                isAppengMosaicImg = false;
                            }
                            processMosaicResult(2, resultImg, "");
                            matImages.release();
                            // Once the last addData result reaches 90 or more, the run ends as a
                            // failure; the starting value of 0 never triggers this.
                            if (addRet >= 90) {
                                processMosaicResult(3, "拼接异常,请重新拍摄", "");
                                stitchManager.releaseStitch();
                                break;
                            }
                        } else {
                            matImages.release();
                        }
                    }
                } catch (Exception e) {
                    LogAi.e("TAG", "拼接失败 -> "+e.getMessage());
                    processMosaicResult(3, "拼接失败->"+e.getMessage(), "");
                    stitchManager.releaseStitch();
                    return;
                }
            }
        }

    };


    /**
     * Worker for startMosaic. It stops when either executor is shut down, when memory runs low, or
     * after the final result; an exception is reported as a failure and the loop goes on with the
     * next frame. In special-shaped mode frames go through calculate and selective addData;
     * otherwise each frame goes to addStraightLineData and its result is reported as progress.
     */
    private Runnable mosaicRunnable = new Runnable() {
        @Override
        public void run() {
            int addRet = 0;
            boolean isEnd = false;
            while (!EngineContext.sExecutor.isShutdown() && !mCameraExecutor.isShutdown()) {
                try {
                    long availMemory = AIDeviceUtil.getAvailMemory(mContext);
                    if (availMemory <= AISdkConfig.MEMORY_THRESHOLD) {
                        processMosaicResult(3, "内存不足,请重新拍摄", "");
                        stitchManager.releaseStitch();
                        return;
                    }
                    Mat matImages = imageQueue.poll(10, TimeUnit.MILLISECONDS);
                    if (matImages == null) {
                        // isEnd keeps the final result from being requested twice within this
                        // loop.
                        if (!isMosaic && !isEnd) {
                            isEnd = true;
                            String resultPath = mCameraConfig.getOutDirPath() + "Mosaic_" + CameraUtils.getFileName() + ".jpg";
                            LogAi.e(TAG, "等待拼接");
                            addRet = stitchManager.getResult(resultPath, mCameraConfig.IMG_QUALITY);
                            stitchManager.releaseStitch();
                            if (addRet == 1) {
                                LogAi.e("TAG", "拼接完成" + resultPath);
                                processMosaicResult(1, resultPath, mCameraFacing);
                            } else {
                                LogAi.e("TAG", "拼接失败 -> ");
                                processMosaicResult(3, "拼接失败", "");
                            }
                            break;
                        }
                    } else {
                        if (isSpecialShaped) {
                            VideoStitchResult result = stitchManager.calculate(matImages.nativeObj);
                            double ratio = result.getRatio();
                            // addRet stays 0 until the first add, so the first frame is always
                            // added. After that a frame is added only when its ratio lies strictly
                            // between 0.3 and 0.7: 0.5 is added, while 0.3 or 0.75 is only
                            // reported.
                            if ((ratio < 0.7 && ratio > 0.3) || addRet == 0) {
                                int i = stitchManager.addData(matImages.nativeObj);
                                // A -1 on the very first add means the run cannot start; a later
                                // -1 is simply stored in addRet.
                                if (addRet == 0 && i == -1) {
                                    matImages.release();
                                    processMosaicResult(3, "特征点过少，请重新拍摄", "");
                                    stitchManager.releaseStitch();
                                    break;
                                } else
                                    addRet = i;
                            }
                            processMosaicResult(2, result, "");
                            matImages.release();
                            if (addRet >= 90) {
                                processMosaicResult(3, "拼接异常,请重新拍摄", "");
                                stitchManager.releaseStitch();
                                break;
                            }
                        } else {
                            VideoStitchResult result = stitchManager.addStraightLineData(matImages.nativeObj);
                            processMosaicResult(2, result, "");
                            matImages.release();
                        }
                    }
                } catch (Exception e) {
                    LogAi.e("TAG", "拼接失败 -> "+e.getMessage());
                    processMosaicResult(3, "拼接失败->"+e.getMessage(), "");
                }
            }
        }

    };

    /**
     * Defaults to the non-special-shaped mode, which feeds frames to addStraightLineData.
     */
    public void startMosaic(MosaicCallback callback) {
        startMosaic(false, callback);
    }

    /**
     * On an init result of 0 it resets the queue and frame counter, cancels any armed capture,
     * opens frame intake with isMosaic and starts mosaicRunnable, recreating the executor if
     * release() shut it down. A non-zero init result reports failure without starting anything.
     */
    public void startMosaic(boolean isSpecialShaped, MosaicCallback callback) {
        stitchManager = Stitch.getInstance();
        this.isSpecialShaped = isSpecialShaped;
        mMosaicCallback = callback;
        if (stitchManager.init(isSpecialShaped) == 0) {
            imageQueue.clear();
            imageAvailableCount = 0;
            isTakePicture = false;
            isMosaic = true;
            if (mCameraExecutor.isShutdown()) {
                mCameraExecutor = Executors.newSingleThreadExecutor();
            }
            mCameraExecutor.execute(mosaicRunnable);
        } else
            mMosaicCallback.mosaicFailed("拼接算法初始化失败");
    }

    public void stopMosaic() {
        // Clearing isMosaic also lets a running worker reach its empty-queue branch and write the
        // result.
        isMosaic = false;
        isImgMosaic = false;
        // The release is queued behind the worker on its single thread, so a running worker is
        // done with the stitcher first. After release() has shut that executor down, it runs here.
        if (mCameraExecutor.isShutdown()) {
            stitchManager.releaseStitch();
        } else {
            mCameraExecutor.execute(stitchManager::releaseStitch);
        }
    }

    /**
     * This only ends frame intake, and the worker writes the result once the queue is drained.
     * stopMosaic also releases the stitcher, once the worker has finished with it.
     */
    public void getMosaicResult() {
        isMosaic = false;
    }

    /**
     * Runs on the main thread through mMainHandler and takes over the Mat. In stitching mode the
     * Mat, or a crop of it, goes to imageQueue. Otherwise it is colour-converted in place with
     * code 4, written as a JPEG at IMG_QUALITY and released.
     */
    public class HandleImage implements Runnable {
        private Mat rgba;

        public HandleImage(Mat mat) {
            this.rgba = mat;
        }

        @Override
        public void run() {
            try {
                // The timestamped name is built for every frame but only written when not
                // stitching.
                File imgFile = new File(mCameraConfig.getOutDirPath() + "IMG_" + DateUtil.getYMDHMS() + ".jpg");
                // Cropping is skipped only when view and frame hold the same pixel count; a
                // 1080x1920 view and a 1920x1080 frame both hold 2,073,600 pixels and pass through
                // uncropped.
                if (viewWidth * viewHeight != rgba.cols() * rgba.rows()) {
                    int cutWidth, cutHeight;
                    // At 0 or 180 degrees the crop uses the view size as given; at other rotations
                    // width and height swap, so a 1080x1920 view at 90 degrees crops to 1920x1080.
                    if (mRotation == 0 || mRotation == 180) {
                        cutWidth = viewWidth;
                        cutHeight = viewHeight;
                    } else {
                        cutWidth = viewHeight;
                        cutHeight = viewWidth;
                    }
                    if (isMosaic || isImgMosaic) {
                        Mat mat = CameraUtils.submatMat(cutWidth, cutHeight, rgba);
                        imageQueue.add(mat);
                    } else {
                        Imgproc.cvtColor(rgba, rgba, 4);
                        Mat mat = CameraUtils.submatMat(cutWidth, cutHeight, rgba);
                        mat.writeByQuality(imgFile.getAbsolutePath(), mCameraConfig.IMG_QUALITY);
                        mat.release();
                    }
                } else {
                    if (isMosaic || isImgMosaic) {
                        imageQueue.add(rgba);
                    } else {
                        Imgproc.cvtColor(rgba, rgba, 4);
                        rgba.writeByQuality(imgFile.getAbsolutePath(), mCameraConfig.IMG_QUALITY);
                        rgba.release();
                    }
                }
                // The flags are read again here, so a capture that coincides with stitching gives
                // no callback.
                if (!isMosaic && !isImgMosaic) {
                    EngineContext.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCaptureCallback != null)
                                mCaptureCallback.captureResult(imgFile.getAbsolutePath(), mCameraFacing);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Stores the callback that onRecordStarted and onRecordStopped use, then sends request code 9
     * with the current rotation.
     */
    public void startVideo(VideoCallback callback) {
        mVideoCallback = callback;
        mSession.applyRequest(9, mRotation);
    }

    /**
     * Sends request code 10 with true; release sends the same code with false.
     */
    public void stopVideo() {
        mSession.applyRequest(10, true);
    }

    public void closeCamera() {
        // The state becomes stopped at once, before the device-closed event arrives.
        mCameraState = CameraDeviceManager.CAMERA_STATE_STOP;
        mDeviceManager.releaseCamera();
    }

    /**
     * Shuts the executor down first, interrupting a waiting worker, so the stopMosaic call that
     * follows releases the stitcher on this thread.
     */
    public void release() {
        if (sensorController != null)
            sensorController.stop();
        if (mCameraExecutor != null)
            mCameraExecutor.shutdownNow();
        if (isMosaic)
            stopMosaic();
        if (mSession != null)
            mSession.applyRequest(10, false);
    }

    public void setCameraFlash(String on) {
        if (mSession != null) {
            mSession.applyRequest(6, on);
        } else {
            LogAi.e(TAG, "mSession is null");
        }
    }

    public int getCameraFacing() {
        return mCameraFacing;
    }

    /**
     * Returns early when the facing is unchanged; before initCamera it only records the value, and
     * afterwards it reopens the camera with the new facing.
     */
    public void setCameraFacing(int mCameraFacing) {
        if (mCameraFacing == this.mCameraFacing) {
            return;
        }
        this.mCameraFacing = mCameraFacing;
        if (mDeviceManager == null) {
            return;
        }
        closeCamera();
        openCamera();
    }

    /**
     * Toggles between 0 and 1 and reopens, but only once a session exists; unlike setCameraFacing
     * it reopens without comparing values.
     */
    public void switchCameraFacing() {
        if (mSession != null) {
            if (mCameraFacing == 1) {
                mCameraFacing = 0;
            } else {
                mCameraFacing = 1;
            }
            closeCamera();
            openCamera();
        }
    }


    private VideoCallback mVideoCallback;

    /**
     * Receives frames and recording events after request code 2 registers it with the session.
     * Each non-null Image is closed after handling, even when conversion throws, because the
     * exception is caught first.
     */
    private RequestCallback mRequestCallback = new RequestCallback() {
        @Override
        public void onDataBack(Image image) {
            super.onDataBack(image);
            if (image != null) {
                try {
                    if (isTakePicture) {//拍照
                        // Converted with the current facing and rotation; HandleImage owns the Mat
                        // from here.
                        Mat mat = CameraUtils.imageToRgbaMat(image, mCameraFacing, mRotation);
                        mMainHandler.post(new HandleImage(mat));
                        isTakePicture = false;
                        //拍照 ↑↑↑
                    }
                    if (isMosaic || isImgMosaic) {//拼接
                        // With the counter at 0 to 6, only frames 0, 3 and 6 are converted and
                        // posted; both stitching starts reset the counter.
                        if ((imageAvailableCount % 3) == 0) {
                            Mat mat = CameraUtils.imageToRgbaMat(image, mCameraFacing, mRotation);
                            mMainHandler.post(new HandleImage(mat));
                        }
                        imageAvailableCount++;
                        //拼接 ↑↑↑
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                image.close();
            }
        }

        @Override
        public void onRequestComplete() {
            super.onRequestComplete();
        }

        @Override
        public void onRecordStarted(boolean isStart, String imgPath) {
            super.onRecordStarted(isStart, imgPath);
            mVideoCallback.videoStart(isStart, imgPath);
        }

        @Override
        public void onRecordStopped(String videoPath, int width, int height) {
            super.onRecordStopped(videoPath, width, height);
            mVideoCallback.videoRecord(videoPath, mCameraFacing);
        }
    };

    /**
     * Device events from CameraDeviceManager, delivered through the handler passed to openCamera.
     * On open, the device goes with request code 1 before the SurfaceTexture and frame callback go
     * with code 2, and only then is the camera callback told.
     */
    private CameraDeviceManager.CameraEvent mCameraEvent = new CameraDeviceManager.CameraEvent() {

        @Override
        public void onDeviceOpened(CameraDevice device) {
            super.onDeviceOpened(device);
            Log.e(TAG, "camera onDeviceOpened");
            mCameraState = CameraDeviceManager.CAMERA_STATE_OPENED;
            mSession.applyRequest(1, device);
            mSession.applyRequest(2, mSurfaceTexture, mRequestCallback);
            if (mCameraCallback != null)
                mCameraCallback.onDeviceOpened();
        }

        @Override
        public void onDeviceClosed() {
            super.onDeviceClosed();
            mCameraState = CameraDeviceManager.CAMERA_STATE_STOP;
            Log.e(TAG, "camera onDeviceClosed");
        }

    };


    public int getCameraState() {
        return mCameraState;
    }

    public int getDeviceRotation() {
        return mRotation;
    }

    public float getCameraZoom() {
        return mZoom;
    }

    /**
     * Only a zoom below 1.0 selects the wide-angle camera: 0.6 chooses it, 1.0 or 2.0 does not.
     * Any zoom change reopens the camera, and nothing else here reads mZoom.
     */
    public void setCameraZoom(float zoom) {
        if (mSession != null) {
            mZoom = zoom;
            isWideAngel = zoom < 1.0f ? true : false;
            closeCamera();
            openCamera();
        }
    }

    /**
     * True when the device lists more than two camera IDs, so three IDs give true and two give
     * false.
     */
    public boolean hasWide() {
        return mDeviceManager.getCameraIdList().length > 2;
    }

    /**
     * Posts to the main thread and dispatches by type: 1 is success with a path and facing, 2 is
     * progress with a VideoStitchResult, 3 is failure with a message. The casts require result1
     * and result2 to match these types.
     */
    private void processMosaicResult(int type, Object result1, Object result2) {
        EngineContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (type == 1) {
                    mMosaicCallback.mosaicSuccess((String) result1, (Integer) result2);
                }
                if (type == 2) {
                    mMosaicCallback.processMosaic((VideoStitchResult) result1);
                }
                if (type == 3) {
                    mMosaicCallback.mosaicFailed((String) result1);
                }
            }
        });
    }

    /**
     * Gets orientation updates from the sensor listener and the device-opened notice; it may be
     * set before or after initCamera, since both uses check for null.
     */
    public void setCameraCallback(CameraCallback callback) {
        this.mCameraCallback = callback;
    }
}
