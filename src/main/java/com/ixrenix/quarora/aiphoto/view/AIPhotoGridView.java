/*
 * Builds a form grid of AI-checked photos. A tap on the add cell first checks the global AI switch
 * and picks a detection type. It then gets a photo from the camera, the album or a shop-head
 * capture, compresses and watermarks it, and runs it through a request chain: upload, an optional
 * fake-photo check, SKU detection and a final tip step. The shared photoData list backs the
 * adapter, and each inline change rebuilds viewModelData and reports it to the observable,
 * callback and value listener. setControlBean must run before any add click or detection, because
 * most flows read aiPhotoBean without a null check.
 */
package com.ixrenix.quarora.aiphoto.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.PopupMenu;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.OnValueChangeListener;
import com.ixrenix.apaas.lbs.LbsOption;
import com.ixrenix.apaas.lbs.QuaroraLBSService;
import com.ixrenix.apaas.lbs.QuaroraLBSType;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.core.WaterMark;
import com.ixrenix.apaas.photolib.util.WaterMarkHandler;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlert;
import com.ixrenix.apaas.servicese.flyeye.FlyEye;
import com.ixrenix.apaas.servicese.flyeye.extension.IdGeneratorKt;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.utils.reachable.Reachable;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;
import com.ixrenix.apaas.widget.util.RSA;
import com.ixrenix.apaas.widget.view.FormNoScrollGridView;
import com.ixrenix.apaas.widget.view.layout.NotRebuildViewProtocol;
import com.ixrenix.apaas.widget.view.photo.OnPhotoListener;
import com.ixrenix.apaas.widget.view.photo.PhotoQuality;
import com.ixrenix.apaas.widget.view.photo.PhotoSource;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkPosition;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle;
import com.ixrenix.quarora.ai.AISwitch;
import com.ixrenix.quarora.aiphoto.AIPhotoViewCallBack;
import com.ixrenix.quarora.aiphoto.remote.AIDetectRequestHelper;
import com.ixrenix.quarora.base.AiPhotoGridViewBaseAdapter;
import com.ixrenix.quarora.base.AiPhotoRequest;
import com.ixrenix.quarora.base.AiRequest;
import com.ixrenix.quarora.base.AiRequestBase;
import com.ixrenix.quarora.bean.AIImageUri;
import com.ixrenix.quarora.bean.AIPhotoValue;
import com.ixrenix.quarora.bean.AIPhotoViewModelData;
import com.ixrenix.quarora.bean.AIPriceTagResult;
import com.ixrenix.quarora.form.model.AIPhotoBean;
import com.ixrenix.quarora.form.viewmodel.OnExifMapChangeListener;
import com.ixrenix.quarora.imp.AiFakePhotoRequest;
import com.ixrenix.quarora.imp.AiSkuPhotoRequest;
import com.ixrenix.quarora.imp.UploadImagePhotoRequest;
import com.ixrenix.quarora.interfaces.AIPhotoUploadListener;
import com.ixrenix.quarora.interfaces.OnAIAlbumListener;
import com.ixrenix.quarora.interfaces.OnAIPhotoEditListener;
import com.ixrenix.quarora.utils.AIGsonUtil;
import com.ixrenix.quarora.utils.AIPhotoUtils;
import com.ixrenix.quarora.utils.AIQuaroraPhotoService;
import com.ixrenix.quarora.widget.AIHandlePhotoService;
import com.ixrenix.quarora.widget.AITipDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.dalrezo.aidetect.XwAiSdk;
import net.dalrezo.aidetect.bean.AIException;
import net.dalrezo.aidetect.interfaces.CompressFileCallback;
import net.dalrezo.aidetect.interfaces.HttpRequestCallback;
import net.dalrezo.aidetect.utils.FileUtil;
import net.dalrezo.aidetect.utils.LogUtils;

import org.json.JSONObject;

/**
 * Implements the form-view contract over a list of AIPhotoValue, so form containers read the grid
 * through getData and push stored values in through refresh. It also implements the
 * NotRebuildViewProtocol marker.
 */
public class AIPhotoGridView extends FormNoScrollGridView implements FormViewBehavior<List<AIPhotoValue>>, NotRebuildViewProtocol {

    // AI检测类型
    private static final String DETECT_TYPE_SHELF = "1";
    /**
     * These numeric codes are what aiPhotoBean.detectType holds. TypeToNumberAIType and
     * numberTypeToAIType convert them to and from the names shelf, freezer, waterheap and
     * shophead, and code "4" sends capture through the shop-head flow.
     */
    private static final String DETECT_TYPE_FREEZER = "2";
    private static final String DETECT_TYPE_WATER_HEAP = "3";
    private static final String DETECT_TYPE_SHOP_HEAD = "4";
    /**
     * Used as the photo cap when setMaxPhotoCount is never called. Once photoData.size() reaches
     * maxPhotoCount the add cell is hidden, and the album picker receives the same cap.
     */
    private static final int DEFAULT_MAX_COUNT = 999;
    /**
     * In table mode, refreshView and setAllData replace this with a new PhotoAdapter instead of
     * notifying it. Any code holding the old reference must read this field again after a refresh.
     */
    PhotoAdapter adapter;
    /**
     * The same list object is handed to every adapter. That is why refresh and setAllData clear
     * and refill it instead of assigning a new list, and why in-place edits show after
     * notifyDataSetChanged.
     */
    List<AIPhotoValue> photoData = new ArrayList<>();
    boolean require = false;
    boolean readonly = false;
    int maxPhotoCount = DEFAULT_MAX_COUNT;
    // AI压缩参数
    private String aicompress;
    private PhotoQuality quality = PhotoQuality.Compress_No;
    private PhotoSource source = PhotoSource.Camera;
    private String waterMarkStyle = PhotoWaterMarkStyle.CLEAR.value;
    private String waterMarkComposite = "blended";
    /**
     * Set in init and cast to Activity for dialogs, SDK capture and alerts, so the view must be
     * created with an Activity context or those casts throw.
     */
    private Context context;
    /**
     * Layout id given to each new adapter. setTablePhoto changes it, but an existing adapter keeps
     * its layout until a table-mode refresh builds a new one.
     */
    private int viewResource = R.layout.item_ai_splice_photo_view;
    private boolean isTablePhoto = false;
    private String waterMarkPosition = PhotoWaterMarkPosition.BOTTOM.value;
    /**
     * Holds the last price-tag match JSON written by getPriceResult, in addition to the copy
     * stored on the photo itself.
     */
    private String priceResult = "";

