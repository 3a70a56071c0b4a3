/*
 * A form field for AI photos that holds four interchangeable photo widgets (a normal grid, a table
 * grid, a normal single image and a table single image) and decides which one is active from
 * isTablePhoto and isSinglePhoto. Most configuration setters push each value to every child that
 * exists, while getData, refresh, setCallBack and setViewObservable go only to the widget the two
 * flags select at call time. Photo events from all four children pass through one wrapper listener
 * that forwards them to onPhotoListeners, and long presses on the single images toggle the delete
 * buttons. Because visibility is only switched inside setMaxCount and routing reads the flags on
 * every call, setTablePhoto must run before setMaxCount, setCallBack, setViewObservable, getData
 * and refresh for them to use the table widgets.
 */
package com.ixrenix.quarora.aiphoto.groupview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.util.WaterMarkHandler;
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout;
import com.ixrenix.apaas.widget.view.layout.NotRebuildViewProtocol;
import com.ixrenix.apaas.widget.view.photo.OnPhotoListener;
import com.ixrenix.apaas.widget.view.photo.PhotoDisplayMode;
import com.ixrenix.apaas.widget.view.photo.PhotoQuality;
import com.ixrenix.apaas.widget.view.photo.PhotoSource;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkPosition;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle;
import com.ixrenix.quarora.aiphoto.AIPhotoViewCallBack;
import com.ixrenix.quarora.aiphoto.view.AIPhotoGridView;
import com.ixrenix.quarora.aiphoto.view.AIPhotoImageView;
import com.ixrenix.quarora.bean.AIPhotoValue;
import com.ixrenix.quarora.bean.AIPhotoViewModelData;
import com.ixrenix.quarora.form.model.AIPhotoBean;
import com.ixrenix.quarora.interfaces.AIPhotoUploadListener;
import com.ixrenix.quarora.interfaces.OnAILongClickPhotoListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AIPhotoView extends FormBaseConstraintLayout implements FormViewBehavior<List<AIPhotoValue>>, View.OnClickListener, NotRebuildViewProtocol {

    /**
     * Kept so it can be returned by getTitle; setTitle also hands it to every child as the parent
     * title.
     */
    String title;
    /**
     * Gates onClick: only while true does a delete-button tap clear the single image. Long-press
     * callbacks update it, and it starts true.
     */
    private boolean isDelPhoto = true;
    /**
     * Default limit that init pushes to both grids through setMaxCount.
     */
    int maxCount = 999;
    private String storage;
    /**
     * Selects the single-image widget instead of the grid in every routing branch; false by
     * default.
     */
    private boolean isSinglePhoto = false;
    /**
     * Selects the table variants of the widgets; changed through setTablePhoto.
     */
    private boolean isTablePhoto = false;
    boolean consecutive = false;
    /**
     * The require and readonly defaults are pushed to the view and children by init through
     * setRequire and setReadonly.
     */
    boolean require = false;
    boolean readonly = false;
    boolean crop = false;
    /**
     * Default source that init passes to all four children through setSource.
     */
    PhotoSource source = PhotoSource.Camera;
    /**
     * Filled by refresh and keyed by fileName, so a later photo with the same name replaces an
     * earlier one; refresh only adds entries, so entries from earlier refreshes stay.
     */
    Map<String, AIPhotoValue> originalValue = new HashMap<>();
    /**
     * Each event reaching the wrapper goes to every listener here in list order; changing the list
     * during dispatch would make the ArrayList iterator throw ConcurrentModificationException.
     */
    List<OnPhotoListener> onPhotoListeners = new ArrayList<>();
    /**
     * These three defaults are only recorded; init does not push them, so children keep their own
     * settings until the matching setter runs.
     */
    PhotoQuality quality = PhotoQuality.Compress_No;
    PhotoWaterMarkStyle waterMarkStyle = PhotoWaterMarkStyle.CLEAR;
    PhotoWaterMarkPosition waterMarkPosition = PhotoWaterMarkPosition.BOTTOM;
    private String watermarkcomposite;
    private String uiMode = "";


    /**
     * One instance is registered on all four children, so outside listeners get events no matter
     * which widget is showing.
     */
    OnPhotoListener onWrapperPhotoListener = new OnPhotoListener() {
        @Override
        public void onCamera(ImageUri imageUri) {
            for (OnPhotoListener listener : onPhotoListeners) {
                listener.onCamera(imageUri);
            }
        }

        @Override
        public void onDelete(ImageUri imageUri, int index) {
            for (OnPhotoListener listener : onPhotoListeners) {
                listener.onDelete(imageUri, index);
            }
        }

        @Override
        public void onAlbum(List<ImageUri> uris) {
            for (OnPhotoListener listener : onPhotoListeners) {
                listener.onAlbum(uris);
            }
        }
    };

    /**
     * Delete button for the normal single image; onClick and the long-press listener control its
     * visibility.
     */
    ImageView imageDel;
    AIPhotoGridView grid_content;

    private ImageView ivSheetPhotoLogo;
    AIPhotoImageView img_singlecontent;
    View layout_singlecontent;
    /**
     * Delete button for the table single image, handled the same way as imageDel.
     */
    ImageView imageDel_table;
    AIPhotoGridView grid_content_table;
    AIPhotoImageView img_singlecontent_table;
    View layout_singlecontent_table;

    /**
     * Registered only on the two single-image children. onDelete can only show a delete button and
     * reFreshFlag can only hide one, and both record the flag in isDelPhoto.
     */
    OnAILongClickPhotoListener onLongClickPhotoListener = new OnAILongClickPhotoListener() {
        @Override
        public void onDelete(AIPhotoValue photoValue, boolean flag) {
            // A false flag leaves the button as it is but still blocks the next delete tap in
            // onClick.
            isDelPhoto = flag;
            if (isDelPhoto) {
                if (isTablePhoto) {
                    imageDel_table.setVisibility(VISIBLE);
                } else {
                    imageDel.setVisibility(VISIBLE);
                }
            }
        }

        @Override
        public void reFreshFlag(boolean flag) {
            // A true flag leaves the button as it is and re-enables delete taps.
            isDelPhoto = flag;
            if (!isDelPhoto) {
                if (isTablePhoto) {
                    imageDel_table.setVisibility(GONE);
                } else {
                    imageDel.setVisibility(GONE);
                }
            }
        }
    };

    /**
     * init finds every child by id and its setters call several of them without null checks, so
     * the inflated content must contain all of these ids.
     */
    public AIPhotoView(Context context, String formName, ViewBean viewBean, AIPhotoUploadListener aiPhotoUploadListener, boolean readMode) {
        super(context, formName, 1, viewBean, readMode);
        init(context, aiPhotoUploadListener);
    }

    /**
     * Convenience form: an empty ViewBean and an editable (non-read) field.
     */
    public AIPhotoView(Context context, String formName, AIPhotoUploadListener aiPhotoUploadListener) {
        this(context, formName, new ViewBean(new JsonObject()), aiPhotoUploadListener, false);
    }

    @Override
    protected View initContentView(Context context) {
        // A null mode or a NORMAL mode chooses the regular layout; any other display mode chooses
        // the sheet layout.
        boolean isSheet = getMode() != null && PhotoDisplayMode.from(getMode()) != PhotoDisplayMode.NORMAL;
        return LayoutInflater.from(context).inflate(isSheet ? R.layout.ai_layout_photo_sheet_view_ai : R.layout.ai_layout_aiphoto_view, null);
    }

    private void init(Context context, AIPhotoUploadListener aiPhotoUploadListener) {
        ivSheetPhotoLogo = findViewById(R.id.img_sheet_photo_logo);
        grid_content = findViewById(R.id.formview_photo_content);
        layout_singlecontent_table = findViewById(R.id.formview_photo_singlecontentlayout_table);
        layout_singlecontent = findViewById(R.id.formview_photo_singlecontentlayout);
        img_singlecontent = findViewById(R.id.formview_photo_singlecontent);
        img_singlecontent_table = findViewById(R.id.formview_photo_singlecontent_table);

        imageDel = findViewById(R.id.aiphoto_del);
        imageDel_table = findViewById(R.id.aiphoto_del_table);


        grid_content_table = findViewById(R.id.formview_photo_multicontent_table);

        // Grid sizing runs before the setters, so both grids already have their column rules when
        // visibility is first applied.
        configGridSize(context);


        // Both delete buttons share onClick, which tells them apart by identity.
        imageDel.setOnClickListener(this);
        imageDel_table.setOnClickListener(this);
        // These calls push the field defaults; setMaxCount also sets visibility, so with both
        // flags false the normal grid shows and the single-image layout is hidden.
        setRequire(require);
        setReadonly(readonly);
        setMaxCount(maxCount);
        setSource(source);


        //监听上传成功与否
        grid_content.setAiPhotoUploadListener(aiPhotoUploadListener);
        // Upload results and photo events are wired to all four children, not only the visible
        // one, so switching modes later needs no rewiring.
        grid_content.setOnPhotoListener(onWrapperPhotoListener);

        grid_content_table.setOnPhotoListener(onWrapperPhotoListener);
        grid_content_table.setAiPhotoUploadListener(aiPhotoUploadListener);

        img_singlecontent.setOnPhotoListener(onWrapperPhotoListener);
        img_singlecontent.setAiPhotoUploadListener(aiPhotoUploadListener);

        img_singlecontent_table.setOnPhotoListener(onWrapperPhotoListener);
        img_singlecontent_table.setAiPhotoUploadListener(aiPhotoUploadListener);

        img_singlecontent.setOnLongClickPhotoListener(onLongClickPhotoListener);
        img_singlecontent_table.setOnLongClickPhotoListener(onLongClickPhotoListener);
        fullContentView();
        cancelBgPadding();
        cancelBg();
    }

    /**
     * 修改缩略图大小
     */
    private void configGridSize(Context context) {
        // Sizes are in dp and converted with the screen density, truncating toward zero: at
        // density 2.75 the table column is 42*2.75=115.5, giving 115 px, and the normal column is
        // 198 px.
        float density = context.getResources().getDisplayMetrics().density;
        if (grid_content_table != null) {
            // AUTO_FIT lets the grid fit as many fixed-width columns as the row width allows.
            grid_content_table.setNumColumns(GridView.AUTO_FIT);
            grid_content_table.setColumnWidth((int) (42 * density));
            grid_content_table.setHorizontalSpacing((int) (4 * density));
            grid_content_table.setVerticalSpacing((int) (4 * density));
        }
        if (grid_content != null) {
            grid_content.setNumColumns(GridView.AUTO_FIT);
            grid_content.setColumnWidth((int) (72 * density));
            grid_content.setHorizontalSpacing((int) (8 * density));
            grid_content.setVerticalSpacing((int) (8 * density));
        }
    }

    @Override
    public void onClick(View v) {
        // With deletion blocked, the tap only hides the buttons and the image stays.
        if (isDelPhoto) {
            if (v == imageDel) {
                // Passing null empties the single image, which getData then reports as no photo.
                img_singlecontent.updateView(null);
            } else if (v == imageDel_table) {
                img_singlecontent_table.updateView(null);
            }
        }
        // Both buttons are hidden after any tap, whichever one was pressed.
        imageDel.setVisibility(GONE);
        imageDel_table.setVisibility(GONE);
    }

    @Override
    public FormViewData<List<AIPhotoValue>> getData() {
        // Always returns a new list read from the active widget only: a single-image mode gives
        // zero or one item (null is skipped), and a grid mode gives all of the grid's items, for
        // example 3 photos in the table grid give a list of 3.
        List<AIPhotoValue> list = new ArrayList<>();
        if (isTablePhoto) {
            if (isSinglePhoto) {
                AIPhotoValue data = img_singlecontent_table.getData().getValue();
                if (data != null) {
                    list.add(data);
                }
            } else {
                list.addAll(grid_content_table.getData().getValue());
            }
        } else {
            if (isSinglePhoto) {
                AIPhotoValue data = img_singlecontent.getData().getValue();
                if (data != null) {
                    list.add(data);
                }
            } else {
                list.addAll(grid_content.getData().getValue());
            }
        }
        return new FormViewData<>(list);
    }


    @Override
    public void refresh(FormViewData data) {
        // A null FormViewData or null value clears the active widget and returns before
        // originalValue is touched.
        if (data == null || data.getValue() == null) {
            if (isTablePhoto) {
                if (isSinglePhoto) {
                    // In read-only table single mode the sheet logo is also cleared, since
                    // resource 0 sets no image.
                    if (readonly) {
                        ivSheetPhotoLogo.setImageResource(0);
                    }
                    img_singlecontent_table.refresh(new FormViewData<>(null));

                } else {
                    grid_content_table.refresh(new FormViewData<>(null));

                }
            } else {
                if (isSinglePhoto) {
                    img_singlecontent.refresh(new FormViewData<>(null));
                } else {
                    grid_content.refresh(new FormViewData<>(null));
                }
            }
            return;
        }
        // The value is cast unchecked to a list of AIPhotoViewModelData; null items are skipped
        // and the rest are converted with toPhotoValue.
        List<AIPhotoViewModelData> values = (List<AIPhotoViewModelData>) data.getValue();
        List<AIPhotoValue> list = new ArrayList<>();
        if (values != null) {
            for (AIPhotoViewModelData item : values) {
                if (item == null) {
                    continue;
                }
                list.add(item.toPhotoValue());
            }
        }

        for (AIPhotoValue item : list) {
            originalValue.put(item.fileName, item);
        }

        if (isTablePhoto) {
            if (isSinglePhoto) {
                // Single-image modes show only the first photo and ignore the rest. An empty list
                // leaves the current image in place, unlike a null value, which clears it.
                if (list.size() > 0) {
                    img_singlecontent_table.refresh(new FormViewData<>(list.get(0)));
                }
            } else {
                // Grid modes always get the full list, including an empty one.
                grid_content_table.refresh(new FormViewData<>(list));
            }
        } else {
            if (isSinglePhoto) {
                if (list.size() > 0) {
                    img_singlecontent.refresh(new FormViewData<>(list.get(0)));
                }
            } else {
                grid_content.refresh(new FormViewData<>(list));
            }
        }
    }


    public String getTitle() {
        return title;
    }

    /**
     * A null title shows as empty text on this view, but the children are still given the raw
     * null.
     */
    public void setTitle(String title) {
        this.title = title;
        setTitleText(title == null ? "" : title);
        if (grid_content != null) {
            grid_content.setParentTitle(title);
        }
        if (grid_content_table != null) {
            grid_content_table.setParentTitle(title);
        }
        if (img_singlecontent != null) {
            img_singlecontent.setParentTitle(title);
        }
        if (img_singlecontent_table != null) {
            img_singlecontent_table.setParentTitle(title);
        }
    }

    /**
     * Like the other fan-out setters below, each child is null-checked and gets the same value.
     */
    public void setRule(String rule) {
        if (grid_content != null) {
            grid_content.setRule(rule);
        }
        if (grid_content_table != null) {
            grid_content_table.setRule(rule);
        }
        if (img_singlecontent != null) {
            img_singlecontent.setRule(rule);
        }
        if (img_singlecontent_table != null) {
            img_singlecontent_table.setRule(rule);
        }
    }

    public void setPriceDetect(String pricedetect) {
        if (grid_content != null) {
            grid_content.setPriceDetect(pricedetect);
        }
        if (grid_content_table != null) {
            grid_content_table.setPriceDetect(pricedetect);
        }
        if (img_singlecontent != null) {
            img_singlecontent.setPriceDetect(pricedetect);
        }
        if (img_singlecontent_table != null) {
            img_singlecontent_table.setPriceDetect(pricedetect);
        }
    }

    /**
     * Only the normal grid receives this value; the table grid and both single images do not.
     */
    public void setAllData(String allData) {
        if (grid_content != null) {
            grid_content.setAllData(allData);
        }
    }

    public void setHtmlOpenType(String htmlOpenType) {
        if (grid_content != null) {
            grid_content.setHtmlOpenType(htmlOpenType);
        }
        if (grid_content_table != null) {
            grid_content_table.setHtmlOpenType(htmlOpenType);
        }
        if (img_singlecontent != null) {
            img_singlecontent.setHtmlOpenType(htmlOpenType);
        }
        if (img_singlecontent_table != null) {
            img_singlecontent_table.setHtmlOpenType(htmlOpenType);
        }
    }

    public void setOfflineDetect(String offlineDetect) {
        if (grid_content != null) {
            grid_content.setOfflineDetect(offlineDetect);
        }
        if (grid_content_table != null) {
            grid_content_table.setOfflineDetect(offlineDetect);
        }
        if (img_singlecontent != null) {
            img_singlecontent.setOfflineDetect(offlineDetect);
        }
        if (img_singlecontent_table != null) {
            img_singlecontent_table.setOfflineDetect(offlineDetect);
        }
    }

    /**
     * Only the two grids receive the control bean.
     */
    public void setControlBean(AIPhotoBean aiPhotoBean) {
        if (grid_content != null) {
            grid_content.setControlBean(aiPhotoBean);
        }
        if (grid_content_table != null) {
            grid_content_table.setControlBean(aiPhotoBean);
        }
    }

    public void setTitleVisible(boolean visible) {
        getTitleView().setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Stores the flag that setErrorTip checks, then updates the view's required marker.
     */
    public void setRequire(boolean require) {
        this.require = require;
        setViewRequire(require);
    }


    /**
     * Only the table grid is told directly; visible widgets do not change until the next
     * setMaxCount call.
     */
    public void setTablePhoto(boolean tablePhoto) {
        this.isTablePhoto = tablePhoto;
        if (grid_content_table != null) {
            grid_content_table.setTablePhoto(isTablePhoto);
        }
    }

    public void setAicompress(String aicompress) {
        if (grid_content != null) {
            grid_content.setAicompress(aicompress);
        }
        if (grid_content_table != null) {
            grid_content_table.setAicompress(aicompress);
        }
        if (img_singlecontent != null) {
            img_singlecontent.setAicompress(aicompress);
        }
        if (img_singlecontent_table != null) {

            img_singlecontent_table.setAicompress(aicompress);
        }
    }

    /**
     * The limit goes to both grids only, then the visible widget is chosen: in the non-table
     * branch the table widgets' visibility is left untouched.
     */
    public void setMaxCount(int maxCount) {
        grid_content.setMaxPhotoCount(maxCount);
        grid_content_table.setMaxPhotoCount(maxCount);
        this.maxCount = maxCount;

        if (isTablePhoto) {
            if (isSinglePhoto) {
                layout_singlecontent_table.setVisibility(VISIBLE);
                grid_content_table.setVisibility(GONE);

                grid_content.setVisibility(GONE);
                layout_singlecontent.setVisibility(GONE);
            } else {
                grid_content_table.setVisibility(VISIBLE);
                layout_singlecontent_table.setVisibility(GONE);

                grid_content.setVisibility(GONE);
                layout_singlecontent.setVisibility(GONE);
            }
        } else {
            if (isSinglePhoto) {
                grid_content.setVisibility(GONE);
                layout_singlecontent.setVisibility(VISIBLE);
            } else {
                grid_content.setVisibility(VISIBLE);
                layout_singlecontent.setVisibility(GONE);
            }
        }
    }

    /**
     * 设置压缩质量
     *
     * @param quality 压缩质量
     */
    public void setCompressQuality(PhotoQuality quality) {
        // Unlike the null-checked setters, these call all four children directly, so they rely on
        // init having found every child.
        this.quality = quality;
        grid_content.setQuality(quality);
        img_singlecontent.setQuality(quality);
        grid_content_table.setQuality(quality);
        img_singlecontent_table.setQuality(quality);
    }

    /**
     * 设置水印样式
     *
     * @param waterMarkStyle 水印样式
     */
    public void setWaterMarkStyle(PhotoWaterMarkStyle waterMarkStyle) {
        this.waterMarkStyle = waterMarkStyle;
        // The style must be non-null because its value is read for each child.
        grid_content.setWaterMarkStyle(waterMarkStyle.value);
        img_singlecontent.setWaterMarkStyle(waterMarkStyle.value);
        grid_content_table.setWaterMarkStyle(waterMarkStyle.value);
        img_singlecontent_table.setWaterMarkStyle(waterMarkStyle.value);
    }

    /**
     * Stored and sent to all four children; grids and single images take it through separately
     * named setters.
     */
    public void setWaterMarkComposite(String waterMarkComposite) {
        this.watermarkcomposite = waterMarkComposite;
        grid_content.setWatermarkcomposite(waterMarkComposite);
        img_singlecontent.setWatermarkComposite(waterMarkComposite);
        grid_content_table.setWatermarkcomposite(waterMarkComposite);
        img_singlecontent_table.setWatermarkComposite(waterMarkComposite);

    }

    /**
     * 设置水印位置
     *
     * @param waterMarkPosition 水印位置
     */
    public void setWaterMarkPosition(PhotoWaterMarkPosition waterMarkPosition) {
        this.waterMarkPosition = waterMarkPosition;
        // The position must be non-null for the same reason as the style.
        grid_content.setWatermarkposition(waterMarkPosition.value);
        img_singlecontent.setWatermarkPosition(waterMarkPosition.value);
        grid_content_table.setWatermarkposition(waterMarkPosition.value);
        img_singlecontent_table.setWatermarkPosition(waterMarkPosition.value);
    }

    /**
     * 设置水印处理器
     */
    public void setWaterMarkHandler(WaterMarkHandler waterMarkHandler) {
        // The same handler instance is shared by all four children.
        grid_content.setWaterMarkHandler(waterMarkHandler);
        grid_content_table.setWaterMarkHandler(waterMarkHandler);
        img_singlecontent.setWaterMarkHandler(waterMarkHandler);
        img_singlecontent_table.setWaterMarkHandler(waterMarkHandler);

    }

    @Override
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
        img_singlecontent.setReadonly(readonly);
        grid_content_table.setReadonly(readonly);

        grid_content.setReadonly(readonly);
        img_singlecontent_table.setReadonly(readonly);
    }

    /**
     * Sends the source to all four children; the source field itself is not changed here.
     */
    public void setSource(PhotoSource source) {

        img_singlecontent.setSource(source);
        grid_content.setSource(source);
        img_singlecontent_table.setSource(source);
        grid_content_table.setSource(source);
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }


    /**
     * Only the widget active at call time gets the callback, so a widget that becomes active after
     * the flags change has none.
     */
    public void setCallBack(AIPhotoViewCallBack callBack) {
        if (isTablePhoto) {
            if (isSinglePhoto) {
                img_singlecontent_table.setCallBack(callBack);

            } else {
                grid_content_table.setCallBack(callBack);

            }
        } else {
            if (isSinglePhoto) {
                img_singlecontent.setCallBack(callBack);

            } else {
                grid_content.setCallBack(callBack);

            }
        }
    }

    /**
     * Routed like setCallBack, so it has the same dependence on the current flags.
     */
    public void setViewObservable(ViewObservable viewObservable) {
        if (isTablePhoto) {
            if (isSinglePhoto) {
                img_singlecontent_table.setViewObservable(viewObservable);

            } else {

                grid_content_table.setViewObservable(viewObservable);
            }
        } else {
            if (isSinglePhoto) {
                img_singlecontent.setViewObservable(viewObservable);

            } else {

                grid_content.setViewObservable(viewObservable);
            }
        }

    }

    @Override
    public void setRequired(boolean required) {
        this.require = required;
        setRequire(required);
    }

    public void setErrorTip(boolean visible) {
        // The outer check uses require at call time: if it is false, nothing changes, even an
        // error already shown.
        if (require && getErrorTextView() != null) {
            String title = getTitleText();
            // Runs later on the view's thread and reads require again. The title is captured now,
            // so a title changed in between does not appear.
            getErrorTextView().post(() -> {
                boolean show = require && visible;
                // With require true and visible true the tip shows the title plus the
                // required-field text. Otherwise it becomes INVISIBLE with empty text, keeping its
                // layout space.
                getErrorTextView().setVisibility(show ? VISIBLE : INVISIBLE);
                getErrorTextView().setText(show ? (title + " 是必填项") : "");
            });
        }
    }

    public void setUiMode(String uiMode) {
        // The mode is stored before the change is reported with this view as the target.
        this.uiMode = uiMode;
        this.onViewModeChanged(uiMode, this);
    }

    @Override
    public View getView() {
        return this;
    }

}
