/*
 * Runs one photo slot of a form: an image view that, when tapped, takes a photo by camera, by
 * album or through a choice menu, or opens, deletes or re-shoots the photo it already holds. Each
 * new image goes through HandlePhotoService for watermark and quality handling inside the
 * OnCamera, OnCameraConsecutive or OnAlbum callbacks. Those callbacks set the shared value field
 * and then either refresh the view or start an instant upload to OSS storage. refresh pushes form
 * data in without notifying anyone, while user actions refresh with notification to the
 * ViewObservable and the PhotoViewCallBack. Tap handling runs only after an
 * OnPhotoDelBtnClickListener is set, and consecutive shooting needs setConsecutiveViewCode and
 * setConsecutiveHandler to be called first.
 */
package com.ixrenix.apaas.widget.view.photo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.photolib.LoadingViewCallBack;
import com.ixrenix.apaas.photolib.LocationValueCallBack;
import com.ixrenix.apaas.photolib.UpLoadInstantlyListener;
import com.ixrenix.apaas.photolib.WaterMarkStoreListener;
import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.album.OnAlbumListener;
import com.ixrenix.apaas.photolib.camera.OnCameraConsecutiveListener;
import com.ixrenix.apaas.photolib.camera.OnCameraListener;
import com.ixrenix.apaas.photolib.camerax.ConsecutiveHandler;
import com.ixrenix.apaas.photolib.camerax.WaterMarkBean;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.WaterMark;
import com.ixrenix.apaas.photolib.display.OnPhotoEditListener;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.photolib.util.WaterMarkAlbumFreeStoreUtil;
import com.ixrenix.apaas.photolib.util.WaterMarkHandler;
import com.ixrenix.apaas.photolib.util.WaterMarkStoreUtil;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.bean.PhotoViewModelData;
import com.ixrenix.apaas.widget.service.HandlePhotoService;
import com.ixrenix.apaas.widget.service.WaterMarkTransformation;
import com.ixrenix.apaas.widget.view.SafeClickListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements FormViewBehavior over PhotoValue: getData wraps the current value and refresh
 * replaces it. The value field is null while the slot is empty, and that null decides the
 * placeholder layout, which tap branch runs and the empty payload sent to observers.
 */
public class PhotoImageView extends AppCompatImageView implements FormViewBehavior<PhotoValue> {

    private Context context;
    private PhotoSource source = PhotoSource.Camera;
    private PhotoQuality quality = PhotoQuality.Compress_No;
    /**
     * When true, each accepted photo is uploaded as soon as processing ends. When false, the view
     * only refreshes and fires the taken-event callback.
     */
    private boolean upLoadInstantly = false;
    /**
     * Only matters in readonly mode: a tap then fires upLoadInstantlyListener.onClickEvent instead
     * of opening the photo viewer.
     */
    private boolean isOnClickEvent = false;
    private WaterMarkHandler waterMarkHandler;
    private WaterMarkStoreListener waterMarkStoreListener;
    /**
     * The three watermark settings are passed to every handlePhoto call, and refresh copies them
     * onto the ImageUri of incoming values.
     */
    private String waterMarkStyle = PhotoWaterMarkStyle.CLEAR.value;
    private String waterMarkComposite = "blended";
    private String waterMarkPosition = PhotoWaterMarkPosition.BOTTOM.value;
    /**
     * A null here makes refresh fall back to a thumbnail size of "200".
     */
    private String thumbnailSize;
    private boolean waterMarkAlbumFree = false;
    private boolean isTablePhoto = false;
    private PhotoDisplayMode displayMode = PhotoDisplayMode.NORMAL;
    /**
     * Gives the callback classes a direct handle on this view, which they use as the Glide target
     * for the damaged-image drawable.
     */
    private PhotoImageView photoImageView = this;


    /**
     * 移动端相机方向。
     */
    String camerafacing = "0";

    /**
     * Passed unchanged to every camera launch made by this view.
     */
    public void setCamerafacing(String camerafacing) {
        this.camerafacing = camerafacing;
    }

    /**
     * 该字段用来描述存储路径。
     */
    private String stroges = "";

    /**
     * Storage value that loadImage uses for remote images whose ImageUri carries no stroges of its
     * own.
     */
    public void setStroges(String stroges) {
        this.stroges = stroges;
    }

    public PhotoImageView(Context context) {
        super(context);
        init(context);
    }

    public PhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Compact sizing applies when the view sits in a table or the display mode reports a compact
     * size. Either condition is enough.
     */
    private boolean isCompactMode() {
        return isTablePhoto || displayMode.isCompactSize();
    }

