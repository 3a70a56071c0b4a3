/*
 * Form image widget on AppCompatImageView that shows an ImageModel. refresh stores the value and
 * reloads it: non-OSS http(s) paths go through Glide with center crop, other values go through
 * ImageLoader with a failure drawable, and a null value shows the failure drawable. Settings
 * arrive as strings from the nested builder, whose create or viewReuse runs build and then init,
 * which installs the click handler and applies the mask background and scale type. A click opens a
 * lazily created pop window with the enlarged picture when enlargeable is "1", then notifies the
 * optional listener.
 */
package com.ixrenix.apaas.widget.view.image;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.photo.FormImageViewPopWindow;

public class FormImageNormalView extends AppCompatImageView implements FormViewBehavior<ImageModel> {
    /**
     * These are the accepted masktype and displaymode strings, matched case-sensitively by the
     * switch statements below.
     */
    private static final String NONE = "none"; // 无蒙版(整个矩形图片内容显示)
    private static final String ROUND = "round"; // 圆角蒙版
    private static final String CIRCLE = "circle"; // 圆形蒙版
    private static final String FILL = "fill"; // 铺满
    private static final String ASPECTFILL = "aspectfill"; // 等比填充
    private static final String ASPECTFIT = "aspectfit"; // 等比适应
    private Context mContext;

    private String thumbenable; // 是否显示缩略图
    private String enlargeable; // 缩略图是否可以放大
    private String masktype; // 蒙版形状,取值：none, round, circle
    private String displaymode; // 显示方式,取值：fill, aspectfill, aspectfit

    private ImageModel value;
    /**
     * Parsed from the builder's strings; -1 means no usable number was given.
     */
    int width = -1;
    int height = -1;
    ImageViewOnClickedListener onClickedListener;
    FormImageViewPopWindow formImageViewPopWindow;

    public FormImageNormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FormImageNormalView(Context context, ImageViewBuilder imageViewBuilder) {
        super(context);
        build(imageViewBuilder);
        init(context);
    }

    /**
     * Copies the builder's settings, and it must run before init, which reads masktype and
     * displaymode to style the view.
     */
    private void build(ImageViewBuilder imageViewBuilder) {
        onClickedListener = imageViewBuilder.onClickedListener;
        thumbenable = imageViewBuilder.getThumbenable();
        enlargeable = imageViewBuilder.getEnlargeable();
        masktype = imageViewBuilder.getMasktype();
        displaymode = imageViewBuilder.getDisplaymode();

        // 设置大小
        try {
            width = Integer.parseInt(imageViewBuilder.getWidth());
        } catch (Exception e) {
            width = -1;
        }
        // Unlike width, a failed height parse leaves the field as it was, so a reused view keeps
        // its earlier height; both null and text like "12px" make parseInt fail.
        try {
            height = Integer.parseInt(imageViewBuilder.getHeight());
        } catch (Exception e) {
        }
    }

