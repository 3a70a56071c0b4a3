/*
 * Renders the camera preview through OpenGL ES 2.0 and turns touches into focus, swipe and pinch
 * callbacks. onSurfaceCreated builds an external OES texture with a SurfaceTexture on it and hands
 * that to the camera manager. onSurfaceChanged then opens the camera and sizes the viewport to the
 * preview's aspect ratio. Each camera frame calls requestRender, so onDrawFrame latches and draws
 * the frame, then optionally draws the stitching-overlap shape whose points setOverLapsData has
 * mapped into clip coordinates.
 */
package com.ixrenix.enginesdk.camera.v2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;

import com.ixrenix.enginesdk.camera.manager.CameraDeviceManager;
import com.ixrenix.enginesdk.camera.utils.OpenGLUtils;
import com.ixrenix.enginesdk.log.LogAi;
import com.ixrenix.enginesdk.model.VideoStitchResult;
import org.opencv.core.Point;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Describe: OpenGL 渲染相机预览View<br/>
 */

public class XwCameraGlView extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "XwCameraGlView";
    private Context mContext;
    /**
     * Obtained from XwCameraManager.getInstance(); set to null by release.
     */
    private XwCameraManager mCameraManager;

    // 纹理ID
    private int mTextureId = -1;
    /**
     * Bound to mTextureId; the camera writes frames into it and onDrawFrame latches them with
     * updateTexImage.
     */
    private SurfaceTexture mSurfaceTexture;
    // 绘制类
    private CameraDrawer mDrawer;
    /**
     * Holds the last facing read while the camera was opened, so frames drawn while it is closing
     * or reopening still pass the previous front/back choice to the drawer.
     */
    private int cameraFacing = CameraCharacteristics.LENS_FACING_BACK;

    public XwCameraGlView(Context context) {
        super(context);
        init(context);
    }

    public XwCameraGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Shared by both constructors; setEGLContextClientVersion has to come before setRenderer.
     */
    private void init(Context context) {
        mContext = context;
        //获取相机管理器
        mCameraManager = XwCameraManager.getInstance();

        //创建缩放手势管理器
        scaleGestureDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.OnScaleGestureListener() {
                    // 缩放开始时调用
                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        // Returning true lets the detector go on reporting this gesture.
                        return true;
                    }

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        if (oListener != null) {
                            oListener.onScaleGesture(detector.getScaleFactor());
                        }
                        // Returning false keeps the detector's stored previous span, so each
                        // factor passed on is measured against the span at the gesture's start,
                        // not the previous move.
                        return false;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        // The final factor is reported once more when the fingers lift.
                        if (oListener != null) {
                            oListener.onScaleGesture(detector.getScaleFactor());
                        }
                    }
                });

        //设置opengl 版本
        setEGLContextClientVersion(2);
        //设置 渲染器
        setRenderer(this);
        //设置渲染模式：当数据变化的时候进行手动的刷新
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Size of the drawn preview area in pixels, set by onSurfaceChanged; setOverLapsData divides
     * by these, so points sent before sizing use 1080 by 1920.
     */
    private int overWidth = 1080;
    private int overHeight = 1920;
    /**
     * Scratch list of x, y, z triples, copied into floatArray, the form handed to the overlap
     * drawer.
     */
    private ArrayList<Float> overLaps = new ArrayList<>();
    float[] floatArray;
    /**
     * Recorded in onSurfaceCreated and only logged here.
     */
    private int viewWidth;
    private int viewHeight;
    private boolean isDrawMosaicOverlap; // 是否绘制拼接范围图层
    private GlOverlap square;

    /**
     * Runs on the GL thread with the context current, which is why the texture, drawers and
     * SurfaceTexture are created here rather than in init.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // 获取纹理ID
        mTextureId = OpenGLUtils.getExternalOESTextureID();
        // 创建 SurfaceTexture
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        // 监听数据可用
        mSurfaceTexture.setOnFrameAvailableListener(this);

        // 创建绘制类
        mDrawer = new CameraDrawer();
        square = new GlOverlap();

        // 传递数据给相机管理类
        mCameraManager.initCamera(mContext,getWidth(), getHeight(), mSurfaceTexture);

        viewWidth = getWidth();
        viewHeight = getHeight();

        LogAi.e(TAG,"---------onSurfaceCreated   viewWidth:"+viewWidth+"   viewHeight:"+viewHeight);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        overWidth = width;
        overHeight = height;
        // Opening only here, after initCamera received the SurfaceTexture, yields the preview size
        // used to fit the viewport.
        Size size = mCameraManager.openCamera();
        if (size != null) {
            int imageWidth = size.getWidth();
            int imageHeight = size.getHeight();
            // Compares long over short: view height over width against image width over height.
            float viewRadio = height * 1.0f / width;
            float imageRadio = imageWidth * 1.0f / imageHeight;
            if (viewRadio > imageRadio) {
                // For a 1080 by 2340 view and a 1920 by 1080 preview, 2.17 beats 1.78, so
                // targetWidth is 1080*2340/1920 = 1316; the viewport keeps full height and runs
                // 236 pixels past the right edge, preserving the preview's shape.
                int targetWidth = imageHeight * height / imageWidth;
                GLES20.glViewport(0, 0, targetWidth, height);
                overWidth = targetWidth;
            } else {
                // A 1080 by 1920 view with a 1920 by 1080 preview has equal ratios and lands here,
                // giving height 1920, an exact fit.
                int targetHeight = imageWidth * width / imageHeight;
                GLES20.glViewport(0, 0, width, targetHeight);
                overHeight = targetHeight;
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);

        // A new surface shows no overlay until setOverLapsData is called again; the camera is
        // closed but the manager is kept.
        isDrawMosaicOverlap = false;
        // 关闭相机
        if (mCameraManager != null) {
            mCameraManager.closeCamera();
        }
    }

    /**
     * Shares the view's lock with onDrawFrame; afterwards getCameraManager returns null and touch
     * and overlap calls skip the camera.
     */
    public synchronized void release() {
        //释放纹理
        OpenGLUtils.release();
        //销毁监听
        oListener = null;
        //销毁拼接范围图层
        if (square != null) {
            square.release();
            square = null;
        }
        //释放CameraDrawer
        if (mDrawer != null) {
            mDrawer.release();
            mDrawer = null;
        }

        //释放相机管理
        if (mCameraManager != null) {
            mCameraManager.release();
            mCameraManager = null;
        }

        //释放surfaceTexture
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }

        //清除监听
        oListener = null;
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        // release() runs on another thread under the same lock and clears mDrawer, so a frame
        // requested before it is skipped instead of using what it released.
        if (mDrawer == null) return;
        // 清屏
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        // 更新纹理，然后我们才能使用它。此后，将更新纹理图像。
        mSurfaceTexture.updateTexImage();
        // 绘制预览图像到屏幕
        if (mCameraManager.getCameraState() == CameraDeviceManager.CAMERA_STATE_OPENED) {
            // Facing is refreshed only while the camera reports opened; otherwise the cached value
            // is drawn with.
            cameraFacing = mCameraManager.getCameraFacing();
        }
        mDrawer.draw(mTextureId, cameraFacing == CameraCharacteristics.LENS_FACING_FRONT);

        //判断是否绘制拼接范围图层
        if (isDrawMosaicOverlap) {
            // Drawn after the preview so it sits on top.
            if (square != null) {
                square.draw(mTextureId, floatArray);
            }
        }
    }

    /**
     * Only schedules onDrawFrame; under RENDERMODE_WHEN_DIRTY nothing else redraws the view.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // 当有数据上来后会进到这里，调用 GLSurfaceView.requestRender 才会回调 onDrawFrame 刷新数据
        requestRender();
    }

    public XwCameraManager getCameraManager() {
        return mCameraManager;
    }

    public OnListener oListener;

    public void setOnListener(OnListener onListener) {
        this.oListener = onListener;
    }

    private float mDownInScreenX;           //记录第一次按下的位置X
    private float mDownInScreenY;           //记录第一次按下的位置Y
    private float mCurrentInScreenX;        //记录当前触摸位置X
    private float mCurrentInScreenY;        //记录当前触摸位置Y
    /**
     * Compared with mDownInScreenX on lift to detect a horizontal swipe.
     */
    private float mUpInScreenX;             //记录滑动向左还是向右 抬起位置X

    private ScaleGestureDetector scaleGestureDetector;

    /**
     * Returns true for every event so this view receives the whole gesture, including the final
     * lift.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //屏幕缩放
        scaleGestureDetector.onTouchEvent(event);

        //保存当前位置
        mCurrentInScreenX = event.getX();
        mCurrentInScreenY = event.getY();

        int action = event.getActionMasked();
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                // A first-pointer down starts a new gesture, so the pinch flag is reset.
                isActionPoint = false;
                //MotionEvent.ACTION_DOWN 第一次按下 用于计算坐标是否移动
                //保存按下位置
                mDownInScreenX = event.getX();
                mDownInScreenY = event.getY();
                break;

        }
        //放开
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // On lift mCurrentInScreenX/Y hold the up position, so isMoved compares down against
            // up.
            mUpInScreenX = event.getX();

            if (!isActionPoint) {
                // Down at (100,200) and up at (105,208) stay within 10 pixels on both axes, so it
                // is a tap: the camera focuses and the listener gets the position.
                if (!isMoved()) {
                    if (mCameraManager != null) {
                        mCameraManager.handleFocus(event);
                    }

                    if (oListener != null) {
                        oListener.onTouch(event, mCurrentInScreenX, mCurrentInScreenY);
                    }
                } else {

                    // Needs more than 100 pixels sideways: down at x 100 and up at x 250 gives 150
                    // and onRight; a drag that moved less sideways fires nothing.
                    if (mUpInScreenX - mDownInScreenX > 100) {
                        if (oListener != null) {
                            oListener.onRight();
                        }
                    } else if (mUpInScreenX - mDownInScreenX < -100) {
                        if (oListener != null) {
                            oListener.onLeft();
                        }
                    }
                }
            }
        }

        //双指缩放
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            //两指按到屏幕上的情况
            if (event.getPointerCount() == 2) {
                // Stays set until the next first-pointer down, so the lift ending a pinch fires
                // neither tap nor swipe.
                isActionPoint = true;
            }
        }

        return true;
    }

    private boolean isActionPoint;

    /**
     * 获取两触控点间距
     * Determine the space between the first two fingers
     */
    private static float getFingerSpacing(MotionEvent event) {
        // Distance between pointers 0 and 1, so at least two pointers are required; (0,0) and
        // (3,4) give 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The flag is stored before the checks, so false hides the overlay, while early returns leave
     * the previous floatArray in place.
     */
    public void setOverLapsData(boolean isDrawMosaicOverlap, VideoStitchResult stitchResult) {
        this.isDrawMosaicOverlap = isDrawMosaicOverlap;
        if (mCameraManager == null || !isDrawMosaicOverlap || stitchResult == null || stitchResult.getOverLaps() == null) {
            return;
        }

        if (overLaps == null) {
            overLaps = new ArrayList<>();
        }
        overLaps.clear();
        // 1. 计算坐标
        int rotation = mCameraManager.getDeviceRotation();
        float x;
        float y;
        // Each point is divided by the preview area and scaled to -1..1, with axes swapped for
        // rotations 90 and 270 and y flipped so image top maps to clip top.
        for (Point overLap : stitchResult.getOverLaps()) {
            // 需要先计算顶点着色器的坐标公式为：（顶点坐标除以屏幕半宽度-1）
            if (rotation == 90) {
                // At 90, image x runs down the screen and image y runs leftward; point (0,0) gives
                // (1, 1), the top-right corner.
                x = -((float) overLap.y / overWidth) * 2 + 1;
                y = ((float) overHeight - (float) overLap.x) / overHeight * 2 - 1;
            } else if (rotation == 270) {
                // At 270 the same directions hold and (0,0) also gives (1, 1).
                x = ((float) overWidth - (float) overLap.y) / overWidth * 2 - 1;
                y = ((float) overLap.x / overHeight) * 2 - 1;
                y = -y;
            } else {
                // With no rotation, (0,0) gives (-1, 1), the top-left corner, and (overWidth,
                // overHeight) gives (1, -1).
                x = ((float) overLap.x / overWidth) * 2 - 1;
                y = (float) overLap.y / overHeight * 2 - 1;
                y = -y;
            }
            // z is 0, so each point takes three floats.
            overLaps.add(x);
            overLaps.add(y);
            overLaps.add(0f);
        }

        // A new array is built on each call rather than written in place.
        floatArray = new float[overLaps.size()];
        for (int i = 0; i < overLaps.size(); i++) {
            floatArray[i] = overLaps.get(i);
        }
    }

    /**
     * A move of more than 10 pixels on either axis between down and the current position counts as
     * moved.
     */
    private boolean isMoved() {
        return !(Math.abs(mDownInScreenX - mCurrentInScreenX) <= 10
                && Math.abs(mDownInScreenY - mCurrentInScreenY) <= 10);
    }

    /**
     * Receives taps with their position, pinch scale factors and left or right swipes from
     * onTouchEvent and the scale detector.
     */
    public interface OnListener {
        void onTouch(MotionEvent event, float x, float y);

        void onScaleGesture(float value);

        void onLeft();

        void onRight();
    }
}