    // 各视图数据模型
    List<AIPhotoViewModelData> viewModelData = new ArrayList<>();

    /**
     * Generated once per view and passed to every detection chain call, so all photos taken in
     * this grid carry the same group id.
     */
    String groupId = IdGeneratorKt.radomId(FlyEye.INSTANCE);
    /**
     * Produces the watermark description text. When it is null, restWatermakr stores an empty
     * description.
     */
    private WaterMarkHandler waterMarkHandler;
    private OnValueChangeListener onValueChangeListener;
    /**
     * Single listener for all grid cell events. PhotoAdapter registers it in its constructor, so
     * adapters rebuilt by refreshView keep the same behaviour.
     */
    AiPhotoGridViewBaseAdapter.OnGridItemClickListener<AIPhotoValue> itemClickListener = new AiPhotoGridViewBaseAdapter.OnGridItemClickListener<AIPhotoValue>() {
        @Override
        public void onAddClick() {
            // When the global AI switch is off, the user sees a notice and no capture flow starts.
            if (!AISwitch.Companion.aiSpliceSwtich()){
                AITipDialog.Companion.showInfo((Activity) getContext(),
                        "系统全局-AI配置-AI开关，为关闭状态，不可以使用AI相关功能，请联系管理员处理。");
                return;
            }
            startAIDetect();
        }

        @Override
        public void onReduceClick(int position, AIPhotoValue photoValue) {
            // The bounds check ignores a stale position left after the list shrank. refreshView
            // still runs either way, so the grid and listeners resync.
            if (position < photoData.size()) {
                photoData.remove(position);
            }
            refreshView(true);
        }

        @Override
        public void onItemClick(int position, AIPhotoValue photoValue) {
            // Opens the photo viewer on the full list. A delete there removes the item by index
            // from photoData, redraws inline, then tells the external photo listener.
            AIQuaroraPhotoService.show(getContext(), photoData, readonly, position, true,
                    new OnAIPhotoEditListener() {
                        @Override
                        public void onDelete(AIImageUri imageUri, int position) {
                            photoData.remove(position);
                            refreshView(true);
                            if (listener != null) {
                                listener.onDelete(imageUri, position);
                            }
                        }
                    });
        }

        @Override
        public void onItemLongClick(int position, AIPhotoValue photoValue) {
            // The save-to-album prompt appears only in read-only mode. The file is looked up by
            // the photo's fileName inside the app image folder.
            if (readonly) {
                TipDialog.Companion.showAsk((Activity) getContext(), "保存该图片到相册？", type -> {
                    if (type == TipDialog.ButtonType.POSITIVE) {
                        AIPhotoUtils.savePhotoAlbum(context, PathConstant.IMAGEPATH, photoValue.fileName);
                    }
                    return null;
                });
            }
        }

        @Override
        public void onItemClickAliYun(int position, AIPhotoValue photoValue) {
            // A photo without a stored detectResult needs a network fetch, so an offline device
            // stops here. A photo that already has a result opens its detail page even when
            // offline.
            if (TextUtils.isEmpty(photoValue.detectResult) && !Reachable.INSTANCE.isNetworkAvailable()) {
                AITipDialog.Companion.showInfo((Activity) getContext(), "网络异常，请稍后再试");
                return;
            }
            if (TextUtils.isEmpty(photoValue.detectResult)) {
                getSkuResult(photoValue, position);
            } else {
                goSkuDetailPage(photoValue);
            }
        }

        @Override
        public void onRetry(int position, AIPhotoValue photoValue) {
            // Reruns the whole chain with upData true. On success the final step shows the
            // recognised tip instead of calling refreshThumbView, so the existing item is updated
            // in place.
            doDetect(photoValue, aiPhotoBean, true);
        }
    };
    private ViewObservable viewObservable = null;
    private String parentTitle;//所属分组标题
    // ai表单配置参数
    private AIPhotoBean aiPhotoBean;
    private AIPhotoViewCallBack callBack;
    private OnExifMapChangeListener onExifMapChangeListener;
    // HTML打开类型，"1" 时由上传监听跳转详情页
    private String htmlOpenType;
    private String priceDetect;
    private String offlineDetect;
    private AIPhotoUploadListener aiPhotoUploadListener;
    private String rule;
    // 刷新监听
    private final AiPhotoRequest.RefreshListener refreshListener = new AiPhotoRequest.RefreshListener<AIPhotoValue>() {
        @Override
        public void onRefresh(AIPhotoValue photoValue, int type) {
            photoValue.setDetectStatus(type);
            refreshThumbView(photoValue);
        }

        @Override
        public void onDelete(AIPhotoValue photoValue) {
            deleteItem(photoValue);
        }

        @Override
        public void onCurrentTip(AIPhotoValue value, String message, int type) {
            value.setDetectStatus(type);
            // The view model is updated before refreshView pushes viewModelData out, so listeners
            // receive the new status.
            refreshViewModelData(value);
            // Types 6 and 8 show a non-blocking tip only when the form config enables non-blocking
            // tips. Every other type, or blocking mode, keeps the tip blocking.
            boolean unblock = isNonBlockingTips() && (type == 6 || type == 8);
            setOnCurrentTip(value.localPath, message, unblock);
            refreshView(true);
        }
    };

    /**
     * The code-only constructor keeps the default non-table item layout.
     */
    public AIPhotoGridView(Context context) {
        super(context);
        init(context);
    }

