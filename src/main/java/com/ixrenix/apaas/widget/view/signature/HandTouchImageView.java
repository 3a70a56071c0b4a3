/*
 * A signature drawing surface: touch strokes are drawn into an off-screen bitmap (spoolerBitmap
 * via spoolerCanvas), and that bitmap is then set as the ImageView's image. When built with a file
 * directory and name, it shows that saved image and locks drawing through isDrawCompleted. It
 * stays locked until clearCanvas and setIsDrawCompleted(false) give it a blank bitmap at the
 * stored size. isEdited and isCleaned record touches and clears so the host can decide whether to
 * offer saving. saveSignImageFile copies the bitmap, writes it as a JPEG under
 * PathConstant.IMAGEPATH with a random UUID name, rotates it and deletes the file the pad was
 * opened from.
 */
package com.ixrenix.apaas.widget.view.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * 1. 先生成Bitmap并生成Canvas
 * 2. 再通过setimageBitmap设置生成的Bitmap到ImageView中，也就是内部的mDrawable = new BitmapDrawable(mResources, bm);
 * 3. 最后在ImageView的onDraw方法中绘制它内部的Drawable，也就是绘制Bitmap了。
 * 4. 这样就避免了在onDraw方法中直接执行canvas.drawPath()。
 */

public class HandTouchImageView extends AppCompatImageView {

    private static final String TAG = "HandTouchImageView";
    private Bitmap spoolerBitmap;//生成的图片
    private Canvas spoolerCanvas = null;//在bitmap中绘制的Canvas
    private Paint mPaint = null;//画笔
    private Path mPath = null;//Path
    private String mSignImgUrl;
    /**
     * Message code sent to mbitmaphHandler when a touch arrives while drawing is locked.
     */
    public static final int EDIT_TIPS = 4;
    public Handler mbitmaphHandler;   //用于发送编辑提示消息
    /**
     * Last touch point, used as the control point of the next quadratic segment.
     */
    private float mX;
    private float mY;
    private boolean isDrawCompleted = false;//为 true 时不允许继续绘制
    private boolean isEdited = false; //标记是否有涂鸦编辑过签名
    private boolean isCleaned = false;   //标记是否执行过清空画布的操作
    String filedir;
    String filename;
    /**
     * Pixel size of the drawing bitmap; if either is zero or less, no bitmap is made, getBitmap
     * returns null and saving fails.
     */
    private int image_w;
    private int image_h;
    private String signcolor;
    private String signwidth;


    public HandTouchImageView(Context context) {
        super(context);
    }

    public HandTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HandTouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * These constructors leave image_w and image_h at 0, so with an empty URL init builds no
     * bitmap.
     */
    public HandTouchImageView(Context context, String signImgUrl) {
        super(context);
        this.mSignImgUrl = signImgUrl;
        init();
    }

    public HandTouchImageView(Context context, String signImgUrl, String edit) {
        super(context);
        this.mSignImgUrl = signImgUrl;
        init();
    }

    public HandTouchImageView(Context context, String filedir, String filename, int width, int height, String signcolor , String signwidth) {
        super(context);
        // Both parts must be non-empty to open an existing file; otherwise mSignImgUrl is empty
        // and the pad starts blank.
        if (!TextUtils.isEmpty(filedir) && !TextUtils.isEmpty(filename)) {
            this.mSignImgUrl = filedir + "/" + filename;
        } else {
            this.mSignImgUrl = "";
        }
        this.filedir = filedir;
        this.filename = filename;
        this.image_w = width;
        this.image_h = height;
        this.signcolor = signcolor;
        this.signwidth = signwidth;
        init();
    }

    private void init() {
        mPath = new Path();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // ColorUtil.parseColor is given Color.BLACK as the default for a missing signcolor.
        mPaint.setColor(ColorUtil.parseColor(signcolor, Color.BLACK));
        // signwidth, when given, must be a numeric string in dp. When missing, the paint keeps its own width.
        if (!TextUtils.isEmpty(signwidth)) {
            mPaint.setStrokeWidth(DisplayUtil.dp2px(Float.valueOf(signwidth)));
        }

        if (spoolerBitmap == null) {
            if (!TextUtils.isEmpty(mSignImgUrl)) {
                // An existing signature is shown as loaded and drawing is locked; spoolerCanvas
                // stays null until clearCanvas builds a blank bitmap.
                Bitmap bitmap = ImageUtils.getBitmapFromFile(mSignImgUrl, 1, 90);
                setBitmap(bitmap);
                isDrawCompleted = true;
            } else {
                if (image_w > 0 && image_h > 0) {
                    initBackgound();
                    // 直接先直接调用
                    setBitmap(spoolerBitmap);
                }
            }
        }
    }


