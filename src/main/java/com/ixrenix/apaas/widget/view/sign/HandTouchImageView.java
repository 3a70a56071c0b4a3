/*
 * Image view that acts as a signature pad. It keeps an off-screen white bitmap, draws finger
 * strokes onto it, shows it, and can write it to a JPEG file. Only constructors that call init set
 * up the paint, path and start image. There, an existing file is loaded and marked as a finished
 * signature; otherwise a blank canvas of image_w by image_h is made. While a signature is marked
 * finished, touches send EDIT_TIPS to mbitmaphHandler instead of drawing, until
 * setIsDrawCompleted(false). isEdited and isCleaned tell the host whether the user drew or
 * cleared.
 */
package com.ixrenix.apaas.widget.view.sign;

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
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixrenix.apaas.base.component.view.PathConstant;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.apaas.widget.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * 手写笔迹的自定义ImageView.
 */
public class HandTouchImageView extends AppCompatImageView {

    /**
     * Path of a signature image to load in init; null or empty means start from a blank canvas.
     */
    private String mSignImgUrl;

    /**
     * Canvas size in pixels; if either is zero or less, no canvas is created and getBitmap returns
     * null.
     */
    int image_w, image_h;
    /**
     * Target location for saveSignImageFile; if either is empty a random name under
     * PathConstant.IMAGEPATH is used.
     */
    String filedir, filename;

    private Bitmap spoolerBitmap;
    private Canvas spoolerCanvas = null;
    private Paint mPaint = null;
    private Path mPath = null;
    private float mX, mY;
    private boolean isDrawCompleted = false;//当前是否已有签名
    private boolean isEdited = false;//当前是否已编辑
    private boolean isCleaned = false;//当前画布是否已被清空
    public Handler mbitmaphHandler;
    public static final int EDIT_TIPS = 4;//已有签名时触摸画布，发送给handler的消息类型

    public HandTouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HandTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HandTouchImageView(Context context) {
        super(context);
    }

    public HandTouchImageView(Context context, String url, String key) {
        super(context);
        this.mSignImgUrl = url;
        init();
    }

    public HandTouchImageView(Context context, String url) {
        super(context);
        this.mSignImgUrl = url;
        init();
    }

    /**
     * For example, filedir "a" and filenamem "s.jpg" give mSignImgUrl "a/s.jpg", so init loads
     * that file; if either is empty the URL is empty and a blank canvas of image_w by image_h is
     * created.
     */
    public HandTouchImageView(Context context, String filedir, String filenamem, int image_w, int image_h) {
        super(context);
        if (!TextUtils.isEmpty(filedir) && !TextUtils.isEmpty(filenamem)) {
            this.mSignImgUrl = filedir + "/" + filenamem;
        } else {
            this.mSignImgUrl = "";
        }
        this.filedir = filedir;
        this.filename = filenamem;
        this.image_w = image_w;
        this.image_h = image_h;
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
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(15);
        // 获取展示的图片
        if (spoolerBitmap == null) {//设置签名图片为笔迹图片
            if (!TextUtils.isEmpty(mSignImgUrl)) {//从本地获取笔迹图片
                // The loaded file is shown but spoolerCanvas is not created here, so drawing and
                // saving need updateCanvas or clearCanvas first.
                Bitmap img = ImageUtils.getBitmapFromFile(mSignImgUrl, 1, 90);
                setBitmap(img);
                isDrawCompleted = true;
            } else {
                if (image_w > 0 && image_h > 0) {//初始化画布
                    initBackgound();
                    setBitmap(spoolerBitmap);
                }
            }
        }
    }

    private void initBackgound() {
        if (image_w > 0 && image_h > 0) {//根据笔迹图片的大小来动态的创建画布
            spoolerBitmap = new WeakReference<Bitmap>(Bitmap.createBitmap(image_w, image_h, Bitmap.Config.ARGB_8888)).get();
            spoolerCanvas = new Canvas(spoolerBitmap);
            // The white fill becomes the background of the saved JPEG, which has no transparency.
            spoolerCanvas.drawColor(Color.WHITE);
        }
    }

