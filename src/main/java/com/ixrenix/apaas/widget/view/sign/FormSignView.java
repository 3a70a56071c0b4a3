/*
 * Form field that shows one signature image and lets the user capture it or view it. The view is
 * set up either from XML attributes or through Builder, whose create makes a new view and whose
 * viewReuse reapplies settings to an existing one. Tapping the image does one of two things. In
 * read-only mode it opens the current value in a viewer. Otherwise it starts the signing service,
 * and OnSign passes the result through HandlePhotoService, stores it as the current value and
 * reports it to the callback. refresh loads a value supplied by the form without notifying the
 * callback, and getData hands the current value back.
 */
package com.ixrenix.apaas.widget.view.sign;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.PathConstant;
import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.display.OnPhotoEditListener;
import com.ixrenix.apaas.photolib.util.WaterMarkHandler;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.bean.PhotoViewModelData;
import com.ixrenix.apaas.widget.service.HandlePhotoService;
import com.ixrenix.apaas.widget.service.OnSignListener;
import com.ixrenix.apaas.widget.service.QuaroraSignService;
import com.ixrenix.apaas.widget.view.FormBaseLabelView;
import com.ixrenix.apaas.widget.view.photo.PhotoQuality;
import com.ixrenix.apaas.widget.view.photo.PhotoValue;

import java.util.HashMap;
import java.util.Map;

import com.ixrenix.apaas.lbs.location.LocationValue;

public class FormSignView extends RelativeLayout implements FormViewBehavior<PhotoValue> {

    private Context context;
    private FormBaseLabelView view_label;
    private TextView tv_errormsg;
    private String title;
    private boolean readonly;
    private boolean require;
    private ImageView imageView;
    private View errorLineView;
    private View signLayout;
    /**
     * Passed to HandlePhotoService for every signature; no code here reassigns it, so signatures
     * are processed with Compress_No.
     */
    private PhotoQuality quality = PhotoQuality.Compress_No;
    private PhotoValue value;
    private SignViewCallBack callBack;
    private WaterMarkHandler waterMarkHandler;
    /**
     * Holds each value passed in through refresh, keyed by its image file name; a later value with
     * the same file name replaces the earlier entry.
     */
    private Map<String, PhotoValue> originalValue = new HashMap<>();

    public FormSignView(Context context,AttributeSet attrs){
        super(context,attrs);
        // Attributes are read from the FormAddressView styleable; a missing readonly or require
        // attribute defaults to false, and a missing title leaves title null.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FormAddressView);
        title = typedArray.getString(R.styleable.FormAddressView_AddressTitle);
        readonly = typedArray.getBoolean(R.styleable.FormAddressView_AddressReadonly,false);
        require = typedArray.getBoolean(R.styleable.FormAddressView_AddressRequire,false);
        typedArray.recycle();
        this.context = context;
        initView(false);
    }

    /**
     * Used only by Builder.create; settings are copied from the builder before initView so the
     * label is built with them.
     */
    private FormSignView(Context context, Builder builder) {
        super(context);
        build(builder);
        initView(false);
    }

    private void build(Builder builder) {
        context = builder.context;
        title = builder.title;
        readonly = builder.readonly;
        require = builder.require;
    }

    public static class Builder {
        private Context context;
        public String title;
        public boolean readonly;
        public boolean require;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setRequire(boolean require) {
            this.require = require;
            return this;
        }

        public Builder setReadonly(boolean readonly) {
            this.readonly = readonly;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        public FormSignView create(){
            return new FormSignView(context,this);
        }
        /**
         * Reapplies this builder's settings to an existing view and calls initView(true), which
         * skips inflation so the layout is not added a second time; a null view is returned as
         * null without any work.
         */
        public FormSignView viewReuse(FormSignView formSignView){
            if(formSignView!=null) {
                formSignView.build(this);
                formSignView.initView(true);
            }
            return formSignView;
        }
    }

    interface OnAddressListener{
        void onResult(LocationValue locationValue);
    }

    public static OnAddressListener callback;

