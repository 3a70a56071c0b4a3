/*
 * Wraps the Camera2 CameraManager to choose a camera id, read its characteristics and open or
 * close that one device, reporting the results through a CameraEvent. A caller first resolves an
 * id with getCameraId or getWideAngeId and stores it with setCameraId, because getCharacteristics,
 * getConfigMap and openDevice all read mCameraId. openCamera and releaseCamera hand their work to
 * EngineContext.execute. The synchronized openDevice and closeDevice and the locked part of
 * onOpened share mOpenPending and mCloseRequested, so a close issued while an open is still in
 * flight makes onOpened close the new device instead of keeping it.
 */
package com.ixrenix.enginesdk.camera.manager;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.util.Log;
import android.util.SizeF;

import com.ixrenix.enginesdk.utils.EngineContext;

/**
 * Title: CameraDeviceManager<p>
 */
public class CameraDeviceManager {
    private final String TAG = "DeviceManager";
    public static final String CAMERA_FACING = "0";
    public static final String CAMERA_FACING_BACK = "0";
    public static final String CAMERA_FACING_FRONT = "1";

    /**
     * Each state constant is a distinct bit (1, 2, 4, 8, 0x10, 0x20), so several can be held
     * together in one int mask.
     */
    public static int CAMERA_STATE_STOP = 1;//摄像头当前状态为关闭
    public static int CAMERA_STATE_RUNNING = 2;//运行中
    public static int CAMERA_STATE_OPENED = 4;//摄像头打开
    public static int CAMERA_STATE_UI_READY = 8;//surface创建好
    public static int CAMERA_STATE_START_RECORD=0X10;
    public static int CAMERA_STATE_PAUSE_RECORD=0X20;



    /**
     * Empty until setCameraId is called, and every characteristics lookup and openDevice use this
     * id.
     */
    private String mCameraId = "";
    CameraManager cameraManager;
    private CameraDevice mDevice;
    private CameraEvent mCameraEvent;
    /**
     * True from the openCamera request until onOpened runs or the request throws; closeDevice
     * copies it into mCloseRequested.
     */
    private boolean mOpenPending;
    private boolean mCloseRequested;


    public CameraDevice getCameraDevice() {
        return mDevice;
    }

