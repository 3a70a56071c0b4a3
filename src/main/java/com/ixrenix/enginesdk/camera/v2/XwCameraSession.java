/*
 * Drives a camera2 device for preview, touch focus, flash, still capture and video recording, with
 * each action chosen by a numeric request id passed to applyRequest. Request 1 must come first: it
 * stores the device and characteristics that every later step reads. Request 2 then builds a
 * preview session that feeds the caller's SurfaceTexture and a YUV ImageReader, whose frames go to
 * the RequestCallback; focus, flash and capture requests all reuse the lazily built preview
 * builder and the current cameraSession. Request 9 swaps that session for one feeding the same
 * preview Surface and a MediaRecorder, so it needs a prior preview session. Request 10 stops
 * recording and can rebuild preview from the stored texture and callback.
 */
package com.ixrenix.enginesdk.camera.v2;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.ixrenix.enginesdk.camera.CameraConfig;
import com.ixrenix.enginesdk.camera.callback.RequestCallback;
import com.ixrenix.enginesdk.camera.manager.CameraRequestManager;
import com.ixrenix.enginesdk.camera.utils.CameraUtils;
import com.ixrenix.enginesdk.log.LogAi;
import com.ixrenix.enginesdk.log.LogCollectManager;

import java.io.File;
import java.util.Arrays;

public class XwCameraSession extends Session {
    private final String TAG = "XwCameraSession";

    /**
     * Built lazily by getPreviewBuilder and set back to null whenever the device or preview
     * session changes, so it always targets the current mSurface and mImageReader.
     */
    private CaptureRequest.Builder mPreviewBuilder;
    private CaptureRequest.Builder mVideoBuilder;
    private CaptureRequest.Builder mCaptureBuilder;
    private SurfaceTexture mTexture;
    private Surface mSurface;
    private ImageReader mImageReader;

    private Size mPreviewSize;
    private Handler mBackgroundHandler;


    private MediaRecorder mMediaRecorder;
    private Size mVideoSize;
    private Integer mSensorOrientation;
    private File mCurrentRecordFile;

    /**
     * Last requested flash mode; sendFlashRequest and the config update it, and
     * captureStillPicture applies it to each still shot.
     */
    private String mFlashMode = "off";
    private int viewWidth;
    private int viewHeight;
    private RequestCallback mCallback;
    /**
     * Rotation sent with request 8, read by captureStillPicture to pick the JPEG orientation.
     */
    private int mDeviceRotation;
    private CameraRequestManager mCameraRequestManager;
    private CameraConfig mCameraConfig = new CameraConfig();

