/*
 * Glide bitmap transformation that draws a text watermark onto a loaded image and can also save
 * the result, plus a watermarked backup, to disk. The Builder collects the settings and the
 * constructor copies them; transform calls addWaterMark, which picks the single-text layout or the
 * multi-row global layout from isGlobal, then writes files when a save path is set. Both layouts
 * copy the shared static paints, size everything from the image's shorter side and place the block
 * at the top, centre or bottom. buildPreview turns a WaterMark into a display-only instance with
 * no save path, and updateDiskCacheKey lets Glide tell differently configured instances apart.
 */
package com.ixrenix.apaas.widget.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.FutureTarget;
import com.ixrenix.apaas.photolib.camerax.WaterMarkBean;
import com.ixrenix.apaas.photolib.core.WaterMark;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.util.WaterMarkLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class WaterMarkTransformation extends BitmapTransformation {
    /**
     * Text drawn by the single-text layout; a null or empty value draws nothing.
     */
    private String waterStr;
    private String waterMarkStyle;
    private String waterMarkPosition;
    /**
     * When true neither layout draws, whatever else is set.
     */
    private boolean waterMarkAlbumFree;
    /**
     * Target file for the transformed bitmap; null or empty skips every file write, backups
     * included.
     */
    private String saveFilePath;
    /**
     * Passed to PhotoUtils.compressBitmapToFile with every saved bitmap.
     */
    private int saveFileLength;
    private TransformListener listener;
    /**
     * Whether the returned and saved bitmap carries the mark; the backup is marked even when this
     * is false.
     */
    private boolean waterMarkEnable;
    /**
     * Has an effect only when saveFilePath is set.
     */
    private boolean backupEnable;

    /**
     * Selects addGlobalWaterMark instead of addNormalWaterMark.
     */
    private boolean isGlobal;
    /**
     * In the global layout, true drops the location logo and draws the time at the body size
     * instead of 1.5 times it.
     */
    private boolean isAttached;

    /**
     * Supplies the four text rows of the global layout; null makes that layout draw nothing.
     */
    private WaterMarkBean globalWaterMarkBean;


    /**
     * Templates shared by all instances; each draw copies them and sets size, color, shadow and
     * typeface on its own copy, so settings from other calls do not carry over.
     */
    private static TextPaint textPaint;
    private static TextPaint timePaint;

    static {
        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);

        timePaint = new TextPaint();
        timePaint.setColor(Color.WHITE);
        timePaint.setAntiAlias(true);
        timePaint.setDither(true);
        timePaint.setFilterBitmap(true);
    }

    /**
     * albumFree yields a default instance whose waterMarkEnable is false, so transform returns the
     * image unchanged.
     */
    public static WaterMarkTransformation buildPreview(WaterMark waterMark) {
        if (Boolean.TRUE.equals(waterMark.albumFree)) {
            return new WaterMarkTransformation.Builder().build();
        }

        WaterMarkTransformation.Builder builder = new WaterMarkTransformation.Builder()
                .setWaterStr(waterMark.waterMarkDes)
                .setWaterMarkEnable(true)
                .setWaterMarkStyle(waterMark.waterMarkStyle)
                .setWaterMarkPosition(waterMark.waterMarkPosition);
        // The global layout is used only when the bean asks for a preview; it is also marked
        // attached, so no logo is loaded and time and text share one size.
        if (waterMark.waterMarkBean != null && waterMark.waterMarkBean.getShowPreview()) {
            //增加水印预览
            builder.setGlobal(true).setAttached(true).setWaterMarkInfo(waterMark.waterMarkBean);
        }

        return builder.build();
    }

    /**
     * Copies every builder field, so later changes to the builder do not affect this instance.
     */
    public WaterMarkTransformation(Builder builder) {
        this.waterStr = builder.waterStr;
        this.waterMarkStyle = builder.waterMarkStyle;
        this.waterMarkPosition = builder.waterMarkPosition;
        this.waterMarkAlbumFree = builder.waterMarkAlbumFree;
        this.saveFilePath = builder.saveFilePath;
        this.saveFileLength = builder.saveFileLength;
        this.listener = builder.listener;
        this.waterMarkEnable = builder.waterMarkEnable;
        this.backupEnable = builder.backupEnable;
        this.isGlobal = builder.isGlobal;
        this.isAttached = builder.isAttached;
        this.globalWaterMarkBean = builder.waterMarkBean;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        try {
            // Draws on the bitmap Glide passed in and returns that same object, so the save steps
            // see the marked pixels; if that bitmap is immutable, new Canvas throws and the catch
            // below returns the original.
            Bitmap mutableBitmap = addWaterMark(toTransform, waterMarkEnable);
            // Transform runs on Glide's worker thread, so file writes happen there too and a
            // failing write also ends in the catch below.
            if (!TextUtils.isEmpty(this.saveFilePath)) {
                PhotoUtils.compressBitmapToFile(mutableBitmap, this.saveFilePath, this.saveFileLength, false);
                if (backupEnable) {
                    // When the main image carries the mark it is copied to the album; otherwise
                    // the backup is drawn on a mutable copy of toTransform so the returned pixels
                    // stay unmarked.
                    if (waterMarkEnable) {
                        PhotoUtils.copyFileToAlbum(ApplicationContext.context, this.saveFilePath);
                    } else {
                        //主图不带水印，另生成带水印的备份图并通知相册扫描
                        Bitmap backUpBitmap = addWaterMark(toTransform.copy(toTransform.getConfig(), true), true);
                        String backUpPath = PhotoUtils.getBackupFilePath(this.saveFilePath);
                        PhotoUtils.compressBitmapToFile(backUpBitmap, backUpPath, this.saveFileLength, false);
                        ApplicationContext.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(backUpPath))));
                    }
                }
            }
            return mutableBitmap;
        } catch (Exception e) {
            WaterMarkLog.Companion.addLog(e.getMessage());
            e.printStackTrace();
            if (this.listener != null) {
                this.listener.transformError(e);
            }
            // Returning the input keeps the image displayable; if the failure came after the
            // drawing step, the mark is already on it.
            return toTransform;
        }
    }

    private Bitmap addWaterMark(Bitmap mutableBitmap, boolean waterMarkEnable) {
        if (this.isGlobal) {
            return addGlobalWaterMark(mutableBitmap, waterMarkEnable);
        }
        return addNormalWaterMark(mutableBitmap, waterMarkEnable);
    }

    private Bitmap addNormalWaterMark(Bitmap mutableBitmap, boolean waterMarkEnable) {
        // Draws only when album-free is off, there is text and this call asks for the mark;
        // otherwise the bitmap comes back untouched.
        if (!this.waterMarkAlbumFree && !TextUtils.isEmpty(this.waterStr) && waterMarkEnable) {
            try {
                // The exception only carries a log message naming the method and the text; all
                // drawing happens in the catch block.
                throw new Exception("WatermarkTransform:addNormalWaterMark()" + this.waterStr);
            } catch (Exception e) {
                WaterMarkLog.Companion.addLog(e.getMessage());
                int width = mutableBitmap.getWidth();
                int height = mutableBitmap.getHeight();
                Canvas canvas = new Canvas(mutableBitmap);
                // The division is on ints before ceil, so a 1080 by 1920 image gives 1080 / 30 =
                // 36, used both as text size and as margin.
                float padding = (float) Math.ceil(Math.min(width, height) / 30);
                TextPaint textPaint = new TextPaint(WaterMarkTransformation.textPaint);
                textPaint.setTextSize(padding);
                textPaint.setColor(Color.WHITE);
                // The typeface is loaded from the app assets on every draw; a missing asset throws
                // and transform returns the original bitmap.
                Typeface fontRegular = Typeface.createFromAsset(ApplicationContext.context.getAssets(), "fonts/OpenSans-Regular.ttf");
                textPaint.setTypeface(fontRegular);
                // Any style other than "translucent" gets opaque white text with a black shadow;
                // "translucent" uses alpha 102 of 255, about 40 percent, for text and shadow.
                if ("darken".equals(this.waterMarkStyle)) {
                    textPaint.setShadowLayer(5, 5, 5, Color.BLACK);
                } else if ("translucent".equals(this.waterMarkStyle)) {
                    textPaint.setColor(Color.argb(102, 255, 255, 255));
                    textPaint.setShadowLayer(5, 5, 5, Color.argb(102, 0, 0, 0));
                } else {
                    textPaint.setShadowLayer(5, 5, 5, Color.BLACK);
                }
                // Text wraps at three quarters of the canvas width, 810 px for a 1080 px wide
                // image.
                int maxWidth = canvas.getWidth() * 3 / 4;
                StaticLayout staticLayout = StaticLayout.Builder.obtain(this.waterStr, 0, this.waterStr.length(), textPaint, maxWidth).build();
                int textHeight = staticLayout.getHeight();
                canvas.save();

                // Any position other than "top" or "center" means bottom: with height 1920, 80 px
                // of text and padding 36 the block starts at y = 1804. "center" puts the block's
                // top edge, not its middle, at half height.
                if ("top".equals(this.waterMarkPosition)) {
                    canvas.translate(padding, padding);
                } else if ("center".equals(this.waterMarkPosition)) {
                    canvas.translate(padding, height / 2);
                } else {
                    canvas.translate(padding, height - textHeight - padding);
                }
                staticLayout.draw(canvas);
                canvas.restore();
            }
        }
        return mutableBitmap;
    }

    private Bitmap addGlobalWaterMark(Bitmap mutableBitmap, boolean waterMarkEnable) {
        // Same gating as the single-text layout, with the bean in place of the text.
        if (!this.waterMarkAlbumFree && globalWaterMarkBean != null && waterMarkEnable) {
            try {
                throw new Exception("WatermarkTransform:addGlobalWaterMark()" + this.globalWaterMarkBean.toString());
            } catch (Exception e) {
                WaterMarkLog.Companion.addLog(e.getMessage());
                int width = mutableBitmap.getWidth();
                int height = mutableBitmap.getHeight();
                Canvas canvas = new Canvas(mutableBitmap);
                float padding = (float) Math.ceil(Math.min(width, height) / 30);
                TextPaint textPaint = new TextPaint(WaterMarkTransformation.textPaint);
                TextPaint timePaint = new TextPaint(WaterMarkTransformation.timePaint);
                textPaint.setTextSize(padding);

                // Detached marks draw the time larger, 54 px when padding is 36.
                if (!this.isAttached) {
                    timePaint.setTextSize(padding * 1.5f);
                } else {
                    timePaint.setTextSize(padding);
                }

                textPaint.setColor(Color.WHITE);
                timePaint.setColor(Color.WHITE);
                Typeface fontRegular = Typeface.createFromAsset(ApplicationContext.context.getAssets(), "fonts/OpenSans-Regular.ttf");
                textPaint.setTypeface(fontRegular);
                timePaint.setTypeface(fontRegular);
                if ("darken".equals(this.waterMarkStyle)) {
                    textPaint.setShadowLayer(5, 5, 5, Color.BLACK);
                    timePaint.setShadowLayer(5, 5, 5, Color.BLACK);
                } else if ("translucent".equals(this.waterMarkStyle)) {
                    textPaint.setColor(Color.argb(102, 255, 255, 255));
                    timePaint.setColor(Color.argb(102, 255, 255, 255));
                    textPaint.setShadowLayer(5, 5, 5, Color.argb(102, 0, 0, 0));
                    timePaint.setShadowLayer(5, 5, 5, Color.argb(102, 0, 0, 0));
                } else {
                    textPaint.setShadowLayer(5, 5, 5, Color.BLACK);
                    timePaint.setShadowLayer(5, 5, 5, Color.BLACK);
                }

                int maxWidth = canvas.getWidth() * 3 / 4;

                //方框内容 & 图标
                float logoHeight = 0f;
                float logoWidth = 0f;
                Bitmap logoBitmap = null;
                // The logo is loaded only in detached mode; its width then shifts the address text
                // right and its height sets the minimum address row height, while attached mode
                // leaves both at 0.
                if (!this.isAttached) {
                    logoBitmap = getLogoBitmap(padding, padding);
                    logoWidth = logoBitmap.getWidth();
                    logoHeight = logoBitmap.getHeight();
                }
                // A null string from the bean throws at the layout builders below, and transform's
                // catch handles it.
                String content = globalWaterMarkBean.getPageAndUserName();
                String title = globalWaterMarkBean.getDateAndWeekday();
                String address = globalWaterMarkBean.getAddress();
                String time = globalWaterMarkBean.getTime();
                // The time is laid out on one line at its measured width, and the date line wraps
                // within what remains of maxWidth after it.
                float timeLength = timePaint.measureText(time);
                StaticLayout contentStaticLayout = StaticLayout.Builder.obtain(content, 0, content.length(), textPaint, maxWidth).build();
                StaticLayout titleStaticLayout = StaticLayout.Builder.obtain(title, 0, title.length(), textPaint, (int) (maxWidth - timeLength)).build();
                StaticLayout addressStaticLayout = StaticLayout.Builder.obtain(address, 0, address.length(), textPaint, (int) (maxWidth - logoWidth)).build();
                StaticLayout timeStaticLayout = StaticLayout.Builder.obtain(time, 0, time.length(), timePaint, (int) timeLength).build();

                int contentHeight = contentStaticLayout.getHeight();
                int titleHeight = Math.max(titleStaticLayout.getHeight(), timeStaticLayout.getHeight());
                int addressHeight = (int) Math.max(addressStaticLayout.getHeight(), logoHeight);

                // With neither date nor time the middle row takes no height, so the address
                // follows the content directly.
                if (TextUtils.isEmpty(title) && TextUtils.isEmpty(time)) {
                    titleHeight = 0;
                }
                canvas.save();
                float contentX = padding;
                // Bottom placement stacks the three rows above one padding: height 1920, rows of
                // 40, 54 and 40 px and padding 36 give contentY = 1750. For "top" and "center" the
                // same stack runs downward from the chosen start.
                float contentY = height - contentHeight - titleHeight - addressHeight - padding;
                if ("top".equals(this.waterMarkPosition)) {
                    contentY = padding;
                } else if ("center".equals(this.waterMarkPosition)) {
                    contentY = height / 2;
                }
                canvas.translate(contentX, contentY);
                contentStaticLayout.draw(canvas);
                //还原画布
                canvas.restore();

                //画时间
                canvas.save();
                float timeX = padding;
                // For every position the time row sits directly under the content.
                float timeY = contentY + contentHeight;
                if ("top".equals(this.waterMarkPosition)) {
                    timeY = contentY + contentHeight;

                } else if ("center".equals(this.waterMarkPosition)) {
                    timeY = contentY + contentHeight;
                }
                canvas.translate(timeX, timeY);
                timeStaticLayout.draw(canvas);
                //还原画布
                canvas.restore();

                //画日期&星期
                float titleX = timeX + timeLength + padding;
                // The date starts one padding right of the time, and its bottom is aligned with
                // the time's: with time 54 px and date 36 px tall it starts 18 px below timeY.
                float titleY = timeY + timeStaticLayout.getHeight() - titleStaticLayout.getHeight();
                canvas.save();
                canvas.translate(titleX, titleY);
                titleStaticLayout.draw(canvas);
                //还原画布
                canvas.restore();

                float addressX = padding;
                float addressY = timeY + titleHeight;
                if ("top".equals(this.waterMarkPosition)) {
                    addressY = timeY + titleHeight;
                } else if ("center".equals(this.waterMarkPosition)) {
                    addressY = timeY + titleHeight;
                }

                float logoPaddingTop = padding / 5;
                // The logo is drawn only with a non-empty address, nudged down by a fifth of the
                // padding; the address text is offset by logoWidth either way.
                if (!this.isAttached && !TextUtils.isEmpty(address)) {
                    canvas.drawBitmap(logoBitmap, addressX, addressY + logoPaddingTop, null);
                }

                canvas.save();
                float textPaddingLeft = 0f;
                float textPaddingTop = 0f;
                if ("top".equals(this.waterMarkPosition)) {
                    textPaddingLeft = 0f;
                    textPaddingTop = 0f;
                } else if ("center".equals(this.waterMarkPosition)) {
                    textPaddingLeft = 0f;
                    textPaddingTop = 0f;
                }
                // The address row starts under the middle row, at one padding plus the logo width
                // from the left edge.
                canvas.translate(padding + logoWidth + textPaddingLeft, timeY + titleHeight + textPaddingTop);
                addressStaticLayout.draw(canvas);
                //还原画布
                canvas.restore();
            }
        }

        return mutableBitmap;
    }

    /**
     * Only px sizes the Glide request, for both dimensions; py is used only by the fallback
     * decode.
     */
    private Bitmap getLogoBitmap(float px, float py) {
        Bitmap logoBitmap = null;
        try {
            // submit followed by get blocks until the drawable is decoded; Glide allows this only
            // off the main thread, which holds inside transform.
            FutureTarget<Bitmap> target = Glide.with(ApplicationContext.context).asBitmap().load(R.drawable.camera_address_place)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .override((int) px, (int) px)
                    .submit();
            try {
                Bitmap loaded = target.get();
                // The copy belongs to the caller; clearing the target afterwards lets Glide reuse
                // its own bitmap, so the loaded one must not be kept.
                logoBitmap = loaded.copy(loaded.getConfig(), false);
            } finally {
                Glide.with(ApplicationContext.context).clear(target);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback decode reads the bounds first, then samples by the larger ratio of drawable
            // size to requested size: a 96 px wide drawable and px 36 give 96 / 36 = 2.67,
            // truncated to 2.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(ApplicationContext.context.getResources(), R.drawable.camera_address_place, options);
            double xSize = Math.max(px, options.outWidth) / (Math.min(px, options.outWidth) * 1D);
            double ySize = Math.max(py, options.outHeight) / (Math.min(py, options.outHeight) * 1D);
            options.inSampleSize = (int) Math.max(xSize, ySize);
            options.inJustDecodeBounds = false;
            logoBitmap = BitmapFactory.decodeResource(ApplicationContext.context.getResources(), R.drawable.camera_address_place, options);
        }
        return logoBitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key is the package name followed by waterStr and the drawing settings, encoded as UTF-8.
        String str = ApplicationContext.Companion.getContext().getApplicationContext().getPackageName() + this.waterStr
                + this.waterMarkStyle + this.waterMarkPosition + this.waterMarkEnable + this.waterMarkAlbumFree
                + this.isGlobal + this.isAttached + this.globalWaterMarkBean;
        // saveFilePath, saveFileLength, listener and backupEnable are not part of the key, and the
        // bean contributes through its toString, so beans that print alike share a key.
        try {
            str.getBytes("UTF-8");
            messageDigest.update(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Every option defaults to false, null or 0, so an unconfigured build draws nothing and saves
     * nothing.
     */
    public static class Builder {
        private String waterStr;
        private String waterMarkStyle;
        private String waterMarkPosition;
        private boolean waterMarkAlbumFree;
        private String saveFilePath;
        private int saveFileLength;
        private TransformListener listener;
        private boolean backupEnable;
        private boolean waterMarkEnable;

        private boolean isGlobal;
        private boolean isAttached;

        private WaterMarkBean waterMarkBean;


        public Builder setGlobal(boolean global) {
            isGlobal = global;
            return this;
        }

        public Builder setAttached(boolean attached) {
            isAttached = attached;
            return this;
        }

        public Builder setWaterMarkInfo(WaterMarkBean waterMarkBean) {
            this.waterMarkBean = waterMarkBean;
            return this;
        }

        public Builder setWaterStr(String waterStr) {
            this.waterStr = waterStr;
            return this;
        }

        public Builder setWaterMarkStyle(String waterMarkStyle) {
            this.waterMarkStyle = waterMarkStyle;
            return this;
        }

        public Builder setWaterMarkPosition(String waterMarkPosition) {
            this.waterMarkPosition = waterMarkPosition;
            return this;
        }

        public Builder setWaterMarkAlbumFree(boolean waterMarkAlbumFree) {
            this.waterMarkAlbumFree = waterMarkAlbumFree;
            return this;
        }

        public Builder setSaveFilePath(String saveFilePath) {
            this.saveFilePath = saveFilePath;
            return this;
        }

        public Builder setSaveFileLength(int saveFileLength) {
            this.saveFileLength = saveFileLength;
            return this;
        }

        public Builder setTransformListener(TransformListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setBackupPic(boolean backupEnable) {
            this.backupEnable = backupEnable;
            return this;
        }

        public Builder setWaterMarkEnable(boolean waterMarkEnable) {
            this.waterMarkEnable = waterMarkEnable;
            return this;
        }

        public WaterMarkTransformation build() {
            return new WaterMarkTransformation(this);
        }

    }


    /**
     * Called from transform's catch block, on the thread that ran the transformation, after the
     * error has been logged.
     */
    public interface TransformListener {
        void transformError(Exception exception);
    }
}
