/*
 * Read-only form row that shows a title and a text; tapping the text hands the image list to the
 * photo service, or shows a translated toast when the list is null or empty. The list can be
 * replaced later through setImageUris, and the click handler reads whichever list is current at
 * tap time. refresh and setReadonly do nothing, so the row's content comes only from the builder.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.smartsfa.R;

import java.util.List;

/**
 * 输入/弹出框：影像浏览
 */
public class ImageBrowseView extends LinearLayout implements FormViewBehavior {
    private String title;
    private String content;
    private List<ImageUri> imageUris;
    private TextView tpmTitle;
    private TextView tpmContent;
    private ViewObservable viewObservable;
    /**
     * All values are copied from the builder before init, which inflates the layout and writes the
     * title and content into it.
     */
    public ImageBrowseView(Context context, Builder builder) {
        super(context);
        this.title = builder.title;
        this.content = builder.content;
        this.imageUris = builder.imageUris;
        init();
    }

    private void init() {
        LayoutInflater from = LayoutInflater.from(getContext());
        // With attachToRoot true, inflate returns this view itself, so lookups on view and on this
        // search the same hierarchy.
        View view = from.inflate(R.layout.layout_image_browse, this, true);
        tpmTitle = view.findViewById(R.id.tpm_title);
        tpmContent = view.findViewById(R.id.tpm_content);
        tpmTitle.setText(title);
        tpmContent.setText(content);
        tpmContent.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // A null list and an empty list both lead to the toast, so the photo service is
                // only called with at least one image.
                if(imageUris!=null && imageUris.size()>0){
                    QuaroraPhotoService.show(getContext(),imageUris,true,0,null);
                }else{
                    Toast.makeText(getContext(), MultiLanguageKt.translate(getResources().getString(R.string.imagebrowse_no_image)),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }

    /**
     * Takes effect on the next tap without re-rendering, because the click handler reads the field
     * each time.
     */
    public void setImageUris(List<ImageUri> imageUris) {
        this.imageUris = imageUris;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void refresh(FormViewData viewData) {

    }

    @Override
    public void setReadonly(boolean readOnly) {

    }

    /**
     * title and content are public fields, so they can be set directly as well as through the
     * chained setters.
     */
    public static class Builder {
        private Context context;
        public String title;
        public String content;
        private List<ImageUri> imageUris;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        public Builder setContent(String content){
            this.content = content;
            return this;
        }

        public Builder setImageUris(List<ImageUri> uris){
            this.imageUris = uris;
            return this;
        }

        public ImageBrowseView create() {
            return new ImageBrowseView(context, this);
        }
    }

}