    private void init(Context context) {
        this.mContext = context;
        // Setting the listener replaces the old one, so repeated init calls through viewReuse
        // never stack handlers; the fields are read at click time, so the latest value and
        // enlargeable apply.
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enlarging needs the exact string "1" and a loaded value, and the external
                // listener is notified afterwards either way.
                if (enlargeable != null && enlargeable.equals("1") && value != null) {
                    showBigPicture(FormImageNormalView.this, value.toPhotoValue());
                }

                if (onClickedListener != null) {
                    onClickedListener.onClick();
                }
            }
        });

        // 初始化masktype
        initMasktype(masktype, this);

        // 设置缩放模式
        initImageViewScale(this, displaymode);

    }

    private void initMasktype(String masktype, ImageView mainImageView) {
        // An empty masktype changes nothing, so a reused view keeps the background it already had.
        if (TextUtils.isEmpty(masktype) || mainImageView == null) {
            return;
        }
        // circle and any unknown value fall to default and leave the background untouched.
        switch (masktype) {
            case NONE:
                mainImageView.setBackgroundResource(R.drawable.form_image_rect_shape);
                break;
            case ROUND:
                mainImageView.setBackgroundResource(R.drawable.form_image_shape);
                break;
            default:
                break;
        }
    }


    private void initImageViewScale(ImageView mainImageView, String displaymode) {
        // An empty displaymode likewise keeps the current scale type.
        if (TextUtils.isEmpty(displaymode) || mainImageView == null) {
            return;
        }
        switch (displaymode) {
            case FILL:
                mainImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case ASPECTFILL:
                mainImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case ASPECTFIT:
                mainImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            default:
                break;
        }
    }


    @Override
    public void refresh(FormViewData<ImageModel> formViewData) {
        value = formViewData.getValue();
        refreshView();
    }

    void refreshView() {
        // Clearing first cancels any Glide request still running for the previous value, so a late
        // result cannot overwrite the new image.
        Glide.with(getContext().getApplicationContext()).clear(this);
        if (value != null) {
            setVisibility(VISIBLE);
            if (!value.isOSSPicture() && !TextUtils.isEmpty(value.getHttpPath()) && value.getHttpPath().startsWith("http")) { //http图片通过glide下载
                Glide.with(getContext().getApplicationContext()).load(value.getHttpPath()).apply(new RequestOptions().centerCrop()).into(this);
            } else { // 其他图片通过ImageLoader加载
                loadImage();
            }
        } else {
            // This branch leaves visibility unchanged, unlike the two loading paths.
            setImageResource(R.drawable.form_image_pictures_failed);
        }
    }


    /**
     * Called only after refreshView has checked value for null; a null or empty storage is passed
     * on as an empty string, with the failure drawable given as the fallback image.
     */
    private void loadImage() {
        setVisibility(VISIBLE);
        String stringExtra = TextUtils.isEmpty(value.getStorage()) ? "" : value.getStorage();
        ImageLoader.INSTANCE.setImageIntoView(value.toPhotoValue(), this, null, getContext().getDrawable(R.drawable.form_image_pictures_failed), stringExtra);
    }

    private void showBigPicture(View srcV, ImageUri uri) {
        // The pop window is created once per view and reused for later clicks, and each click
        // points it at the current picture.
        if (formImageViewPopWindow == null) {
            formImageViewPopWindow = new FormImageViewPopWindow(getContext());
        }
        formImageViewPopWindow.initRemotePicture(uri);
        formImageViewPopWindow.showAtLocation(srcV, 0, 0, 0);
    }


    /**
     * Only stores the value; the scale type is derived from this field inside init.
     */
    public void setDisplaymode(String displaymode) {
        this.displaymode = displaymode;
    }

    /**
     * Takes effect on the next click, since the click handler reads this field each time.
     */
    public void setEnlargeable(String enlargeable) {
        this.enlargeable = enlargeable;
    }

    public void setMasktype(String masktype) {
        this.masktype = masktype;
    }

    public void setThumbenable(String thumbenable) {
        this.thumbenable = thumbenable;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadonly(boolean isReadOnly) {

    }


    /**
     * Collects settings as raw strings; width and height stay strings until build parses them.
     */
    public static class ImageViewBuilder {
        String thumbenable; // 是否显示缩略图
        String enlargeable; // 缩略图是否可以放大
        String masktype; // 蒙版形状,取值：none, round, circle
        String displaymode; // 显示方式
        String width;
        String height;
        ImageViewOnClickedListener onClickedListener;
        private Context context;

        public ImageViewBuilder(Context context) {
            this.context = context;
        }

        public String getWidth() {
            return width;
        }

        public ImageViewBuilder setWidth(String width) {
            this.width = width;
            return this;
        }

        public String getHeight() {
            return height;
        }

        public ImageViewBuilder setHeight(String height) {
            this.height = height;
            return this;
        }

        public String getThumbenable() {
            return thumbenable;
        }

        public ImageViewBuilder setThumbenable(String thumbenable) {
            this.thumbenable = thumbenable;
            return this;
        }

        public String getEnlargeable() {
            return enlargeable;
        }

        public ImageViewBuilder setEnlargeable(String enlargeable) {
            this.enlargeable = enlargeable;
            return this;
        }

        public String getMasktype() {
            return masktype;
        }

        public ImageViewBuilder setMasktype(String masktype) {
            this.masktype = masktype;
            return this;
        }

        public String getDisplaymode() {
            return displaymode;
        }

        public ImageViewBuilder setDisplaymode(String displaymode) {
            this.displaymode = displaymode;
            return this;
        }


        public ImageViewBuilder setOnClickedListener(ImageViewOnClickedListener imageViewOnClickedListener) {
            this.onClickedListener = imageViewOnClickedListener;
            return this;
        }


        public FormImageNormalView create() {
            return new FormImageNormalView(context, this);
        }

        /**
         * Reconfigures an existing view instead of creating one: build overwrites every setting,
         * then init reinstalls the click handler and restyles the view; a null view is returned as
         * null.
         */
        public FormImageNormalView viewReuse(FormImageNormalView view) {
            if (view != null) {
                view.build(this);
                view.init(context);
            }
            return view;
        }

    }

    /**
     * Notified on every click, after any enlarged preview has been opened.
     */
    public interface ImageViewOnClickedListener {
        void onClick();
    }

}
