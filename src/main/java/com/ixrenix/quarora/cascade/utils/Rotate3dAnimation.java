package com.ixrenix.quarora.cascade.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** An animation that rotates the view on the Y axis between two specified angles.
 * This animation also adds a translation on the Z axis (depth) to improve the effect. */
public class Rotate3dAnimation extends Animation {
    private final static float INVALID = -9999f;
    private float mFromDegrees;
    private float mToDegrees;
    private float mCenterX;
    private float mCenterY;
    private float mDepthZ;
    private boolean mReverse;
    private Camera mCamera;
    private int mWidth;
    private int mHeight;

    /** 旋转Y轴，无偏移 */
    public Rotate3dAnimation(float fromDegrees, float toDegrees){
        this(fromDegrees, toDegrees, INVALID, INVALID, 0f, false);
    }

    /** constructor to initialize values
     * fromDegrees: 开始角度
     * toDegrees: 结束角度
     * centerX/Y: 旋转中心
     * depthZ: Z轴偏移量
     * reverse: 平移时是否反向
     */
    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
                             float depthZ, boolean reverse) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mReverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mWidth = width;
        mHeight = height;
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Angle around the y-axis of the rotation at the given time, in degrees.
        final float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);
        final float centerX = (mCenterX != INVALID) ? mCenterX : mWidth /2;
        final float centerY = (mCenterY != INVALID) ? mCenterY : mHeight /2;
        final Camera camera = mCamera;
        final Matrix matrix = transformation.getMatrix();

        camera.save();
        if (mReverse) {
            camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // 动画中心
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

}