    /**
     * 先获取图片显示区域的宽度和高度，在此基础上生成Bitmap和Canvas对象，用来记录编辑操作
     */
    private void initBackgound() {
        if (image_w > 0 && image_h > 0) {
            WeakReference<Bitmap> weakReference = new WeakReference<Bitmap>(Bitmap.createBitmap(image_w, image_h, Bitmap.Config.ARGB_8888));
            spoolerBitmap = weakReference.get();
            spoolerCanvas = new Canvas(spoolerBitmap);//创建画布
            // The pad is filled with an opaque light grey, so the saved JPEG, which holds no
            // alpha, keeps that background.
            spoolerCanvas.drawColor(ColorUtil.parseColor("#F6F6F6"));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch while unlocked marks the pad as edited and not cleaned, even a tap without
        // movement.
        if (!isDrawCompleted) {
            isEdited = true;
            isCleaned = false;
            float curX = event.getX();
            float curY = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPath.moveTo(curX, curY);
                    mX = curX;
                    mY = curY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The previous point is the control point and the current point the end, which
                    // gives a smoothed curve. The whole stroke's path is redrawn onto the bitmap
                    // on each move, and the bitmap is set again as the image so the view shows it.
                    mPath.quadTo(mX, mY, curX, curY);
                    mX = curX;
                    mY = curY;
                    spoolerCanvas.drawPath(mPath, mPaint);
                    setBitmap(spoolerBitmap);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // Resetting on lift starts the next stroke as a new path; earlier strokes are
                    // already drawn into the bitmap.
                    mPath.reset();
                    break;
                default:
                    break;
            }
            return true;
        } else {
            // Returning false means the rest of this gesture is not delivered to the view, so the
            // hint is sent once per touch down.
            Message message = Message.obtain();
            message.what = EDIT_TIPS;
            mbitmaphHandler.sendMessage(message);
            return false;
        }


    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private int measureWidth(int widthMeasureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);//得到View的宽度的模式
        int specSize = MeasureSpec.getSize(widthMeasureSpec);//得到View的宽
        if (specMode == MeasureSpec.EXACTLY) { //当模式为具体的值的时候
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) { //当模式为wrap_content的时候
            result = Math.min(result, specSize);
        }
        return result;
    }

    private int measureHeight(int heightMeasureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);//得到View的高度的模式
        int specSize = MeasureSpec.getSize(heightMeasureSpec);//得到view的高
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    /**
     * Builds a fresh grey bitmap at the stored size and, unlike updateCanvas, marks the pad as
     * edited and cleaned so the host treats it as having nothing to save. It does not unlock
     * drawing; the caller does that with setIsDrawCompleted(false).
     */
    public void clearCanvas() {
        spoolerCanvas = null;
        spoolerBitmap = null;
        initBackgound();
        setImageBitmap(spoolerBitmap);
        isEdited = true;
        isCleaned = true;
        this.invalidate();
    }


    /**
     * Same blank reset as clearCanvas, but leaves isEdited and isCleaned as they were.
     */
    public void updateCanvas() {
        spoolerCanvas = null;
        spoolerBitmap = null;
        initBackgound();
        setImageBitmap(spoolerBitmap);
        this.invalidate();
    }

    /**
     * Returns {PathConstant.IMAGEPATH, random UUID + ".jpg"}, or null when there is no bitmap or
     * anything is thrown, Errors such as OutOfMemoryError included.
     */
    public String[] saveSignImageFile() {
        String[] stringsPath = new String[2];
        OutputStream outputStream = null;
        try {
            // getBitmap returns a new copy, so recycling it below leaves the bitmap on screen
            // untouched.
            Bitmap bitmap = getBitmap();
            if (bitmap == null) {
                Log.e(TAG, "保存签名失败：bitmap 为 null");
                return null;
            }

            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            //把位图输出到指定的流(输出到文件)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstr);
            byte[] bytes = outstr.toByteArray();

            File imageFile = null;
            String fileName = UUID.randomUUID().toString() + ".jpg";
            String appName = PathConstant.IMAGEPATH;
            if (!TextUtils.isEmpty(filedir) && !TextUtils.isEmpty(filename)) {
                fileName = UUID.randomUUID().toString() + ".jpg";
                stringsPath[0] = PathConstant.IMAGEPATH;
                stringsPath[1] = fileName;
            } else {
                fileName = UUID.randomUUID().toString() + ".jpg";
                stringsPath[0] = PathConstant.IMAGEPATH;
                stringsPath[1] = fileName;
            }
            imageFile = FileUtil.createFile(appName, fileName);

            outputStream = new FileOutputStream(imageFile);
            outputStream.write(bytes);
            outputStream.flush();
            outputStream.close();

            // 图片旋转
            PhotoUtils.rotationFile(imageFile, -90);
            // The file the pad was opened from is deleted only after the new one is written, and
            // the new one always has a fresh name.
            if (!TextUtils.isEmpty(filedir) && !TextUtils.isEmpty(filename)) {
                FileUtil.deleteDirOrFile(new File(filedir, filename));
            }
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Error e) {
            Log.e(TAG, "保存签名失败：Error", e);
            return null;
        } catch (Exception e) {
            Log.e(TAG, "保存签名失败：Exception", e);
            return null;
        } finally {
            // Closes the stream again for paths that throw before the close above; closing an
            // already closed FileOutputStream has no effect.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringsPath;
    }


    public Bitmap getBitmap() {
        // Draws spoolerBitmap onto a new bitmap of image_w by image_h; with no size it returns
        // null.
        if (image_w > 0 && image_h > 0) {
            Bitmap whiteBgBitmap = Bitmap.createBitmap(image_w, image_h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(whiteBgBitmap);
            canvas.drawBitmap(spoolerBitmap, 0, 0, null);
            return whiteBgBitmap;
        } else {
            return null;
        }
    }

    /**
     * Exceptions from setImageBitmap are printed and ignored, so touch handling carries on.
     */
    private void setBitmap(Bitmap spoolerBitmap) {
        try {
            this.setImageBitmap(spoolerBitmap);
        } catch (Exception e) {
            //当父组件进行切换图片的时候可能会发生
            e.printStackTrace();
        }
    }


    public void setMbitmaphHandler(Handler mbitmaphHandler) {
        this.mbitmaphHandler = mbitmaphHandler;
    }

    /**
     * Passing false unlocks drawing; within this class, only loading a file in init sets it to
     * true.
     */
    public void setIsDrawCompleted(boolean draw) {
        isDrawCompleted = draw;
    }

    public boolean isEdited() {
        return isEdited;
    }

    public boolean isCleaned() {
        return isCleaned;
    }

}
