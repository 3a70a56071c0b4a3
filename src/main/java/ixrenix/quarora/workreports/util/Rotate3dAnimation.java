/*
 * Flips a view about its vertical axis with an Android Camera, interpolating both an angle and a Z
 * depth offset on each frame. initialize records the view size and creates the Camera that
 * applyTransformation uses every frame, so initialize must run first. On each frame the camera
 * matrix is shifted so the turn pivots on a chosen point, by default the view centre.
 */
package ixrenix.quarora.workreports.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 3D翻转动画
 */
public class Rotate3dAnimation extends Animation{

    /**
     * Sentinel for centerX and centerY meaning use the view centre; because it is compared with
     * !=, a real coordinate of -9999 is also read as unset.
     */
    private static final float INVALID = -9999f;
    //围绕Y轴翻转的起始和最终角度
    private float mFromDegrees;
    private float mToDegrees;

    private float mCenterX;
    private float mCenterY;
    /**
     * Largest Z translation given to the camera; 0 keeps the flip flat with no push in depth.
     */
    private float mDepthZ;

    /**
     * Chooses whether depth grows from 0 to mDepthZ (true) or shrinks from mDepthZ to 0 (false).
     */
    private boolean mReverse;
    private Camera mCamera;

    private int mWidth;
    private int mHeight;

    //默认构造函数，View中心即为旋转中心
    public Rotate3dAnimation(float fromDegrees,float toDegrees) {
        this(fromDegrees,toDegrees,INVALID,INVALID,0f,false);
    }

    /**
     *
     * @param fromDegrees 要翻转的起始角度
     * @param toDegrees 要翻转的最终角度
     * @param centerX 水平旋转的View x坐标
     * @param centerY 水平旋转的View y坐标
     * @param depthZ
     * @param reverse 翻转方向
     */
    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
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

        // A new Camera is created whenever the animation is initialized.
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        //根据插值，计算中间的角度
        float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);

        //获取中心位置，未指定时取View中心
        float centerX = mCenterX != INVALID ? mCenterX : mWidth / 2;
        // Integer division: a width of 101 gives a centre of 50, not 50.5.
        float centerY = mCenterY != INVALID ? mCenterY : mHeight / 2;
        Camera camera = mCamera;

        final Matrix matrix = t.getMatrix();

        // save and restore keep this frame's translate and rotate from building up on the camera
        // across frames.
        camera.save();
        if(mReverse){
            // With mDepthZ 400 and interpolatedTime 0.25, the reverse branch translates by 100 and
            // the other branch by 300.
            camera.translate(0f,0f,mDepthZ * interpolatedTime);
        }else{
            camera.translate(0f,0f,mDepthZ * (1.0f - interpolatedTime));
        }

        //围绕Y轴翻转的核心就是照照相机Y轴旋转一个角度
        camera.rotateY(degrees);

        camera.getMatrix(matrix);
        camera.restore();

        /**
         * 我们的相机拍出来的ED怎么是按照(0,0)来翻转的？这显然不是我们想要的结果。
         因为按理版来说，我们要围绕View自己的中心点来翻转
         再说详细点，我们要将ED置于View的中心
         好了，现在我们知道该干什么：
         1、将变换矩阵的ED移动到View中心---》调用matrix.preTranslate()
         2、将变换矩阵的ED恢复为原始位置---》调用matrix.postTranslate()
         */
        matrix.preTranslate(-centerX,-centerY);
        matrix.postTranslate(centerX,centerY);
    }
}