    public AIPhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The item layout comes from the styled attributes. isTablePhoto still holds its field
        // default during construction, so the non-table fallback layout applies unless the
        // attribute is set.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AIPhotoGridView);
        if (isTablePhoto) {
            viewResource = array.getResourceId(R.styleable.PhotoGridView_itemLayout, R.layout.item_ai_splice_photo_sheet_view);
        } else {
            viewResource = array.getResourceId(R.styleable.PhotoGridView_itemLayout, R.layout.item_ai_splice_photo_view);
        }
        // The TypedArray is recycled before init because nothing reads it afterwards.
        array.recycle();
        init(context);
    }

    public void setAiPhotoUploadListener(AIPhotoUploadListener aiPhotoUploadListener) {
        this.aiPhotoUploadListener = aiPhotoUploadListener;
    }

    /**
     * Builds the first adapter with the add cell on and removal off. setReadonly and refreshView
     * adjust the add cell later.
     */
    private void init(Context context) {
        this.context = context;
        adapter = new PhotoAdapter(context, photoData);
        adapter.setReduceEnable(false);
        adapter.setAddEnable(true);
        adapter.setViewResource(viewResource);
        setAdapter(adapter);
    }

    public void setRequire(boolean require) {
        this.require = require;
    }

    @Override
    public void setReadonly(boolean readonly) {
        // Read-only mode also hides the add cell. maxPhotoCount is not checked here, so the cap
        // only applies again at the next refresh.
        this.readonly = readonly;
        adapter.setReadOnly(readonly);
        adapter.setAddEnable(!readonly);
    }

    /**
     * This value is read only when add visibility is recomputed or the album opens. Set it before
     * data loads so the first draw respects it.
     */
    public void setMaxPhotoCount(int count) {
        this.maxPhotoCount = count;
    }

    // 水印风格
    public void setWaterMarkStyle(String waterMarkStyle) {
        this.waterMarkStyle = waterMarkStyle;
    }

    // 水印排版样式
    public void setWatermarkcomposite(String watermarkcomposite) {
        this.waterMarkComposite = watermarkcomposite;
    }

    // AI压缩参数，为空时取 "0"
    public void setAicompress(String aicompress) {
        // startCameraDetect passes this value to Integer.parseInt, so an empty argument becomes
        // "0". Call this setter before camera capture, because the field starts as null.
        this.aicompress = TextUtils.isEmpty(aicompress) ? "0" : aicompress;
    }

    // 水印位置
    public void setWatermarkposition(String waterMarkPosition) {
        this.waterMarkPosition = waterMarkPosition;
    }

    // 分组标题
    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    // 规则集
    public void setRule(String rule) {
        this.rule = rule;
    }

    // 价签检测
    public void setPriceDetect(String priceDetect) {
        this.priceDetect = priceDetect;
    }

    // 设置全部照片数据
    public void setAllData(String data) {
        // Parses a JSON array of photos and replaces the list contents in place. Unlike refresh,
        // it neither rewrites watermark settings nor notifies listeners. For example, with
        // maxPhotoCount 3 and three parsed photos, the add cell is hidden.
        List<AIPhotoValue> objectList = AIGsonUtil.getObjectList(data, AIPhotoValue.class);
        photoData.clear();
        photoData.addAll(objectList);
        // Table mode installs a new adapter built with the current viewResource. Other modes only
        // update the add cell and notify the existing adapter.
        if (isTablePhoto) {
            adapter = new PhotoAdapter(context, photoData);
            adapter.setReduceEnable(false);
            adapter.setAddEnable(!readonly && photoData.size() < maxPhotoCount);
            adapter.setViewResource(viewResource);
            setAdapter(adapter);
        } else {
            adapter.setAddEnable(!readonly && photoData.size() < maxPhotoCount);//大于最大张数无法添加照片
            adapter.notifyDataSetChanged();
        }
    }

    // HTML打开类型
    public void setHtmlOpenType(String htmlOpenType) {
        // When the value is "1", detail pages open through the upload listener instead of the SDK
        // web review. An empty value becomes "0".
        this.htmlOpenType = TextUtils.isEmpty(htmlOpenType) ? "0" : htmlOpenType;
    }

    //离线检测
    public void setOfflineDetect(String offlineDetect) {
        // When the value is "1", the camera fallback path forces the attached watermark composite.
        // An empty value becomes "0".
        this.offlineDetect = TextUtils.isEmpty(offlineDetect) ? "0" : offlineDetect;
    }

    //是否是表格内拍照
    public void setTablePhoto(boolean tablePhoto) {
        // Only the layout id changes here. The current adapter keeps its layout until setAllData
        // or refreshView rebuilds it in table mode.
        isTablePhoto = tablePhoto;
        if (isTablePhoto) {
            viewResource = R.layout.item_ai_splice_photo_sheet_view;
        } else {
            viewResource = R.layout.item_ai_splice_photo_view;
        }
    }

    // 控件配置
    public void setControlBean(AIPhotoBean aiPhotoBean) {
        // Copies the non-blocking flag into the adapter at this moment. The adapter does not see a
        // later change to aiPhotoBean.nonBlockingTips until this setter runs again.
        this.aiPhotoBean = aiPhotoBean;
        if (adapter != null) {
            adapter.setNonBlockingTips(isNonBlockingTips());
        }
    }


    /**
     * This listener is told about viewer deletions and shop-head captures, and may be null.
     */
    public void setOnPhotoListener(OnPhotoListener listener) {
        this.listener = listener;
    }

    public void setQuality(PhotoQuality quality) {
        this.quality = quality;
    }

    public void setCallBack(AIPhotoViewCallBack callBack) {
        this.callBack = callBack;
    }

    public void setWaterMarkHandler(WaterMarkHandler waterMarkHandler) {
        this.waterMarkHandler = waterMarkHandler;
    }

    public void setSource(PhotoSource source) {
        this.source = source;
    }

    public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener;
    }

    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }

    @Override
    public FormViewData<List<AIPhotoValue>> getData() {
        return new FormViewData<>(photoData);
    }

    @Override
    public void refresh(FormViewData<List<AIPhotoValue>> data) {
        // Replaces the list contents and stamps this view's current watermark position, style and
        // composite onto each incoming photo, so every item must have a non-null waterMark.
        // refreshView(false) only redraws, so no listener fires for data loaded from outside.
        photoData.clear();
        List<AIPhotoValue> value = data.getValue();
        if (value != null) {
            for (AIPhotoValue aiPhotoValue : value) {
                aiPhotoValue.waterMark.waterMarkPosition = waterMarkPosition;
                aiPhotoValue.waterMark.waterMarkStyle = waterMarkStyle;
                aiPhotoValue.waterMark.waterMarkComposite = waterMarkComposite;
            }
            photoData.addAll(value);
        }
        refreshView(false);
    }

    /**
     * With isInline false, this only redraws. With true, it also syncs viewModelData and then
     * notifies the observable, callback, value listener and height observer, in that order.
     */
    private void refreshView(boolean isInline) {
        if (isTablePhoto) {
            adapter = new PhotoAdapter(context, photoData);
            adapter.setReduceEnable(false);
            adapter.setAddEnable(!readonly && photoData.size() < maxPhotoCount);
            adapter.setViewResource(viewResource);
            setAdapter(adapter);
        } else {
            adapter.setAddEnable(!readonly && photoData.size() < maxPhotoCount);
            adapter.notifyDataSetChanged();
        }
        // This branch is the only place view-model sync and listener notification happen, so a
        // redraw alone never reports a change.
        if (isInline) {
            addAiPhotoViewModelData();
            if (viewObservable != null) {
                viewObservable.onViewDataChange(new FormViewData<>(viewModelData));
            }
            if (callBack != null) {
                // The second argument is true only in blocking-tip mode, because isInline is
                // always true inside this branch.
                callBack.onPhotoValueChange(viewModelData, !isNonBlockingTips() && isInline);
            }
            if (isInline) {
                if (onValueChangeListener != null) {
                    // The value sent is the Gson JSON of viewModelData, and an empty photo list
                    // sends an empty string. For example, two photos send a two-element JSON array
                    // of their view models.
                    if (photoData.size() > 0) {
                        String aiValue = "";
                        if (viewModelData.size() > 0) {
                            String jsonStr = new Gson().toJson(viewModelData);
                            aiValue = jsonStr;
                        }
                        onValueChangeListener.onValueChange(aiValue, "");
                    } else {
                        onValueChangeListener.onValueChange("", "");
                    }
                }
            }
            if (viewObservable != null) {
                viewObservable.onViewHeightChange();
            }
        }

    }

    /**
     * Aligns viewModelData with photoData by index and reuses existing model objects where it can.
     * Example: with three models and one photo, it walks back from index 2, removes indexes 2 and
     * 1, and updates index 0. With one model and three photos, it updates index 0 and appends
     * models for 1 and 2.
     */
    private void addAiPhotoViewModelData() {
        try {
            if (photoData.size() < viewModelData.size()) {
                // Walking backward keeps removals from shifting indexes the loop has not yet
                // visited.
                for (int i = viewModelData.size() - 1; i >= 0; i--) {
                    if (photoData.size() > i) {
                        viewModelData.get(i).setData(photoData.get(i));
                    } else if (photoData.size() <= i) {
                        viewModelData.remove(i);
                    }
                }
            } else {
                for (int i = 0; i < photoData.size(); i++) {
                    if (viewModelData.size() > i) {
                        viewModelData.get(i).setData(photoData.get(i));
                    } else if (viewModelData.size() <= i) {
                        viewModelData.add(new AIPhotoViewModelData(photoData.get(i)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the list is rebuilt from scratch, with one model per photo in order.
            viewModelData.clear();
            for (AIPhotoValue aiPhotoValue : photoData) {
                viewModelData.add(new AIPhotoViewModelData(aiPhotoValue));
            }
        }
    }

    /**
     * Item id 0 starts the camera detection flow. Id 1 opens the album with maxPhotoCount as the
     * selection cap and OnAlbum as the receiver. Returning false leaves the menu's default
     * handling in place.
     */
    public void showMenu() {
        PopupMenu popupMenu = new PopupMenu(getContext(), this);
        popupMenu.getMenu().add(0, 0, 0, MultiLanguageKt.translate("拍照"));
        popupMenu.getMenu().add(1, 1, 1, MultiLanguageKt.translate("从相册中获取"));
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 0:
                    startCameraDetect();
                    break;
                case 1:
                    AIQuaroraPhotoService.album(getContext(), getMLTexts(), false, maxPhotoCount, new OnAlbum());
                    break;
                default:
                    break;
            }
            return false;
        });
        popupMenu.show();
    }

    private String[] getMLTexts() {
        // The labels are translated at call time and passed positionally to the album picker, so
        // their order is part of that call's contract.
        String[] mlTexts = new String[]{MultiLanguageKt.translate("相册目录"),
                MultiLanguageKt.translate("未能获取读取相册权限"),
                MultiLanguageKt.translate("最多能选择\\(var)张图片"),
                MultiLanguageKt.translate("完成"),
                MultiLanguageKt.translate("完成(\\(var))"),
                MultiLanguageKt.translate("选择照片"),
                MultiLanguageKt.translate("已选择\\(var) / \\(var)"),
                MultiLanguageKt.translate("最多只能选择\\(var)个")};
        return mlTexts;
    }

    private OnPhotoListener listener;

    //接口对接的检测类型 转 ai类型
    private String TypeToNumberAIType(String detectType) {
        // Names not listed here fall back to the shelf code. A null argument would throw, because
        // Java string switches reject null, but startAIDetect only calls this with a non-null
        // value.
        switch (detectType) {
            case "shelf"://货架
                return DETECT_TYPE_SHELF;
            case "freezer"://冰柜
                return DETECT_TYPE_FREEZER;
            case "waterheap"://水堆
                return DETECT_TYPE_WATER_HEAP;
            case "shophead"://店头
                return DETECT_TYPE_SHOP_HEAD;
        }
        return DETECT_TYPE_SHELF;//默认货架
    }

    private String numberTypeToAIType(String detectType) {
        // The inverse mapping returns an empty string for unknown codes, including "0" and empty.
        // getSkuResult treats that as a signal to derive the type from the group title. A null
        // code would throw in the switch.
        switch (detectType) {
            case DETECT_TYPE_SHELF://货架
                return "shelf";
            case DETECT_TYPE_FREEZER://冰柜
                return "freezer";
            case DETECT_TYPE_WATER_HEAP://水堆
                return "waterheap";
            case DETECT_TYPE_SHOP_HEAD://店头
                return "shophead";
        }
        return "";
    }

    private void goSkuDetailPage(AIPhotoValue photoValue) {
        // In html-open mode the photo is tagged with the group title before its result is
        // rewritten.
        if (isJumpPhotoDetail()) {
            photoValue.controlType = parentTitle;
        }
        // Rebuilds the stored result from the rule set, the form's price-detect flag, the photo
        // id, any price result, the watermark text and the fake flag. The rewritten value replaces
        // detectResult before the detail page reads it.
        photoValue.detectResult = AIDetectRequestHelper.INSTANCE.modifyAIDetectResult(
                photoValue.detectResult, rule, "1".equals(aiPhotoBean.pricedetect),
                photoValue.identityId, "", photoValue.priceResult,
                AIHandlePhotoService.getWaterMarkDes(photoValue, waterMarkHandler), photoValue.isFake);

        // Opens at once when priceDetect is "0", or when it is "1" and a price result is already
        // stored. Any other value, including null, goes through getPriceResult first.
        if ("0".equals(priceDetect) || ("1".equals(priceDetect) && !TextUtils.isEmpty(photoValue.priceResult))) {
            jumpPhotoDetailPage(photoValue);
        } else {
            getPriceResult(photoValue);
        }
    }

    private void jumpPhotoDetailPage(AIPhotoValue photoValue) {
        // When htmlOpenType is "1", the photo goes to the upload listener, which does nothing if
        // none is set. Otherwise the SDK shows its web review of the result.
        if (isJumpPhotoDetail()) {
            if (aiPhotoUploadListener != null) {
                aiPhotoUploadListener.jumpPhotoDetail(photoValue);
            }
        } else {
            // 检测结果web跳转
            XwAiSdk.getInstance().reviewDetectResult((Activity) getContext(),
                    AIHandlePhotoService.getWaterMarkDes(photoValue, waterMarkHandler), photoValue.detectResult);
        }
    }

    private boolean isJumpPhotoDetail() {
        return "1".equals(htmlOpenType);
    }

    private void getPriceResult(AIPhotoValue photoValue) {
        // Both callbacks end in jumpPhotoDetailPage, so a failed price lookup still opens the
        // detail page without price data.
        XwAiSdk.getInstance().getPriceDetectResult(photoValue.identityId, "", "1",
                new HttpRequestCallback<String>() {
                    @Override
                    public void onFailure(AIException e) {
                        LogUtils.e(e.getErrorMessage());
                        jumpPhotoDetailPage(photoValue);
                    }

                    @Override
                    public void onResponse(String s) {
                        try {
                            // The result JSON always gains priceId. priceTag is set to the match
                            // JSON only when both status fields equal 10030, and is empty
                            // otherwise, including for an empty response.
                            JSONObject json = new JSONObject(photoValue.detectResult);
                            json.put("priceId", photoValue.identityId);
                            if (!TextUtils.isEmpty(s)) {
                                AIPriceTagResult priceTagResult = AIGsonUtil.gsonToBean(s, AIPriceTagResult.class);
                                if (priceTagResult.getPriceTagStatus() == 10030
                                        && priceTagResult.getMatchPriceStatus() == 10030) {
                                    photoValue.priceResult = AIGsonUtil.gsonString(priceTagResult.getPriceTagMatchResult());
                                    priceResult = photoValue.priceResult;
                                    json.put("priceTag", photoValue.priceResult);
                                    LogUtils.e("价签结果=" + priceResult);
                                } else {
                                    json.put("priceTag", "");
                                }
                            } else {
                                json.put("priceTag", "");
                            }
                            photoValue.detectResult = json.toString();
                            jumpPhotoDetailPage(photoValue);
                        } catch (Exception e) {
                            // If parsing detectResult or the response fails, the error is only
                            // logged and no detail page opens.
                            LogUtils.e(e.getMessage());
                        }
                    }
                });
    }

    private void startAIDetect() {
        // When the config has no detection type, one is derived from the group title. For example,
        // a title that AISwitch maps to "freezer" sets detectType to "2".
        if (!isDetect()) {
            // parentType is null for a null title or one with no mapping, and in that case
            // detectType stays as configured.
            String parentType = parentTitle == null ? null : AISwitch.Companion.aiDetectType(parentTitle);
            if (parentType != null) {
                aiPhotoBean.detectType = TypeToNumberAIType(parentType);
            }
        }
        // Type "4" uses the shop-head capture flow. Every other type follows the source setting:
        // camera, album, or a menu offering both.
        if (TextUtils.equals("4", aiPhotoBean.detectType)) {
            startShopHeadDetect();
        } else {
            if (source == PhotoSource.Camera) {
                startCameraDetect();
            } else if (source == PhotoSource.Album) {
                AIQuaroraPhotoService.album(getContext(), getMLTexts(), false, maxPhotoCount, new OnAlbum());
            } else {
                showMenu();
            }
        }
    }

    private boolean isFakeDetect() {
        // A fake-photo request is added to the chain only when fakeDetect is exactly "1".
        return TextUtils.equals("1", aiPhotoBean.fakeDetect);
    }

    private boolean isDetect() {
        // Detection counts as configured when detectType is neither empty nor "0". A null
        // detectType also passes, because TextUtils.equals returns false against null.
        return !TextUtils.equals("", aiPhotoBean.detectType) && !TextUtils.equals("0", aiPhotoBean.detectType);
    }

    private boolean isOfflineDetect() {
        return "1".equals(offlineDetect) ? true : false;
    }

    private void startCameraDetect() {
        // Compresses the captured image at the aicompress level. On success it creates the photo
        // record, starts detection and makes a backup copy. If compression fails, the original is
        // watermark-processed first and detection starts inside that callback.
        Activity activity = (Activity) getContext();
        XwAiSdk.getInstance().getCameraImg(activity, imagePath -> {
            XwAiSdk.getInstance().compressImage(imagePath, Integer.parseInt(aicompress), new CompressFileCallback() {
                @Override
                public void success(String path) {
                    AIPhotoValue value = initAiPhotoValue(path);
                    doDetect(value, aiPhotoBean, false);//走检测流程
                    handleImg(value);
                }

                @Override
                public void fail(Exception e) {
                    //压缩失败时使用原图
                    Log.d("aicompress", e.getMessage());
                    AIPhotoValue value = initAiPhotoValue(imagePath);
                    AIImageUri imageUri = getInitAiImageUri(imagePath);//创建图片类
                    // Offline detection forces the attached composite, and otherwise the
                    // configured composite is used. Backup follows the global auto-backup setting.
                    AIHandlePhotoService.handlePhoto(imageUri, getContext(), null, "", "", isOfflineDetect() ? "attached" : waterMarkComposite, quality, false, QuaroraPhotoService.autoBackupPic(), false, aiImageUri -> {
                        // 走检测流程
                        doDetect(value, aiPhotoBean, false);
                        //备份图片
                        handleImg(value);
                    });
                }
            });
        });
    }

    /**
     * 备份图片
     * 不显示在页面上
     */
    private void handleImg(AIPhotoValue value) {
        // The copy gets a random UUID name, and its id is that name without extension, so abc.jpg
        // gives id abc. It is processed uncompressed with the original watermark description, and
        // the success callback ignores the result.
        if (QuaroraPhotoService.autoBackupPic()) {
            String newPath = PathConstant.IMAGEPATH + UUID.randomUUID().toString() + ".jpg";
            FileUtil.copy(value.localPath, newPath);
            AIImageUri imageUri = new AIImageUri();
            imageUri.waterMark = value.waterMark;
            imageUri.localPath = newPath;
            imageUri.identityId = newPath.substring(newPath.lastIndexOf("/") + 1, newPath.lastIndexOf("."));
            imageUri.fileName = newPath.substring(newPath.lastIndexOf("/") + 1);
            AIHandlePhotoService.handlePhoto(imageUri, context, imageUri.waterMark.waterMarkDes, PhotoQuality.Compress_No,
                    QuaroraPhotoService.autoBackupPic(), new AIHandlePhotoService.HandlePhotoInterface() {
                        @Override
                        public void onSuccess(AIImageUri aiImageUri) {

                        }
                    });
        }
    }

    private AIPhotoValue initAiPhotoValue(String imagePath) {
        // 初始化AI拍照控件数据
        AIPhotoValue photoValue = new AIPhotoValue();
        // The id is the file name without its last extension. For example, /x/y/img1.jpg gives
        // fileName img1.jpg and id img1. Note this method also copies the file into the image
        // folder and writes the rule into aiPhotoBean.
        photoValue.localPath = imagePath;
        photoValue.identityId = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.lastIndexOf("."));
        photoValue.fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
        photoValue.createtime = TrueTimeService.getTrueTime();
        photoValue.controlType = parentTitle;
        photoValue.waterMark = restWatermakr();
        FileUtil.copy(photoValue.localPath, PathConstant.IMAGEPATH + "/" + photoValue.fileName);
        aiPhotoBean.rule = rule;//检测规则集
        if (isNonBlockingTips()) {//不阻塞提示时先加入图片
            // In non-blocking mode the photo appears at once with a compressing tip. In blocking
            // mode it is added only when the chain's final step calls refreshThumbView.
            photoData.add(photoValue);
            refreshView(true);
            setOnCurrentTip(imagePath, "图片压缩中", false);
        }
        return photoValue;
    }

    private WaterMark restWatermakr() {
        // The composite comes from the form config, while style and position come from this view's
        // setters. The description is produced fresh on each call.
        WaterMark waterMark = new WaterMark();
        waterMark.waterMarkComposite = aiPhotoBean.waterMarkComposite;
        waterMark.waterMarkDes = waterMarkHandler != null ? waterMarkHandler.makeWaterMark() : "";
        waterMark.waterMarkStyle = waterMarkStyle;
        waterMark.waterMarkPosition = waterMarkPosition;
        return waterMark;
    }

    private AIImageUri getInitAiImageUri(String imagePath) {
        // Uses the same name and id split as initAiPhotoValue, but without the file copy,
        // timestamp or list changes.
        AIImageUri imageUri = new AIImageUri();
        imageUri.localPath = imagePath;
        imageUri.identityId = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.lastIndexOf("."));
        imageUri.fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
        return imageUri;
    }

    public boolean isNonBlockingTips() {
        // Reads aiPhotoBean directly, so calling it before setControlBean throws. Only the exact
        // value "1" enables non-blocking tips.
        return "1".equals(aiPhotoBean.nonBlockingTips);
    }

    private void refreshViewModelData(AIPhotoValue photoValue) {
        // Matches by local file path, so every view model for that path receives the updated
        // photo.
        for (AIPhotoViewModelData viewModelData : viewModelData) {
            if (TextUtils.equals(viewModelData.getFilePath(), photoValue.localPath)) {
                viewModelData.setData(photoValue);
            }
        }
    }

    /**
     * 会判断是否需要进行伪图检测
     */
    private void doDetect(AIPhotoValue value, AIPhotoBean aiPhotoBean, boolean upData) {
        //检测前参数拼接
        UploadImagePhotoRequest aiDetectPhotoRequest = new UploadImagePhotoRequest<>();
        // All three requests report through the shared refreshListener. They are added in this
        // order: upload, the fake check if enabled, SKU detection, then the final tip step.
        aiDetectPhotoRequest.setRefreshListener(refreshListener);
        AiFakePhotoRequest aiFakePhotoRequest = new AiFakePhotoRequest<>();
        aiFakePhotoRequest.setRefreshListener(refreshListener);
        AiSkuPhotoRequest aiSkuPhotoRequest = new AiSkuPhotoRequest<>();
        aiSkuPhotoRequest.setRefreshListener(refreshListener);
        AiRequestBase.BuilderManger manager = new AiRequestBase.Builder<>().with((Activity) context, aiPhotoBean);
        manager.addRequest(aiDetectPhotoRequest);//上传照片并请求检测
        if (isFakeDetect()) {
            manager.addRequest(aiFakePhotoRequest);
        }
        //exif信息写入
        if (!value.finishExif) {
            try {
                HashMap<String, String> exifMap = RSA.getExifMap();
                LbsOption locationOption = new LbsOption(QuaroraLBSType.AMAP_BD_MIX);
                LocationValue locationValue = QuaroraLBSService.INSTANCE.getLocationCache(context, locationOption);
                exifMap.put("watermark", value.waterMark.waterMarkDes);
                exifMap.put("location", locationValue.toExifLoationString());
                String result = RSA.encryptByPublicKey(context, RSA.getExifMapString(exifMap));
                RSA.setExifValue(value.localPath, result);
            } catch (Exception e) {
            }
        }
        manager.addRequest(aiSkuPhotoRequest).addRequest(new AiRequest<AIPhotoValue>() {
            @Override
            public void doRequest(AIPhotoValue detectValue) {
                // The final step shows the recognised tip when tips are non-blocking or this is a
                // retry, because the photo is already listed. Otherwise it appends the photo
                // through refreshThumbView.
                if (isNonBlockingTips() || upData) {
                    setOnCurrentTip(detectValue.localPath, "已识别", false);
                } else {
                    refreshThumbView(detectValue);
                }
            }

            @Override
            public void cancel() {
            }

            @Override
            public void requestException(Exception e) {
                // Any exception from the chain shows one fixed alert asking the user to delete and
                // retake the photo.
                ExceptionAlert.INSTANCE.show((Activity) context, new Exception("图片新增异常"), "图片新增异常，请删除重拍");
            }
        }).build().call(value, groupId);
    }

    private void deleteItem(AIPhotoValue photoValue) {
        // Removes only the first photo whose local path matches, then redraws inline so listeners
        // see the removal.
        try {
            Iterator<AIPhotoValue> iterator = photoData.iterator();
            while (iterator.hasNext())
                if (TextUtils.equals(iterator.next().localPath, photoValue.localPath)) {
                    iterator.remove();
                    break;
                }
            refreshView(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当前状态
     *
     * @param imagePath 图片
     * @param message   状态提示
     */
    public void setOnCurrentTip(String imagePath, String message, boolean isUnblock) {
        // Finds the adapter item with this path and passes the grid child at the same index to the
        // adapter's progress update. If no item matches, nothing happens.
        for (int i = 0; i < adapter.getCount(); i++) {
            AIPhotoValue millionPhoto = adapter.getItem(i);
            if (!TextUtils.equals(millionPhoto.localPath, imagePath)) {
                continue;
            }
            adapter.refreshProgress(getChildAt(i), message, i, isUnblock);
            break;
        }
    }

    public void setExifMapChangeListener(OnExifMapChangeListener onExifMapChangeListener) {
        this.onExifMapChangeListener = onExifMapChangeListener;
    }

    private void refreshThumbView(AIPhotoValue photoValue) {
        ((Activity) getContext()).runOnUiThread(() -> {
            // A retried photo is already in the grid; only a new one is appended.
            if (!photoData.contains(photoValue)) {
                photoData.add(photoValue);
            }
            refreshView(true);
        });
    }

    private void startShopHeadDetect() {
        // Forces the SDK custom camera on for this capture and restores the previous flag inside
        // the callback. The photo is kept only when both a path and a location arrive.
        boolean customCamera = XwAiSdk.getInstance().getConfig().isCustomCamera();
        XwAiSdk.getInstance().getConfig().setCustomCamera(true);
        Activity activity = (Activity) context;
        XwAiSdk.getInstance().getPhotoWithLocation(activity, (path, location) -> {
            XwAiSdk.getInstance().getConfig().setCustomCamera(customCamera);
            if (!TextUtils.isEmpty(path) && location != null) {
                String name = path.substring(path.lastIndexOf("/") + 1);
                String newPath = PathConstant.IMAGEPATH;
                FileUtil.copy(path, newPath + "/" + name);
                AIImageUri photoWithLocation = new AIImageUri();
                photoWithLocation.createtime = TrueTimeService.getTrueTime();
                photoWithLocation.fileName = name;
                photoWithLocation.httpUrl = "";
                photoWithLocation.localPath = newPath + "/" + name;
                String format = "{\"xmin\":\"%s\",\"ymin\": \"%s\",\"xmax\": \"%s\",\"ymax\": \"%s\"}";
                // The bounding box is stored as a JSON string with each coordinate quoted. For
                // example, xmin 10, ymin 20, xmax 200 and ymax 300 give xmin "10" through ymax
                // "300".
                photoWithLocation.detectResult = String.format(format, location.getXmin(), location.getYmin(), location.getXmax(), location.getYmax());
                // The id cuts at the first dot, unlike the other paths, which cut at the last one.
                // So a.b.jpg gives id a here.
                photoWithLocation.identityId = name.substring(0, name.indexOf("."));
                // The watermarked result is appended directly and skips the detection chain, then
                // the external listener hears about the capture.
                AIHandlePhotoService.handlePhoto(photoWithLocation, getContext(), waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite, quality, false, QuaroraPhotoService.autoBackupPic(), true, data -> {
                    AIPhotoValue value = new AIPhotoValue(data);
                    photoData.add(value);
                    refreshView(true);
                    if (listener != null) {
                        listener.onCamera(data);
                    }
                });
            }
        });
    }

    private void getSkuResult(AIPhotoValue photoValue, int position) {
        // Shop-head photos just open the viewer with the same delete handling as a normal tap.
        // Other types use the configured detection name, or derive it from the group title when
        // the code is unknown.
        if (TextUtils.equals(aiPhotoBean.detectType, "4")) {
            AIQuaroraPhotoService.show(getContext(), photoData, readonly, position, true,
                    new OnAIPhotoEditListener() {
                        @Override
                        public void onDelete(AIImageUri imageUri, int position) {
                            photoData.remove(position);
                            refreshView(true);
                            if (listener != null) {
                                listener.onDelete(imageUri, position);
                            }
                        }
                    });
        } else {
            String detectType;
            if (TextUtils.isEmpty(numberTypeToAIType(aiPhotoBean.detectType))) {
                detectType = AISwitch.Companion.aiDetectType(parentTitle);
            } else {
                detectType = numberTypeToAIType(aiPhotoBean.detectType);
            }
            if (isNonBlockingTips()) {
                // In non-blocking mode only a photo with detectStatus 0 goes on. It builds a small
                // result from the stored file URL, type, fake flag and watermark text, without
                // calling the SKU service. An empty URL does nothing.
                if (photoValue.detectStatus == 0) {
                    OSSStorageService.Companion.getFileFullUrl("", photoValue.createtime, photoValue.fileName, url -> {
                        if (!TextUtils.isEmpty(url)) {
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("type", detectType);
                            //去掉url中的查询参数
                            jsonObject.addProperty("originUrl", url.substring(0, url.indexOf("?")));
                            jsonObject.addProperty("isFake", photoValue.isFake);
                            jsonObject.addProperty("waterTmep", photoValue.waterMark.waterMarkDes);
                            photoValue.detectResult = jsonObject.toString();
                            goSkuDetailPage(photoValue);
                        }
                        return null;
                    });
                }
            } else {
                // Blocking mode shows a progress dialog, resolves the file URL and queries the SKU
                // result, closing the dialog on either outcome. An empty response means
                // recognition is still running, so the user is asked to try later.
                ProgressDialog progressDialog = new ProgressDialog((Activity) getContext(), "请求中，请稍候");
                OSSStorageService.Companion.getFileFullUrl("", photoValue.createtime, photoValue.fileName, url -> {
                    XwAiSdk.getInstance().findSKUResult(detectType, url, photoValue.identityId, new HttpRequestCallback<String>() {
                        @Override
                        public void onFailure(AIException e) {
                            progressDialog.closeProgress();
                            // 10002 识别等待中
                            if (e.getErrorCode() == 10002) {
                                AITipDialog.Companion.showInfo((Activity) getContext(), "识别等待中，请稍后查看");
                            } else {
                                AITipDialog.Companion.showError((Activity) getContext(), e.getErrorMessage());
                            }
                        }

                        @Override
                        public void onResponse(String detectResult) {
                            progressDialog.closeProgress();
                            if (TextUtils.isEmpty(detectResult)) {
                                AITipDialog.Companion.showInfo((Activity) getContext(), "识别中，请稍后再试");
                            } else {
                                photoValue.detectResult = detectResult;
                                goSkuDetailPage(photoValue);
                            }
                        }
                    });
                    return null;
                });
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }


    private class PhotoAdapter extends AiPhotoGridViewBaseAdapter<AIPhotoValue> {
        /**
         * Registers the shared click listener in its constructor, so every adapter this view
         * rebuilds behaves the same way.
         */
        PhotoAdapter(Context context, List<AIPhotoValue> images) {
            super(context, images);
            setOnGridItemClickListener(itemClickListener);
        }
    }

    /**
     * Each selected image is copied without a watermark into a new UUID-named file.
     */
    class OnAlbum implements OnAIAlbumListener {

        @Override
        public void onAlbum(List<AIImageUri> images) {
            // An empty or null selection does nothing. Several images are split into single calls,
            // so each one gets its own file, photo record and detection chain.
            if (images == null || images.size() == 0) {
                return;
            }
            if (images.size() > 1) {
                for (AIImageUri image : images) onAlbum(Collections.singletonList(image));
                return;
            }
            // Each image gets a fresh UUID file name in the app image folder, so repeated picks of
            // the same image never collide.
            String fileName = UUID.randomUUID().toString() + ".jpg";
            String folder = PathConstant.IMAGEPATH;
            try {
                File file = FileUtil.createFile(folder, fileName);
                AIImageUri imageUri = images.get(0);
                AIHandlePhotoService.handleNoWaterPhoto(imageUri, file, getContext(), waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite, quality, false, false, uri -> {
                    // The processed file is copied into the image folder again, and in
                    // non-blocking mode it is listed at once before detection starts.
                    AIPhotoValue value = initAiPhotoValue(uri.localPath);
                    doDetect(value, aiPhotoBean, false);
                    //exif信息写入
                    if (!value.finishExif) {
                        // As in doDetect, errors while writing EXIF are swallowed, so a location
                        // or encryption failure does not stop the flow.
                        try {
                            HashMap<String, String> exifMap = RSA.getExifMap();
                            LbsOption locationOption = new LbsOption(QuaroraLBSType.AMAP_BD_MIX);
                            LocationValue locationValue = QuaroraLBSService.INSTANCE.getLocationCache(context, locationOption);
                            exifMap.put("watermark", value.waterMark.waterMarkDes);
                            exifMap.put("location", locationValue.toExifLoationString());
                            String result = RSA.encryptByPublicKey(context, RSA.getExifMapString(exifMap));
                            RSA.setExifValue(value.localPath, result);
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
                // If the target file cannot be created, the error is only logged and that image is
                // skipped.
                e.printStackTrace();
            }
        }
    }
}