    /**
     * Returns null when the camera service throws CameraAccessException, so callers must handle a
     * null result.
     */
    public CameraCharacteristics getCharacteristics() {
        CameraCharacteristics characteristics = null;
        try {
            characteristics = cameraManager.getCameraCharacteristics(mCameraId);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return characteristics;
    }

    public int getCameraFacing() {
        return getCharacteristics().get(CameraCharacteristics.LENS_FACING);
    }

    /**
     * Returns null instead of throwing when the id list cannot be read.
     */
    public String[] getCameraIdList() {
        try {
            return cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取广角摄像头id
     */
    public String getWideAngeId(int defaultFacing) {
        // Front-facing requests get an empty id at once, because the wide-angle search only looks
        // at back lenses.
        if (defaultFacing == CameraCharacteristics.LENS_FACING_FRONT) {
            return "";
        }
        String cameraId = "";
        try {
            String[] cameraIdList = getCameraIdList();
            int length = cameraIdList.length;
            //如果没有辅摄像头，返回为空
            if (cameraIdList.length > 2) {
                length = cameraIdList.length;
                float maxArea = 0;
                //遍历所有的辅摄像头，获取角度最大的id
                for (int i = 0; i < length; i++) {
                    String id = cameraIdList[i];
                    // Id "0" is skipped as the main back camera; among the other back-facing ids
                    // the largest angle product wins, and on a tie the earlier id is kept.
                    if (!id.equals(CameraDeviceManager.CAMERA_FACING_BACK)) {
                        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                        if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                            float area = getAngelArea(id, characteristics);
                            if (area > maxArea) {
                                cameraId = id;
                                maxArea = area;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the search early, and the best id found before it is still
            // returned.
            e.printStackTrace();
        }
        return cameraId;
    }

    /**
     * Returns the product of the horizontal and vertical view angles in radians, from the sensor's
     * physical size and the first listed focal length. For example, a 6.4 x 4.8 mm sensor with a 4
     * mm lens gives 2*atan(0.8), about 1.349, and 2*atan(0.6), about 1.081, so the area is about
     * 1.458.
     */
    private float getAngelArea(String id, CameraCharacteristics characteristics) {
        float area = 0;
        SizeF size = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        float[] availableFocalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        float sizeX = size.getWidth();
        float sizeY = size.getHeight();
        float angleX = (float) Math.atan(sizeX / (2f * availableFocalLengths[0])) * 2;
        float angleY = (float) Math.atan(sizeY / (2f * availableFocalLengths[0])) * 2;
        area = angleX * angleY;
        Boolean support = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        int[] flash_modes = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
        boolean flash = false;
        if (support != null && support) {
            flash = true;
        }
        int INFO_SUPPORTED_HARDWARE_LEVEL = -1;
        Integer integer = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        if (integer != null) {
            INFO_SUPPORTED_HARDWARE_LEVEL = integer;
        }
        return area;
    }

    /**
     * Returns null on CameraAccessException; otherwise it gives the output sizes and formats for
     * the current mCameraId.
     */
    public StreamConfigurationMap getConfigMap() {
        StreamConfigurationMap map = null;
        try {
            map = cameraManager.getCameraCharacteristics(mCameraId).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return map;
    }


    /**
     * The CameraEvent is kept for the manager's lifetime and receives its open and close
     * notifications.
     */
    public CameraDeviceManager(Context context, CameraEvent callback) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        mCameraEvent = callback;
    }

    /**
     * 获取String类型cameraId 根据（LENS_FACING_BACK 后摄像头） 和(LENS_FACING_FRONT，前摄像头)
     */
    public String getCameraId(int type) {
        // Returns the first id in list order whose LENS_FACING equals type (a
        // CameraCharacteristics.LENS_FACING_* value), or an empty id when none matches or the
        // lookup fails.
        String cameraId = "";
        try {
            CameraCharacteristics characteristics;
            String[] ids = getCameraIdList();
            for (String id : ids) {
                characteristics = cameraManager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == type) {
                    cameraId = id;
                    return cameraId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.mCameraId = cameraId;
    }

    /**
     * 打开摄像头
     */
    public void openCamera(final Handler mainHandler) {
        // The open request goes through EngineContext.execute, and the device state callbacks are
        // delivered on mainHandler.
        EngineContext.execute(new Runnable() {
            @Override
            public void run() {
                openDevice(mainHandler);
            }
        });
    }


    /**
     * 释放摄像头资源
     */
    public void releaseCamera() {
        EngineContext.execute(new Runnable() {
            @Override
            public void run() {
                closeDevice();
            }
        });
    }

    /**
     * 打开摄像头
     */
    private synchronized void openDevice(Handler mainHandler) {
        try {
            // Marking the open as pending and clearing any earlier close request lets a later
            // closeDevice see that an open is still in flight.
            mOpenPending = true;
            mCloseRequested = false;
            cameraManager.openCamera(mCameraId, stateCallback, mainHandler);
        } catch (CameraAccessException e) {
            // A failed request clears the pending flag, so a later close does not wait for an
            // onOpened that will never come.
            mOpenPending = false;
            e.printStackTrace();
        }
    }


    /**
     * 关闭摄像头
     */
    private synchronized void closeDevice() {
        // While an open is pending there is no device yet to close, so the request is recorded for
        // onOpened to act on.
        mCloseRequested = mOpenPending;
        if (mDevice != null) {
            mDevice.close();
            Log.e(TAG, "closeDevice*****************");
        }
        // onDeviceClosed is called even when no device was held.
        mCameraEvent.onDeviceClosed();
    }


    /**
     * Both hooks are empty by default, so a subclass overrides only the events it needs.
     */
    public static abstract class CameraEvent {
        public void onDeviceOpened(CameraDevice device) {
        }

        public void onDeviceClosed() {
        }
    }

    private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            synchronized (CameraDeviceManager.this) {
                mOpenPending = false;
                // A close arrived during the open, so the new device is closed at once and
                // onDeviceOpened is never called.
                if (mCloseRequested) {
                    mCloseRequested = false;
                    camera.close();
                    return;
                }
                mDevice = camera;
            }
            // The listener is called after the lock is released, so its code does not run while
            // holding the manager's monitor.
            mCameraEvent.onDeviceOpened(camera);
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            Log.e(TAG, "onDisconnected");
            // The listener is told before the device is closed.
            mCameraEvent.onDeviceClosed();
            camera.close();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e(TAG, "error occur when open camera :" + camera.getId() + " error code:" + error);
            // An error only logs and closes the device; no CameraEvent method is called.
            camera.close();
        }
    };

}