    private void init(Context context) {
        this.context = context;

        // Tap flow: an empty editable slot starts a capture, a readonly slot with isOnClickEvent
        // fires the click event, and any other slot that holds a value re-shoots or opens the
        // viewer. A readonly slot that is empty and has isOnClickEvent false matches no branch, so
        // the tap does nothing.
        this.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // 可以在点击时判断是否存在图片，若存在执行查看图片，否则拍照
                if (onPhotoDelBtnClickListener != null) {
                    // Called with true on every handled tap, before any branch is chosen.
                    onPhotoDelBtnClickListener.onHideBtn(true);

                    // Branch order matters. A readonly slot that holds a photo with isOnClickEvent
                    // true fires onClickEvent instead of the viewer. The same slot with
                    // isOnClickEvent false falls through to the viewer, opened in readonly mode.
                    if (value == null && !readonly) {
                        // 拍照
                        if (waterMarkStoreListener != null) {
                            // Lets the owner store the current watermark before the camera or
                            // album opens.
                            waterMarkStoreListener.onStoreWaterMark();
                        }
                        // The random name is used only by the single-shot path. The multi-shot
                        // paths receive only the directory.
                        String filename = UUID.randomUUID().toString() + ".jpg";
                        String filepath = PathConstant.IMAGEPATH;

                        ArrayList<ImageUri> finalResult = new ArrayList<>();


                        if (source == PhotoSource.Camera) {
                            // Takes the per-view consecutive path only when a view code is set and
                            // isConsecutiveOverSize finds this view's entry with listIndex at most
                            // 9. Otherwise the global consecutive flag or single shot decides.
                            if (isConsecutivePhoto && isConsecutiveOverSize()) {
                                // 连拍
                                Log.e("TAG_L", "click  " + consecutiveHandler.getData());


                                // finalResult starts empty here because the slot has no photo yet.
                                // Results come back through the OnCameraConsecutive registered for
                                // viewCode in setConsecutiveViewCode.
                                QuaroraPhotoService.cameraConsecutive(getContext(), filepath, WaterMarkStoreUtil.Companion.buildCameraWaterMarkOption(), finalResult, 1, camerafacing, consecutiveHandler.getData(), consecutiveHandler.getContinueSetting(), viewCode);

                            } else if (WaterMarkStoreUtil.Companion.getConsecutive()) {
                                // The multi-shot camera is used here with a count of 1. Each shot
                                // is watermarked inside OnCameraConsecutive.onPhotoTaken before
                                // onCamera receives the list.
                                QuaroraPhotoService.camera(context, filepath, WaterMarkStoreUtil.Companion.buildCameraWaterMarkOption(), finalResult, 1, new OnCameraConsecutive(), camerafacing);
                            } else {
                                //单拍
                                QuaroraPhotoService.camera(context, filename, filepath, new OnCamera(filename, filepath), camerafacing);
                            }

                        } else if (source == PhotoSource.Album) {
                            // Opens the image picker with a limit of 1. The selection is handled
                            // by OnAlbum.
                            QuaroraPhotoService.album(context, getMLTexts(), null, "image", 1, new OnAlbum());
                        } else {
                            // if source is camera and album
                            showMenu(finalResult);
                        }
                    } else if (readonly && isOnClickEvent) {
                        // 只读视图下，点击执行相关事件
                        if (upLoadInstantlyListener != null) {
                            // 执行事件
                            upLoadInstantlyListener.onClickEvent();
                        }
                    } else if (value != null) {
                        // A slot that already has a photo and belongs to a consecutive group
                        // reopens the consecutive camera with its current image seeded in
                        // finalResult, and passes an extra true flag.
                        if (isConsecutivePhoto && isConsecutiveOverSize()) {
                            String filename = UUID.randomUUID().toString() + ".jpg";
                            String filepath = PathConstant.IMAGEPATH;

                            ArrayList<ImageUri> finalResult = new ArrayList<>();
                            finalResult.add(value.getImageUri());

                            QuaroraPhotoService.cameraConsecutive(getContext(), filepath,
                                    WaterMarkStoreUtil.Companion.buildCameraWaterMarkOption(), finalResult,
                                    1, camerafacing, consecutiveHandler.getData(),
                                    consecutiveHandler.getContinueSetting(), viewCode, true);
                        } else {
                            // 查看大图
                            QuaroraPhotoService.show(getContext(), value.getImageUri(), readonly, new OnPhotoEditListener() {
                                @Override
                                public void onDelete(ImageUri imageUri, int deleteFlag) {
                                    // Deleting from the viewer empties the slot. refreshView(true)
                                    // then restores the placeholder and sends an empty payload to
                                    // observers before the listener hears of the deletion.
                                    value = null;

                                    refreshView(true);

                                    if (listener != null) {
                                        listener.onDelete(imageUri, deleteFlag);
                                    }
                                }
                            });
                        }


                    }
                }
            }
        });
    }

    /**
     * 判断连拍数据中当前视图的序号是否不超过 9
     */
    public boolean isConsecutiveOverSize() {
        // Walks the JSON array from consecutiveHandler.getData() and returns true at the first
        // entry whose identifier equals viewCode and whose listIndex, parsed by
        // SafeParser.safeToInt, is at most 9. Example: [{"identifier":"A","listIndex":"3"}] with
        // viewCode "A" gives true, and listIndex "12" gives false. A null handler, a missing match
        // or an entry without listIndex gives false.
        if (consecutiveHandler != null) {
            try {
                JSONArray jsonArray = new JSONArray(consecutiveHandler.getData());
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject o = (JSONObject) jsonArray.get(i);

                    // identifier is read before listIndex is checked. An entry without identifier
                    // throws, and the catch turns the whole result into false even if a later
                    // entry would match.
                    String identifier = o.get("identifier").toString();
                    if (o.has("listIndex")) {
                        String listIndex = o.get("listIndex").toString();
                        int i1 = SafeParser.safeToInt(listIndex);
                        if (i1 <= 9 && identifier.equals(viewCode)) {
                            Log.e("TAG_L", "listIndex " + listIndex);
                            return true;
                        }
                    }

                }

            } catch (Exception e) {
                // Any parse or cast failure returns false, so the tap takes the global-consecutive
                // or single-shot path instead.
                return false;
            }
        }
        return false;
    }

    /**
     * Builds the eight album-picker labels, translated each time this is called and passed to
     * QuaroraPhotoService.album in this fixed order.
     */
    private String[] getMLTexts() {
        return new String[]{MultiLanguageKt.translate("相册目录"),
                MultiLanguageKt.translate("未能获取读取相册权限"),
                MultiLanguageKt.translate("最多能选择\\(var)张图片"),
                MultiLanguageKt.translate("完成"),
                MultiLanguageKt.translate("完成(\\(var))"),
                MultiLanguageKt.translate("选择照片"),
                MultiLanguageKt.translate("已选择\\(var) / \\(var)"),
                MultiLanguageKt.translate("你最多只能同时选择\\(var)张照片")
        };
    }

    /**
     * Shown when the source is neither Camera nor Album. Item id 0 starts a capture and id 1 opens
     * the album, each choosing its path the same way as a direct tap.
     */
    public void showMenu(ArrayList<ImageUri> finalResult) {
        PopupMenu popupMenu = new PopupMenu(getContext(), this);
        popupMenu.getMenu().add(0, 0, 0, MultiLanguageKt.translate("拍照"));
        popupMenu.getMenu().add(1, 1, 1, MultiLanguageKt.translate("从相册中获取"));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == 0) {
                    String filename = UUID.randomUUID().toString() + ".jpg";
                    String filepath = PathConstant.IMAGEPATH;

                    // Unlike the direct tap path, this branch checks only isConsecutivePhoto, not
                    // isConsecutiveOverSize, before opening the consecutive camera.
                    if (isConsecutivePhoto) {
                        // 连拍

                        QuaroraPhotoService.cameraConsecutive(getContext(), filepath, WaterMarkStoreUtil.Companion.buildCameraWaterMarkOption(), finalResult, 1, camerafacing, consecutiveHandler.getData(), consecutiveHandler.getContinueSetting(), viewCode);

                    } else if (WaterMarkStoreUtil.Companion.getConsecutive()) {
                        QuaroraPhotoService.camera(context, filepath, WaterMarkStoreUtil.Companion.buildCameraWaterMarkOption(), finalResult, 1, new OnCameraConsecutive(), camerafacing);
                    } else {
                        //单拍
                        QuaroraPhotoService.camera(context, filename, filepath, new OnCamera(filename, filepath), camerafacing);
                    }
                } else if (itemId == 1) {
                    // Album
                    QuaroraPhotoService.album(getContext(), getMLTexts(), null, "image", 1, new OnAlbum());
                }
                return false;
            }
        });
        popupMenu.show();
    }

    private OnPhotoListener listener;

    public void setOnPhotoListener(OnPhotoListener listener) {
        this.listener = listener;
    }

    /**
     * Derived from the view code: setConsecutiveViewCode turns it on for any non-empty code and
     * off for an empty or null one.
     */
    private boolean isConsecutivePhoto = false;
    private ConsecutiveHandler consecutiveHandler;
    private String viewCode = "";

    public void setConsecutiveViewCode(String viewCode) {
        isConsecutivePhoto = !TextUtils.isEmpty(viewCode);
        this.viewCode = viewCode;
        // A new OnCameraConsecutive is registered under the code on every call, including an empty
        // code, so consecutive results for this view reach its callbacks.
        QuaroraPhotoService.registerListener(viewCode, new OnCameraConsecutive());
    }

    public void setConsecutiveHandler(ConsecutiveHandler consecutiveHandler) {
        this.consecutiveHandler = consecutiveHandler;
    }

    public void setQuality(PhotoQuality quality) {
        this.quality = quality;
    }

    public void setUpLoadInstantly(boolean upLoadInstantly) {
        this.upLoadInstantly = upLoadInstantly;
    }

    public void setIsOnClickEvent(boolean isOnClickEvent) {
        this.isOnClickEvent = isOnClickEvent;
    }

    public void setThumbnailSize(String thumbnailSize) {
        this.thumbnailSize = thumbnailSize;
    }

    public void setWaterMarkStyle(String waterMarkStyle) {
        this.waterMarkStyle = waterMarkStyle;
    }

    public void setWaterMarkComposite(String waterMarkComposite) {
        this.waterMarkComposite = waterMarkComposite;
    }

    public void setWaterMarkPosition(String waterMarkPosition) {
        this.waterMarkPosition = waterMarkPosition;
    }

    public void setWaterMarkAlbumFree(boolean waterMarkAlbumFree) {
        this.waterMarkAlbumFree = waterMarkAlbumFree;
    }

    public void setTablePhoto(boolean isTablePhoto) {
        this.isTablePhoto = isTablePhoto;
    }

    /**
     * Set photo display mode for compact/large layouts.
     */
    public void setDisplayMode(PhotoDisplayMode mode) {
        this.displayMode = mode;
    }

    /**
     * Publishes this view's album watermark-free flag to the shared store before album processing.
     * The camera paths reset the store to false instead.
     */
    private void setWaterMarkAlbumFree() {
        if (waterMarkAlbumFree) {
            WaterMarkAlbumFreeStoreUtil.Companion.setWaterMarkAlbumFree(new WeakReference<>(true));
        } else {
            WaterMarkAlbumFreeStoreUtil.Companion.setWaterMarkAlbumFree(new WeakReference<>(false));
        }
    }

    /**
     * 照片上传到阿里云服务。
     */
    private void upLoadPhotoToAliYunService(final ImageUri imageUri, final UpLoadInstantlyListener upLoadInstantlyListener) {

        // The upload name is the image's createtime, or the current time in milliseconds when
        // createtime is empty. The path is localPath, or IMAGEPATH + "/" + fileName when localPath
        // is empty. Example: empty createtime and localPath with fileName "a.jpg" uploads
        // IMAGEPATH/a.jpg under a millisecond timestamp.
        final String fileName = TextUtils.isEmpty(imageUri.createtime) ? System.currentTimeMillis() + "" : imageUri.createtime;
        String filePath = TextUtils.isEmpty(imageUri.localPath) ? PathConstant.IMAGEPATH + "/" + imageUri.fileName : imageUri.localPath;

        // onSuccess marks the start of the request here, and onFail marks its end on both the
        // success and the error path below.
        if (null != loadingViewCallBack) {
            loadingViewCallBack.onSuccess();
        }

        // uploadFile runs on a background thread so the caller, a photo callback, returns at once.
        // The view refresh that follows each call here happens before the upload finishes.
        Dispatcher.Companion.thread(() -> {
            try {
                OSSStorageService.Companion.uploadFile("", fileName, filePath);

                // Back on the main thread it reports the value as it stands now, which may differ
                // from the uploaded image if the slot changed meanwhile, then fires the
                // taken-event callback.
                Dispatcher.Companion.main(() -> {
                    final List<PhotoViewModelData> finalResult = new ArrayList<>();
                    if (value != null) {
                        finalResult.add(new PhotoViewModelData(value));
                    }

                    if (callBack != null) {
                        callBack.onPhotoValueChange(finalResult);
                    }

                    if (upLoadInstantlyListener != null) {
                        upLoadInstantlyListener.callBack();
                    }
                    // MARK 请求结束
                    if (null != loadingViewCallBack) {
                        loadingViewCallBack.onFail();
                    }


                    return null;
                });

            } catch (final Exception e) {
                // Any upload exception opens the retry dialog and ends the loading state. value is
                // left as set before the upload.
                requestException(imageUri, upLoadInstantlyListener);

                if (null != loadingViewCallBack) {
                    loadingViewCallBack.onFail();
                }
            }


            return null;
        });
    }

    /**
     * 点击拍照，事件回调
     */
    private void execOnTakenEventAction() {
        // Used only on the non-upload path. With instant upload, the same callBack fires after the
        // upload succeeds.
        if (upLoadInstantlyListener != null) {
            upLoadInstantlyListener.callBack();//点击拍照，事件回调
        }
    }

    /**
     * Requires the view's context to be an Activity, because it is cast to one for the dialog.
     */
    private void requestException(ImageUri imageUri, final UpLoadInstantlyListener upLoadInstantlyListener) {

        TipDialog.Companion.showAskRetry((Activity) context, MultiLanguageKt.translate("图片上传失败"), MultiLanguageKt.translate("照片上传失败，是否继续上传照片？"), buttonType -> {
            if (buttonType == TipDialog.ButtonType.POSITIVE) {
                // Retry reuses the same ImageUri and listener. Each further failure opens this
                // dialog again.
                upLoadPhotoToAliYunService(imageUri, upLoadInstantlyListener);
            } else if (buttonType == TipDialog.ButtonType.NEGATIVE) {
                // Declining drops the photo, refreshes with notification, then sends callBack an
                // empty list, since value is now null.
                value = null;
                refreshViewAndAfterUpLoadPhotoToAliYunService(true);

                final List<PhotoViewModelData> finalResult = new ArrayList<>();
                if (value != null) {
                    finalResult.add(new PhotoViewModelData(value));
                }
                if (callBack != null) {
                    callBack.onPhotoValueChange(finalResult);
                }

            }
            return null;
        });
    }

    private OnPhotoDelBtnClickListener onPhotoDelBtnClickListener = null;

    /**
     * The owner gets onHideBtn(true) on every handled tap and whenever the slot becomes empty.
     */
    interface OnPhotoDelBtnClickListener {
        void onHideBtn(boolean onHide);

        boolean onDoubleClicked();
    }

    public void setOnPhotoDelBtnClickListener(OnPhotoDelBtnClickListener onPhotoDelBtnClickListener) {
        this.onPhotoDelBtnClickListener = onPhotoDelBtnClickListener;
    }

    ///===========================================================================================================
    /**
     *  FormViewBehavior 相关
     ************/

    PhotoValue value;

    /**
     * Receives the list of current photos, one item or none, after user changes and after instant
     * uploads.
     */
    private PhotoViewCallBack callBack;

    public PhotoValue getValue() {
        return value;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public FormViewData<PhotoValue> getData() {
        // Wraps value as is, so an empty slot yields data holding null.
        return new FormViewData<>(value);
    }

    @Override
    public void refresh(FormViewData<PhotoValue> data) {
        // Replaces the shown value with form data. A non-null value first gets this view's
        // watermark position, style and composite and its thumbnail size.
        this.value = data.getValue();
        if (this.value != null) {
            // 补全属性
            ImageUri imageUri = this.value.getImageUri();
            imageUri.waterMark.waterMarkPosition = waterMarkPosition;
            imageUri.waterMark.waterMarkStyle = waterMarkStyle;
            imageUri.waterMark.waterMarkComposite = waterMarkComposite;
            imageUri.thumbnailSize = this.thumbnailSize != null ? this.thumbnailSize : "200";

        }
        // No notification here, so loading form data does not fire onViewDataChange or the
        // callback back to the form.
        refreshView(false);
    }

    /**
     * Redraws the slot from value. With needsNotify true it also sends the current photos to the
     * ViewObservable and the callBack. Observers get a one-item list, or an empty string when the
     * slot is empty.
     */
    void refreshView(boolean needsNotify) {
        Context context = getContext();
        // Stops early for a finishing or destroyed Activity, because Glide rejects loads for a
        // destroyed Activity.
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }

        if (this.value != null) {
            // A readonly slot may have been set INVISIBLE while empty, so it is shown again before
            // loading.
            if (readonly) {
                setVisibility(View.VISIBLE);
            }
            loadImage(this.value, this);

        } else {
            RelativeLayout.LayoutParams params;
            // Both branches use the same square size from PhotoSizeSpec for the display mode. Only
            // the gray background drawable differs.
            if (isCompactMode()) {
                // iPad 列表模式：单个方形照片框
                int size = DisplayUtil.dp2px(PhotoSizeSpec.INSTANCE.itemSizeDp(displayMode));
                params = new RelativeLayout.LayoutParams(size, size);
                setBackground(context.getDrawable(R.drawable.bg_photo_gray_table));
            } else {
                // 普通手机模式：单个方形照片框
                int side = DisplayUtil.dp2px(PhotoSizeSpec.INSTANCE.itemSizeDp(displayMode));
                params = new RelativeLayout.LayoutParams(side, side);
                setBackground(context.getDrawable(R.drawable.bg_photo_gray));
            }
            // An empty readonly slot gets zero width and 30dp height, which keeps a row height
            // while showing nothing.
            if (readonly) {
                // 只读视图下，隐藏占位
                params = new RelativeLayout.LayoutParams(0, DisplayUtil.dp2px(30.0F));
            }

            setLayoutParams(params);

            if (readonly) {
                // 只读视图下，隐藏占位
                setVisibility(View.INVISIBLE);
            } else {
                setVisibility(View.VISIBLE);

                // Clears any earlier bitmap so the gray placeholder background shows through.
                setImageResource(0);
            }

            if (onPhotoDelBtnClickListener != null) {
                onPhotoDelBtnClickListener.onHideBtn(true);
            }
        }


        if (viewObservable != null) {
            // Observers hear of a height change on every refresh, whether or not data notification
            // follows.
            viewObservable.onViewHeightChange();
        }


        // 这里的时机需要注意了，并且需要注意可能侧滑到第一个，结果又刚好执行了这个方法，这时值会为null
        if (!needsNotify || viewObservable == null)
            return;
        // The ViewObservable is also required here: without it the method returns above and
        // callBack is not told either.
        List<PhotoViewModelData> finalResult = new ArrayList<>();
        if (value != null) {
            finalResult.add(new PhotoViewModelData(value));
        }
        // 联动其他事件
        viewObservable.onViewDataChange(finalResult.size() > 0 ? new FormViewData<>(finalResult) : new FormViewData<>(""));

        if (callBack != null) {
            // 向外暴露刷新方法，刷新值
            callBack.onPhotoValueChange(finalResult);
        }
    }

    /**
     * Same redraw as refreshView, used before or around instant upload. It sets no placeholder
     * background and never calls callBack, because the upload path reports to callBack itself once
     * the upload ends.
     */
    void refreshViewAndAfterUpLoadPhotoToAliYunService(boolean needsNotify) {
        Context context = getContext();
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }

        if (this.value != null) {
            if (readonly) {
                setVisibility(View.VISIBLE);
            }
            loadImage(this.value, this);

        } else {
            RelativeLayout.LayoutParams params;
            if (isCompactMode()) {
                // iPad 列表模式：单个方形照片框
                int size = DisplayUtil.dp2px(PhotoSizeSpec.INSTANCE.itemSizeDp(displayMode));
                params = new RelativeLayout.LayoutParams(size, size);
            } else {
                int side = DisplayUtil.dp2px(PhotoSizeSpec.INSTANCE.itemSizeDp(displayMode));
                params = new RelativeLayout.LayoutParams(side, side);
            }
            if (readonly) {
                // 只读视图下，隐藏占位
                params = new RelativeLayout.LayoutParams(0, DisplayUtil.dp2px(30.0F));
            }

            setLayoutParams(params);

            if (readonly) {
                // 只读视图下，隐藏占位
                setVisibility(View.INVISIBLE);
            } else {
                setVisibility(View.VISIBLE);

                setImageResource(0);
            }

            if (onPhotoDelBtnClickListener != null) {
                onPhotoDelBtnClickListener.onHideBtn(true);
            }
        }


        if (viewObservable != null) {
            viewObservable.onViewHeightChange();
        }

        // 这里的时机需要注意了，并且需要注意可能侧滑到第一个，结果又刚好执行了这个方法，这时值会为null
        if (!needsNotify || viewObservable == null) {
            return;
        }
        List<PhotoViewModelData> finalResult = new ArrayList<>();
        if (value != null) {
            finalResult.add(new PhotoViewModelData(value));
        }
        // 联动其他事件
        viewObservable.onViewDataChange(finalResult.size() > 0 ? new FormViewData<>(finalResult) : new FormViewData<>(""));
    }

    /**
     * Sizes the view, then loads the image: compact mode uses a square of the item size, and other
     * modes use full width with the single-photo height from PhotoSizeSpec.
     */
    private void loadImage(PhotoValue container, ImageView imageView) {

        RelativeLayout.LayoutParams layoutParams;
        if (isCompactMode()) {
            // iPad 列表模式：单个方形照片框
            int size = DisplayUtil.dp2px(PhotoSizeSpec.INSTANCE.itemSizeDp(displayMode));
            layoutParams = new RelativeLayout.LayoutParams(size, size);
        } else {
            float hDp = PhotoSizeSpec.INSTANCE.singlePhotoHeightDp(displayMode);
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(hDp));
        }
        imageView.setLayoutParams(layoutParams);

        // Override size comes from the view's current width and height passed through dp2px.
        // Memory and disk caching are both off, so each load reads the image again.
        final RequestOptions options = new RequestOptions().override(DisplayUtil.dp2px(imageView.getWidth()), DisplayUtil.dp2px(imageView.getHeight())).fitCenter()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE); // 关闭缓存

        // Loads nothing when the view has no context or its Activity is finishing or destroyed.
        if (imageView.getContext() == null || (
                (imageView.getContext() instanceof Activity) && (((Activity) imageView.getContext()).isFinishing() || ((Activity) imageView.getContext()).isDestroyed())
        )) {
            return;
        }

        // 判断是否存在本地文件
        if (isFileExist(container.getImageUri().fileName)) {
            gradleImageByFile(container, options, imageView);
        } else {
            // No local file, so ImageLoader fetches by ImageUri with a failure drawable. It uses
            // the ImageUri's own stroges when set and the view's stroges otherwise.
            ImageLoader.INSTANCE.setImageIntoView(container.getImageUri(), imageView, options, getContext().getDrawable(R.drawable.form_image_pictures_failed), container.getImageUri().stroges == null ? stroges : container.getImageUri().stroges);
        }
    }

    /**
     * Loads the local file IMAGEPATH/fileName with Glide, caching off, and uses the failure
     * drawable as the error image.
     */
    private void gradleImageByFile(PhotoValue container, RequestOptions options, ImageView imageView) {
        final WaterMark waterMark = container.getImageUri().waterMark;
        File file = new File(PathConstant.IMAGEPATH, container.getImageUri().fileName);
        // An "attached" composite means the watermark was not burned into the file, so a preview
        // transformation draws it while displaying. Other composites, or no watermark, load the
        // file as is.
        if (waterMark != null && "attached".equals(waterMark.waterMarkComposite)) {
            // 需要打水印
            WaterMarkTransformation transformation = WaterMarkTransformation.buildPreview(waterMark);
            Context context = imageView.getContext();
            RequestBuilder requestBuilder = Glide.with(context)
                    .load(file).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);

            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(transformation))
                    .apply(options)
                    .error(Glide.with(context).load(ApplicationContext.context.getDrawable(R.drawable.form_image_pictures_failed)));

            requestBuilder.into(imageView);
        } else {
            // 直接赋值
            Context context = imageView.getContext();

            RequestBuilder requestBuilder = Glide.with(context)
                    .load(file).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            requestBuilder = requestBuilder.apply(options).error(Glide.with(context).load(ApplicationContext.context.getDrawable(R.drawable.form_image_pictures_failed)));

            requestBuilder.into(imageView);
        }
    }

    /**
     * An empty or null name counts as not existing, so loadImage falls back to the remote loader.
     */
    private boolean isFileExist(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        } else {
            return new File(PathConstant.IMAGEPATH, fileName).exists();
        }
    }


    // 加载状态回调
    private LoadingViewCallBack loadingViewCallBack;


    // 点击事件回调
    private UpLoadInstantlyListener upLoadInstantlyListener;
    // 定位事件回调
    private LocationValueCallBack locationValueCallBack;

    public void setWaterMarkHandler(WaterMarkHandler waterMarkHandler) {
        this.waterMarkHandler = waterMarkHandler;
    }

    public void setWaterMarkStoreListener(WaterMarkStoreListener waterMarkStoreListener) {
        this.waterMarkStoreListener = waterMarkStoreListener;
    }

    public void setUpLoadInstantlyListener(UpLoadInstantlyListener upLoadInstantlyListener) {
        this.upLoadInstantlyListener = upLoadInstantlyListener;
    }

    public void setLocationValueCallBack(LocationValueCallBack locationValueCallBack) {
        this.locationValueCallBack = locationValueCallBack;
    }

    public void setLoadingViewCallBack(LoadingViewCallBack loadingViewCallBack) {
        this.loadingViewCallBack = loadingViewCallBack;
    }

    /**
     * Set by the form. It decides the tap branch, readonly viewer mode and the hidden placeholder.
     */
    boolean readonly;

    @Override
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    /**
     * Sets value without redrawing or notifying. A later refreshView or refresh shows it.
     */
    public void resetValue(PhotoValue value) {
        this.value = value;
    }


    /**
     * Determine whether display global watermark data
     */
    private boolean isGlobalWaterMark() {
        // True when the shared watermark store has the address watermark on. Consecutive
        // processing then builds a full WaterMarkBean instead of an empty one.
        return WaterMarkStoreUtil.Companion.isAddress();
    }

    //==========对外传输值===========================================================================================================
    public void setSource(PhotoSource source) {
        this.source = source;
    }

    /**
     * Set the photo mode of the current form view
     *
     * @see PhotoDisplayMode
     */
    public void setUiMode(final String mode) {
        // Keeps the raw mode and derives displayMode from it. The last of setUiMode and
        // setDisplayMode to run decides the size.
        this.mode = mode;
        this.displayMode = PhotoDisplayMode.from(mode);
    }

    private String mode;
    private ViewObservable viewObservable = null;

    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }

    public void setCallBack(PhotoViewCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 相机回调
     */
    class OnCamera implements OnCameraListener {

        String filename;
        String filepath;
        private CheatShowOperation cheatShowOperation;

        /**
         * The filename and filepath given at launch are stored but not read by these callbacks,
         * which work from the returned ImageUri.
         */
        OnCamera(String filename, String filepath) {
            this.filename = filename;
            this.filepath = filepath;
        }

        @Override
        public void onLocValueCallBack(LocationValue locationValue, Map<String, Object> locationValueMap) {
            // Location results from the camera are forwarded only when a LocationValueCallBack is
            // set.
            if (locationValueCallBack != null) {
                locationValueCallBack.locValueCallBack(locationValue, locationValueMap);
            }
        }

        @Override
        public void onCamera(ImageUri imageUri) {

            // When isTrick is "1", a CheatShowOperation tip is shown first. Processing continues
            // either way.
            if (!android.text.TextUtils.isEmpty(imageUri.isTrick) && imageUri.isTrick.equals("1")) {
                cheatShowOperation = new CheatShowOperation((AppCompatActivity) getContext());
                cheatShowOperation.showTipStyle("PhotoImageView", "", "photo");
            }


            // Camera photos are never treated as album watermark-free, so the shared flag is reset
            // before processing.
            WaterMarkAlbumFreeStoreUtil.Companion.setWaterMarkAlbumFree(new WeakReference<>(false));
            // Processes the shot with this view's watermark settings and quality, with auto backup
            // as QuaroraPhotoService reports it.
            HandlePhotoService.handlePhoto(imageUri, getContext(), waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite, quality, false, QuaroraPhotoService.autoBackupPic(), new HandlePhotoService.HandlePhotoInterface() {
                @Override
                public void onSuccess(ImageUri imageUri) {
                    value = new PhotoValue(imageUri);
                    // The new photo replaces any earlier value before the upload or refresh. The
                    // listener hears of it on both paths.
                    if (upLoadInstantly) {
                        // 立即上传
                        upLoadPhotoToAliYunService(imageUri, upLoadInstantlyListener);
                        refreshViewAndAfterUpLoadPhotoToAliYunService(true);

                    } else {
                        refreshView(true);
                        execOnTakenEventAction();
                    }

                    if (listener != null) {
                        listener.onCamera(imageUri);
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    // On failure the damaged-image drawable is loaded into the view. value is left
                    // as it was.
                    Glide.with(ApplicationContext.context).load(R.drawable.image_damage).into(photoImageView);
                }
            });
        }
    }

    /**
     * Handles multi-shot camera sessions. onPhotoTaken processes each shot synchronously, and
     * onCamera takes the final list, of which only the first image fills this slot. lock and con
     * let the camera thread wait for the processing callback.
     */
    class OnCameraConsecutive implements OnCameraConsecutiveListener {
        Lock lock = new ReentrantLock();
        Condition con = lock.newCondition();

        @Override
        public void onLocValueCallBack(LocationValue locationValue, Map<String, Object> locationValueMap) {
            if (locationValueCallBack != null) {
                locationValueCallBack.locValueCallBack(locationValue, locationValueMap);
            }
        }

        @Override
        public void onCamera(final List<ImageUri> imageUri) {
            // An empty list means nothing was kept, so the slot is cleared and observers get an
            // empty payload.
            if (imageUri.isEmpty()) {
                value = null;
                refreshView(true);
                return;
            }
            // A missing first file clears value and shows the damaged image without a refresh, so
            // observers are not told.
            if (!PhotoUtils.isFileExist(imageUri.get(0).fileName)) {
                value = null;
                Glide.with(ApplicationContext.context).load(R.drawable.image_damage).into(photoImageView);
                return;
            }
            // With neither global nor per-view consecutive mode, the shot was not processed in
            // onPhotoTaken and is watermarked here. The bean stays empty unless the global address
            // watermark is on.
            if (!WaterMarkStoreUtil.Companion.getConsecutive() && !isConsecutivePhoto) {
                WaterMarkBean waterMarkBean = new WaterMarkBean();
                if (isGlobalWaterMark()) {
                    //打开
                    waterMarkBean = WaterMarkStoreUtil.Companion.buildWaterMarkInfo(getContext());
                }
                Log.e("TAG_L", "单张拍照onCamera打水印");
                WaterMarkAlbumFreeStoreUtil.Companion.setWaterMarkAlbumFree(new WeakReference<>(false));
                HandlePhotoService.handlePhoto(imageUri.get(0), getContext(), waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite, isGlobalWaterMark(), waterMarkBean, quality, QuaroraPhotoService.autoBackupPic(), new HandlePhotoService.HandlePhotoInterface() {
                    @Override
                    public void onSuccess(ImageUri imageUri) {
                        value = new PhotoValue(imageUri);
                        if (upLoadInstantly) {
                            upLoadPhotoToAliYunService(imageUri, upLoadInstantlyListener);
                            refreshViewAndAfterUpLoadPhotoToAliYunService(true);

                        } else {
                            refreshView(true);
                            execOnTakenEventAction();
                        }

                        if (listener != null) {
                            listener.onCamera(imageUri);
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                        Glide.with(ApplicationContext.context).load(R.drawable.image_damage).into(photoImageView);
                    }
                });
            } else {
                //单张拍照结束。
                value = new PhotoValue(imageUri.get(0));
                // In consecutive modes the images were already processed in onPhotoTaken, so the
                // first one is used directly.
                if (upLoadInstantly) {
                    upLoadPhotoToAliYunService(imageUri.get(0), upLoadInstantlyListener);
                    refreshViewAndAfterUpLoadPhotoToAliYunService(true);

                } else {
                    refreshView(true);
                    execOnTakenEventAction();
                }

                if (listener != null) {
                    listener.onCamera(imageUri.get(0));
                }
            }
        }

        /**
         * 获取水印。
         */
        @Override
        public String getWaterMark() {
            if (waterMarkStoreListener != null) {
                waterMarkStoreListener.onStoreWaterMark();
            }
            // Requires waterMarkHandler to be set. The owner may store its watermark first through
            // the store listener.
            return waterMarkHandler.makeWaterMark();
        }

        /**
         * 拍照完成后打水印，等待处理结束后返回结果。
         */
        @Override
        public boolean onPhotoTaken(ImageUri imageUri, WaterMarkBean waterMarkBean, Context context) {
            // Blocks the calling thread until handlePhoto reports back. The one-element list
            // carries the result: true on success or when the file is gone, false when processing
            // failed on an existing file. If handlePhoto called back on this same thread after
            // returning, the wait would never end.
            final List<Boolean> finalResult = new ArrayList<>();
            Log.e("TAG_L", "单张拍照完成onPhotoTaken打水印");

            // Auto backup is skipped for per-view consecutive shots, even when QuaroraPhotoService
            // has it on.
            HandlePhotoService.handlePhoto(imageUri, context, waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite, isGlobalWaterMark(), waterMarkBean, quality, QuaroraPhotoService.autoBackupPic() && !isConsecutivePhoto, new HandlePhotoService.HandlePhotoInterface() {
                @Override
                public void onSuccess(ImageUri imageUri) {
                    if (listener != null) {
                        listener.onCamera(imageUri);
                    }
                    finalResult.add(true);
                    //处理完毕之后，通知线程信号量。为上游提供返回数据。
                    lock.lock();
                    try {
                        con.signal();
                    } finally {
                        lock.unlock();
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    // A failed shot whose file no longer exists still counts as true. Only a
                    // failure on an existing file returns false.
                    if (!PhotoUtils.isFileExist(imageUri.fileName)) {
                        finalResult.add(true);
                    } else {
                        finalResult.add(false);
                    }
                    lock.lock();
                    try {
                        con.signal();
                    } finally {
                        lock.unlock();
                    }
                }
            });
            //线程等待处理,在此线程挂起线程，等待异步线程去通知（上面为异步线程，此处为等待线程）
            lock.lock();
            try {
                // The loop waits only while no result is present, so a signal sent before the wait
                // starts is not lost and spurious wakeups wait again.
                while (finalResult.isEmpty()) {
                    con.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
            // Reached empty only after an interrupt, which is then reported as false.
            if (finalResult.isEmpty()) {
                return false;
            }
            return finalResult.get(0);
        }

    }


    /**
     * 相册选取回调
     */
    class OnAlbum implements OnAlbumListener {

        @Override
        public void onAlbum(List<ImageUri> imageUris) {
            // Only the first selected image is processed. A null or empty selection changes
            // nothing.
            if (imageUris == null || imageUris.size() == 0)
                return;

            String fileName = UUID.randomUUID().toString() + ".jpg";
            String filePath = PathConstant.IMAGEPATH;

            try {
                // A fresh UUID-named file under IMAGEPATH receives the processed copy, so the
                // album original is not written to.
                File file = FileUtil.createFile(filePath, fileName);
                setWaterMarkAlbumFree();
                HandlePhotoService.handlePhoto(imageUris.get(0), file, getContext(), waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite, quality, waterMarkAlbumFree, false, new HandlePhotoService.HandlePhotoInterface() {
                    @Override
                    public void onSuccess(ImageUri imageUri) {
                        value = new PhotoValue(imageUri);
                        if (upLoadInstantly) {
                            upLoadPhotoToAliYunService(imageUri, upLoadInstantlyListener);
                            refreshViewAndAfterUpLoadPhotoToAliYunService(true);
                        } else {
                            refreshView(true);
                            execOnTakenEventAction();
                        }
                        if (listener != null) {
                            // The listener gets the original picker list, not the processed
                            // ImageUri.
                            listener.onAlbum(imageUris);
                        }
                    }
                });
            } catch (Exception e) {
                // A failure creating the file or starting processing is only printed. The slot
                // keeps its earlier value.
                e.printStackTrace();
            }
        }
    }
}