    /**
     * Shared by every repeating request: each completed frame triggers onRequestComplete, while
     * failures are only logged.
     */
    private CameraCaptureSession.CaptureCallback mPreviewCallback = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
            super.onCaptureProgressed(session, request, partialResult);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            mCallback.onRequestComplete();
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            Log.w(TAG,"onCaptureFailed reason:"+failure.getReason());
        }
    };

    /**
     * width and height are the target size handed to chooseOptimalSize for both the preview and
     * video outputs.
     */
    public XwCameraSession(Context context,int width,int height) {
        super(context);
        this.viewWidth = width;
        this.viewHeight = height;
        mCameraRequestManager = new CameraRequestManager();
    }

    @Override
    public void applyRequest(int requestId, Object ext) {
        applyRequest(requestId,ext,null);
    }

    /**
     * arg and ext are cast to the type each id expects, so a mismatched object throws
     * ClassCastException; the two-argument overload arrives here with ext null.
     */
    @Override
    public void applyRequest(int requestId, Object arg, Object ext) {
        switch (requestId){
            case 2:
                createPreviewSession((SurfaceTexture) arg,(RequestCallback) ext);
                break;
            case 3:
                sendControlAfAeRequest((MeteringRectangle)arg,(MeteringRectangle)ext);
                break;
            case 4:
                sendControlFocusModeRequest((Integer) arg);
                break;
            case 5:
                sendControlFocusDistanceRequest((Float) arg);
                break;
            case 6:
                sendFlashRequest((String) arg);
                break;
            case 7:
                break;
            case 8:
                mDeviceRotation = (int) arg;
                captureStillPicture();
                break;
            case 9:
                createVideoSession((int) arg);
                break;
            case 10:
                // true asks for the preview session to be rebuilt from the texture and callback
                // stored by the last request 2.
                boolean isRecycle = (boolean) arg;
                if(mMediaRecorder !=null){
                    handleStopMediaRecorder();
                }
                if(isRecycle){
                    createPreviewSession(mTexture,mCallback);
                }
                break;
            case 11:
                mCameraConfig = (CameraConfig) arg;
                break;
            case 1:
                setCameraDevice((CameraDevice)arg);
                break;
            default:
                Log.w(TAG,"invalid request code "+requestId);
                break;
        }
    }

    /**
     * The builders were created from the previous device, so they are dropped here and rebuilt on
     * first use.
     */
    private void setCameraDevice(CameraDevice cameraDevice) {
        this.mCameraDevice = cameraDevice;
        initCharacteristics();
        mCameraRequestManager.setCharacteristics(characteristics);
        //清空请求
        mPreviewBuilder = null;
        mVideoBuilder = null;
        mCaptureBuilder = null;
    }

    /**
     * Closes the current session before opening a new one; the new session is delivered
     * asynchronously to sessionStateCb, and a thrown exception is only printed, leaving
     * cameraSession null.
     */
    private void createPreviewSession(SurfaceTexture surfaceTexture, RequestCallback callback) {
        if(cameraSession != null){
            cameraSession.close();
            cameraSession = null;
        }
        //清空请求
        mPreviewBuilder = null;
        mVideoBuilder = null;
        mCaptureBuilder = null;
        mCallback = callback;
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = map.getOutputSizes(ImageFormat.YUV_420_888);
        mPreviewSize = CameraUtils.chooseOptimalSize(sizes,viewWidth,viewHeight);
        mTexture = surfaceTexture;
        // The texture buffer takes the chosen YUV size, so the preview surface and the ImageReader
        // built in configImageReader deliver frames of equal size.
        mTexture.setDefaultBufferSize(mPreviewSize.getWidth(),mPreviewSize.getHeight());
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = new Surface(mTexture);

        LogAi.e(TAG,"PreviewSize:"+mPreviewSize.getWidth()+" "+mPreviewSize.getHeight());
        configImageReader();
        try {
            mCameraDevice.createCaptureSession(Arrays.asList(mSurface,mImageReader.getSurface()), sessionStateCb,mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Once configured, the session's builder first gets the flash mode from the config, and only
     * then does the repeating preview start.
     */
    private CameraCaptureSession.StateCallback sessionStateCb = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            cameraSession = session;
            updateRequestFromSetting(getPreviewBuilder());
            sendPreviewRequest();
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Log.d(TAG, "create session fail id:" + session.getDevice().getId());
        }
    };

    /**
     * Reuses mSurface from the last preview session and clears no builders; the recording builder
     * is rebuilt each time by getVideoBuilder.
     */
    private void createVideoSession(int deviceRotation) {
        if(cameraSession != null){
            cameraSession.close();
            cameraSession = null;
        }
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        mVideoSize = CameraUtils.chooseOptimalSize(map.getOutputSizes(MediaRecorder.class),viewWidth,viewHeight);
        // Read before setUpMediaRecorder, whose orientation switch depends on it.
        mSensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        setUpMediaRecorder(deviceRotation);
        try {
            mCameraDevice.createCaptureSession(Arrays.asList(mSurface, mMediaRecorder.getSurface()), videoSessionStateCb,mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * reset returns the recorder to its idle state, so setUpMediaRecorder can configure the same
     * instance for the next clip. If stop throws, the partial file is deleted and onRecordStopped
     * is not called.
     */
    private void handleStopMediaRecorder() {
        try {
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mCallback.onRecordStopped(mCurrentRecordFile.getPath(),mVideoSize.getWidth(),mVideoSize.getHeight());
            mCurrentRecordFile = null;
        } catch (Exception e) {
            mMediaRecorder.reset();
            if (mCurrentRecordFile != null && mCurrentRecordFile.exists() && mCurrentRecordFile.delete()) {
                Log.w(TAG,"video file delete success");
            }
            Log.e(TAG,e.getMessage());
        }
    }

    /**
     * The recorder starts only after the session exists and the recording request repeats, so its
     * input surface is already fed when encoding begins.
     */
    private CameraCaptureSession.StateCallback videoSessionStateCb = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            cameraSession = session;
            sendVideoPreviewRequest();
            try {
                mMediaRecorder.start();
                mCallback.onRecordStarted(true,"success");
            }catch (RuntimeException e){
                mCallback.onRecordStarted(false, "start record failed msg:" + e.getMessage());
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Log.d(TAG, "create session fail id:" + session.getDevice().getId());
        }
    };

    /**
     * 发送闪光灯请求
     *
     * @param mode
     */
    private void sendFlashRequest(String mode) {
        // Stored before the builder check, so a still capture still picks up the mode even when no
        // preview builder can be made yet.
        mFlashMode = mode;
        CaptureRequest.Builder builder = getPreviewBuilder();
        if (builder == null) {
            return;
        }
        CaptureRequest captureRequest = mCameraRequestManager.getFlashRequest(builder, mode);
        sendRepeatingRequest(captureRequest, mPreviewCallback, mBackgroundHandler);
    }

    /**
     *  触摸对焦：先发送对焦/测光区域的预览请求，再触发一次自动对焦
     * @param focus
     */
    private void sendControlAfAeRequest(MeteringRectangle focus,MeteringRectangle area) {
        CaptureRequest.Builder builder = getPreviewBuilder();
        if (builder == null) {
            return;
        }
        CaptureRequest captureRequest = mCameraRequestManager.getTouch2FocusRequest(builder, focus, area);
        sendRepeatingRequest(captureRequest, mPreviewCallback, mBackgroundHandler);
        // 触发自动对焦
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, 1);
        // build() takes a snapshot with the trigger set; the builder is then reset to IDLE, so
        // later repeating requests built from the shared builder do not retrigger autofocus on
        // every frame.
        sendCaptureRequest(builder.build(),null,mBackgroundHandler);
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
    }

    private void sendControlFocusModeRequest(int mode){
        CaptureRequest.Builder builder = getPreviewBuilder();
        if (builder == null) {
            return;
        }
        CaptureRequest captureRequest = mCameraRequestManager.getFocusModeRequest(builder, mode);
        sendRepeatingRequest(captureRequest, mPreviewCallback, mBackgroundHandler);
    }

    private void sendControlFocusDistanceRequest(float distance){
        CaptureRequest.Builder builder = getPreviewBuilder();
        if (builder == null) {
            return;
        }
        CaptureRequest captureRequest = mCameraRequestManager.getFocusDistanceRequest(builder, distance);
        sendRepeatingRequest(captureRequest, mPreviewCallback, mBackgroundHandler);
    }

    /**
     * 从配置实例当中更新请求
     *
     * @param builder
     */
    private void updateRequestFromSetting(CaptureRequest.Builder builder) {
        if (builder != null) {
            mFlashMode = mCameraConfig.getFlashMode();
            mCameraRequestManager.getFlashRequest(builder, mFlashMode);
        }
    }

    /**
     * Returns null when the device or ImageReader is missing, because the exception is caught;
     * each caller checks for null and sends nothing.
     */
    private CaptureRequest.Builder getPreviewBuilder() {
        try {
            if (mPreviewBuilder == null) {
                mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                mPreviewBuilder.addTarget(mSurface);
                mPreviewBuilder.addTarget(mImageReader.getSurface());
            }
            return mPreviewBuilder;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Not cached: every call makes a new recording builder that targets the preview Surface and
     * the current recorder surface.
     */
    private CaptureRequest.Builder getVideoBuilder() {
        try {
            mVideoBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            mVideoBuilder.addTarget(mSurface);
            mVideoBuilder.addTarget(mMediaRecorder.getSurface());
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
        return mVideoBuilder;
    }

    /**
     * The surface is used only when the builder is first made; later calls return the cached
     * builder whatever surface is passed, until createPreviewSession clears it. Exceptions are
     * swallowed and give null.
     */
    private CaptureRequest.Builder getCaptureBuilder(Surface surface) {
        try {
            if (mCaptureBuilder == null) {
                mCaptureBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                mCaptureBuilder.addTarget(surface);
            }

            return mCaptureBuilder;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 拍摄 capture：capture 之前先用 stopRepeating 暂停预览请求，完成后恢复预览
     */
    private void captureStillPicture() {
        try {
            CaptureRequest.Builder captureBuilder = getCaptureBuilder(mImageReader.getSurface());
            captureBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            mCameraRequestManager.applyFlashRequest(captureBuilder, mFlashMode);


            int rotation = mDeviceRotation;


            // The device rotation is used as the key into the CameraUtils.ORIENTATIONS table,
            // which gives the orientation value.
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, CameraUtils.ORIENTATIONS.get(rotation));


            // Completion and failure both reset the trigger and restart the repeating preview, so
            // preview resumes whatever the outcome.
            CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session,
                                               CaptureRequest request,
                                               TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    try {
                        captureBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                        sendPreviewRequest();
                    } catch (Exception e) {
                        LogAi.e(TAG, "onCaptureCompleted" + e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCaptureFailed(CameraCaptureSession session,
                                            CaptureRequest request,
                                            CaptureFailure failure) {
                    super.onCaptureFailed(session, request, failure);
                    captureBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                    sendPreviewRequest();
                }
            };
            // Pausing the repeating preview keeps the single capture from queuing behind preview
            // frames; the image lands in mImageReader and reaches the callback through onDataBack.
            cameraSession.stopRepeating();
            cameraSession.capture(captureBuilder.build(), captureCallback, mBackgroundHandler);
        } catch (Exception e) {
            LogCollectManager.getInstance().warn(e);
            e.printStackTrace();
        }
    }

    /**
     * Used when a preview session is configured and after each still capture, to restore the
     * repeating preview.
     */
    private void sendPreviewRequest() {
        CaptureRequest.Builder builder = getPreviewBuilder();
        if (builder != null) {
            sendRepeatingRequest(mCameraRequestManager.getPreviewRequest(builder), mPreviewCallback, mBackgroundHandler);
        }
    }

    /**
     * Gets the same config flash setup as the preview path, applied to a fresh recording builder.
     */
    private void sendVideoPreviewRequest() {
        CaptureRequest.Builder builder = getVideoBuilder();
        updateRequestFromSetting(builder);
        sendRepeatingRequest(mCameraRequestManager.getPreviewRequest(builder), mPreviewCallback, mBackgroundHandler);
    }

    /**
     * 配置imageReader
     */
    private void configImageReader() {
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        mImageReader = ImageReader.newInstance(mPreviewSize.getWidth(), mPreviewSize.getHeight(), ImageFormat.YUV_420_888, 1);
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                if (mCallback != null) {
                    // Each acquired Image is handed to the callback. With a capacity of one, the
                    // receiver has to close it before another frame can be acquired.
                    mCallback.onDataBack(reader.acquireNextImage());
                }
            }
        }, mBackgroundHandler);

    }

    /**
     * The recorder instance is created once and reused. The setters follow MediaRecorder's
     * required order (sources, then output format, then encoding settings and encoders), and
     * prepare comes last.
     */
    private void setUpMediaRecorder(int deviceRotation) {
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        // Default video bitrate is 1024 × 1024 = 1,048,576 bps, used when the quality matches none
        // of the three profiles below; for example, 1080P gives 20 × 1,048,576 = 20,971,520 bps.
        int EncodingBitRate = 1024 * 1024;
        // No separator is added after the output directory, so the configured path must end with
        // one; mCurrentRecordFile keeps this path for handleStopMediaRecorder.
        String path = mCameraConfig.getOutDirPath() + "Video_" + CameraUtils.getFileName() + ".mp4";
        mCurrentRecordFile = new File(path);

        if(mCameraConfig.VIDEO_QUALITY == CamcorderProfile.QUALITY_1080P){
            EncodingBitRate = 20 * 1024 * 1024;
        }else if (mCameraConfig.VIDEO_QUALITY == CamcorderProfile.QUALITY_720P){
            EncodingBitRate = 14 *1024 * 1024;
        }else if(mCameraConfig.VIDEO_QUALITY == CamcorderProfile.QUALITY_2160P){
            EncodingBitRate = 50 * 1024 * 1024;
        }
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setOutputFile(path);
        mMediaRecorder.setVideoEncodingBitRate(EncodingBitRate);
        mMediaRecorder.setAudioEncodingBitRate(156000);
        mMediaRecorder.setVideoFrameRate(30);
        mMediaRecorder.setVideoSize(mVideoSize.getWidth(), mVideoSize.getHeight());
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 按传感器方向设置视频旋转
        switch (mSensorOrientation) {
            case 90:
                mMediaRecorder.setOrientationHint(CameraUtils.ORIENTATIONS.get(deviceRotation));
                break;
            case 270:
                mMediaRecorder.setOrientationHint(270 - deviceRotation);
                break;
        }
        //准备
        try {
            // A prepare failure is reported through onRecordStarted(false), but createVideoSession
            // still goes on to build the session with this recorder.
            mMediaRecorder.prepare();
        } catch (Exception e) {
            mCallback.onRecordStarted(false,"error prepare video record:"+e.getMessage());
        }
    }


}