    /**
     * With refreshOnly false it inflates layout_sign, caches its child views and adds the layout.
     * With true it reuses the cached children, which must already exist from an earlier call, and
     * only reapplies title, require flag, hidden error line and click listener.
     */
    private void initView(boolean refreshOnly){
        if(!refreshOnly) {
            signLayout = LayoutInflater.from(context).inflate(R.layout.layout_sign, null);
            signLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view_label = signLayout.findViewById(R.id.formview_sign_label);
            imageView = signLayout.findViewById(R.id.image_sign);
            tv_errormsg = signLayout.findViewById(R.id.formview_textinput_errormsg);
            errorLineView = signLayout.findViewById(R.id.error_line);
            addView(signLayout);
        }
        view_label.setRequire(require);
        view_label.setTitle(title);
        errorLineView.setVisibility(INVISIBLE);
        setBackgroundColor(Color.TRANSPARENT);
        // The listener reads readonly and value at tap time, not when it is set, so later
        // setReadonly or refresh calls take effect without another initView.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(readonly) {
                    if(value!=null) {
                        QuaroraPhotoService.show(getContext(), value.getImageUri(), readonly, new OnPhotoEditListener() {
                            @Override
                            public void onDelete(ImageUri photo, int position) {

                            }
                        });
                    }
                } else{
                    // Empty name and directory mark a new signature; otherwise the current file
                    // name and the shared image directory are handed to the signing service.
                    if(value == null){
                        QuaroraSignService.sign(context, "","", new OnSign());
                    } else {
                        QuaroraSignService.sign(context, value.getImageUri().fileName,PathConstant.IMAGEPATH, new OnSign());
                    }
                }
            }
        });
    }

    @Override
    public FormViewData<PhotoValue> getData() {
        return new FormViewData<>(value);
    }

    @Override
    public void refresh(FormViewData data) {
        // Only non-null data whose value is a PhotoViewModelData is accepted; any other value type
        // throws ClassCastException. If toPhotoValue returns null, value becomes null and the
        // placeholder is shown.
        if(data!=null && data.getValue() !=null ) {
            PhotoViewModelData viewModel = (PhotoViewModelData) data.getValue();
            if(viewModel!=null) {
                PhotoValue photo = viewModel.toPhotoValue();
                value = photo;
                if(photo!=null) {
                    originalValue.put(value.getImageUri().fileName, value);
                }
                // false keeps the callback silent, because this value came from the form rather
                // than from the user.
                refreshView(false);
            }
        }
    }

    /**
     * Shows the image when value has a non-empty file name, and shows the add-picture placeholder
     * otherwise. Only OnSign passes isEdit true, and then a non-null value is wrapped in
     * PhotoViewModelData and sent to the callback if one is set.
     */
    void refreshView(final boolean isEdit){
        if(value!=null && value.getImageUri()!=null &&!TextUtils.isEmpty(value.getImageUri().fileName)) {
            loadImage(value, imageView);
        } else {
            imageView.setImageResource(R.drawable.icon_addpic_unfocused);
        }
        if(isEdit&&callBack!=null && value!=null){
            PhotoViewModelData viewModelData = new PhotoViewModelData(value);
            callBack.onPhotoValueChange(viewModelData);
        }
    }

    private void loadImage(PhotoValue imageUri, ImageView imageView) {
        // Memory and disk caching are off, so an image rewritten under the same path is read again
        // instead of served from cache; the failed-image drawable shows if loading fails.
        RequestOptions options = new RequestOptions().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        ImageLoader.INSTANCE.setImageIntoView(imageUri.getImageUri(), imageView, options, getContext().getDrawable(R.drawable.form_image_pictures_failed));
    }

    @Override
    public void refreshViewAfterValidate(boolean success, String errorMsg) {
        // On failure the message and the error line become visible; on success both become GONE,
        // whereas initView leaves the line INVISIBLE, which keeps its space.
        tv_errormsg.setVisibility(success ? GONE : VISIBLE);
        tv_errormsg.setText(errorMsg);
        errorLineView.setVisibility(success ? GONE : VISIBLE);
    }

    /**
     * Returns the signature image itself rather than the whole field with its label.
     */
    public View getContentView() {
        return imageView;
    }


    @Override
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }


    @Override
    public View getView() {
        return this;
    }

    /**
     * Passed to HandlePhotoService for each signature with a file name; it stays null if never
     * set.
     */
    public void setWaterMarkHandler(WaterMarkHandler waterMarkHandler) {
        this.waterMarkHandler = waterMarkHandler;
    }


    /**
     * A result with a file name goes through HandlePhotoService with the watermark handler and
     * quality, and the value changes only when onSuccess fires. A null or nameless result is
     * stored directly, so the callback still gets a value while refreshView shows the placeholder.
     */
    class OnSign implements OnSignListener{
        @Override
        public void onSign(ImageUri imageUri) {
            if(imageUri!=null && !TextUtils.isEmpty(imageUri.fileName)) {
                HandlePhotoService.handlePhoto(imageUri, getContext(), waterMarkHandler, "", "", "", quality, false, false, new HandlePhotoService.HandlePhotoInterface() {
                    @Override
                    public void onSuccess(ImageUri imageUri) {
                        value =new PhotoValue(imageUri);
                        refreshView(true);
                    }
                });
            } else {
                value = new PhotoValue(imageUri);
                refreshView(true);
            }
        }
    }

    public void setCallBack(SignViewCallBack callBack) {
        this.callBack = callBack;
    }

}