    /**
     * 手写绘制
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drawing happens only while no finished signature is marked, and each event marks the
        // view edited and not cleaned. DOWN starts a subpath. Each MOVE adds a quadratic curve
        // from the last point to the new one and redraws the path onto the bitmap. UP resets the
        // path so the next stroke starts fresh, while strokes already drawn stay in the bitmap.
        if (!isDrawCompleted) {//如果没有签名,则进行签名
            isEdited = true;
            isCleaned = false;
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    mPath.moveTo(x, y);
                    mX = x;
                    mY = y;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    mPath.quadTo(mX, mY, x, y);
                    mX = x;
                    mY = y;
                    spoolerCanvas.drawPath(mPath, mPaint);
                    setBitmap(spoolerBitmap);
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP:
                    mPath.reset();
                    break;
                default:
                    break;
            }
            // Returning true keeps the MOVE and UP events of the gesture coming to this view.
            return true;
        } else {
            //已有签名
            Message msg = Message.obtain();
            msg.what = EDIT_TIPS;
            mbitmaphHandler.sendMessage(msg);
        }
        return false;
    }

    /**
     * 测量控件尺寸
     *
     * @param widthMeasureSpec  宽度
     * @param heightMeasureSpec 高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height are worked out separately from the parent's specs, and an EXACTLY spec
        // is taken as given.
        int imageViewDesiredWidth = measureWidth(widthMeasureSpec);
        int imageViewDesiredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(imageViewDesiredWidth, imageViewDesiredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Default size if no limits are specified.
        int result = 0;
        if (specMode == MeasureSpec.EXACTLY) {
            // Fill the parent
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // Child can't be bigger than us.
            result = Math.min(result, specSize);
        }
        return result;
    }

    private int measureHeight(int measureSpecHeight) {
        int specMode = MeasureSpec.getMode(measureSpecHeight);
        int specSize = MeasureSpec.getSize(measureSpecHeight);

        int result = 0;

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    /**
     * Replaces the bitmap with a new blank white one of image_w by image_h and marks the view
     * edited and cleaned. isDrawCompleted is left unchanged.
     */
    public void clearCanvas() {
        spoolerCanvas = null;
        spoolerBitmap = null;
        initBackgound();//清空背景
        this.setImageBitmap(spoolerBitmap);
        isEdited = true;
        isCleaned = true;
        invalidate();
    }

    /**
     * Gives the same blank canvas as clearCanvas but leaves isEdited and isCleaned as they are, so
     * the reset is not counted as a user change.
     */
    public void updateCanvas() {//重置画布
        spoolerCanvas = null;
        spoolerBitmap = null;
        initBackgound();//清空背景
        this.setImageBitmap(spoolerBitmap);
        invalidate();
    }

    /**
     * 保存签名图片
     */
    public String[] saveSignImageFile() {
        // Returns {directory, file name}. The drawing is copied, encoded in memory as JPEG at
        // quality 100, written to filedir/filename or to a random .jpg under
        // PathConstant.IMAGEPATH, then passed to PhotoUtils.rotationFile with -90. Any Exception
        // or Error is printed and swallowed. When getBitmap returns null because the size is not
        // positive, compress throws and both entries stay null.
        String[] output = new String[2];
        OutputStream out = null;
        File file;
        try {
            Bitmap bitmap = getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            if (!TextUtils.isEmpty(filedir) && !TextUtils.isEmpty(filename)) {
                file = FileUtil.createFile(filedir, filename);
                output[0] = filedir;
                output[1] = filename;
            } else {
                String filename = UUID.randomUUID().toString() + ".jpg";
                output[0] = PathConstant.IMAGEPATH;
                output[1] = filename;
                file = FileUtil.createFile(PathConstant.IMAGEPATH, filename);
            }
            out = new FileOutputStream(file);
            out.write(byteArray);
            out.close();
            PhotoUtils.rotationFile(file, -90);
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream again for the case where the write threw before the close inside
            // the try.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return output;
    }

    /**
     * Copies spoolerBitmap into a new bitmap of the canvas size, so later strokes do not change
     * the returned copy; returns null when either dimension is not positive.
     */
    public Bitmap getBitmap() {
        if (image_w > 0 && image_h > 0) {
            Bitmap bitmap = Bitmap.createBitmap(image_w, image_h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(spoolerBitmap, 0, 0, null);
            return bitmap;
        } else {
            return null;
        }
    }

    private void setBitmap(Bitmap img) {
        try {
            this.setImageBitmap(img);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMbitmaphHandler(Handler mbitmaphHandler) {
        this.mbitmaphHandler = mbitmaphHandler;
    }

    /**
     * false lets touches draw, for example after a loaded signature; true locks drawing and sends
     * touches to the handler.
     */
    public void setIsDrawCompleted(boolean isDrawCompleted) {
        this.isDrawCompleted = isDrawCompleted;
    }

    public boolean isEdited() {
        return isEdited;
    }

    public boolean isCleaned() {
        return isCleaned;
    }

}
