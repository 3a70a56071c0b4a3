/*
 * Backs an AI photo-splicing form control. It holds captured photos as rows (a list of lists),
 * turns them into JSON for the form engine, and parses JSON back into rows. It also wires an
 * AISplicePhotoView to this object as observer, callback and event sink. setModel fills bean
 * defaults, then viewDidLoad configures the view from that bean, including a watermark built from
 * stored flags, the user, the page and an asynchronous location lookup. For each row the view
 * sends to doDetect, a request chain runs, is kept in detectTasks and copies its results into the
 * view-model rows as progress arrives. Form events go out through execEvent2 with a "__linkparam"
 * memory value.
 */
package com.ixrenix.quarora.form.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback;
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.OnValueChangeListener;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.base.component.vm.DataVM;
import com.ixrenix.apaas.base.component.vm.FormViewType;
import com.ixrenix.apaas.base.component.vm.MemoryVM;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol;
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.engine.form.WaterMarkStore;
import com.ixrenix.apaas.engine.persistence.ServiceID;
import com.ixrenix.apaas.lbs.LbsOption;
import com.ixrenix.apaas.lbs.QuaroraLBSService;
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.util.WaterMarkHandler;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlertKt;
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo;
import com.ixrenix.apaas.utils.GsonUtil;
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel;
import com.ixrenix.apaas.widget.bean.FileStorage;
import com.ixrenix.apaas.widget.view.date.DateUtil;
import com.ixrenix.apaas.widget.view.date.DateValue;
import com.ixrenix.apaas.widget.view.photo.PhotoDisplayMode;
import com.ixrenix.apaas.widget.view.photo.PhotoQuality;
import com.ixrenix.apaas.widget.view.photo.PhotoSource;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkPosition;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle;
import com.ixrenix.quarora.ai.AISwitch;
import com.ixrenix.quarora.aiphoto.AISplicePhotoViewCallBack;
import com.ixrenix.quarora.aiphoto.groupview.AISplicePhotoView;
import com.ixrenix.quarora.base.AiRequestBase;
import com.ixrenix.quarora.base.AiSpliceRequest;
import com.ixrenix.quarora.bean.AIPhotoValue;
import com.ixrenix.quarora.bean.AIPhotoViewModelData;
import com.ixrenix.quarora.bean.AiDetectCount;
import com.ixrenix.quarora.form.model.AISplicePhotoBean;
import com.ixrenix.quarora.imp.AiCompleteRequest;
import com.ixrenix.quarora.imp.AiFakeListPhotoRequest;
import com.ixrenix.quarora.imp.AiMergePhotoRequest;
import com.ixrenix.quarora.imp.AiSkuListPhotoRequest;
import com.ixrenix.quarora.imp.AigcListPhotoRequest;
import com.ixrenix.quarora.imp.UploadImageListPhotoRequest;
import com.ixrenix.quarora.interfaces.OnEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AISplicePhotoViewModel extends FormControlViewModel implements SimpleValueProtocol,
        ConstraintCheckProtocol, FileTakerProtocol, AISplicePhotoViewCallBack {

    /**
     * Appended to the watermark when location fails. Also returned as the whole watermark when
     * building the default watermark throws.
     */
    private String Tag = "定位失败";
    OnValueChangeListener watcher;

    /**
     * Photo rows read by serialization, upload info and the required-tip check. onPhotoValueChange
     * replaces the whole list, and updateView's default branch clears and refills it.
     */
    private List<List<AIPhotoViewModelData>> photos = new ArrayList<>();
    /**
     * Detection tasks keyed by the photo row's hashCode, taken after doDetect has assigned ids.
     * Only cancelDetect removes entries.
     */
    private final HashMap<Integer, DetectTask> detectTasks = new HashMap<>();
    /**
     * One group id per view-model instance, passed to every detection chain this control starts.
     */
    private final String detectGroupId = ServiceID.INSTANCE.getID();
    /**
     * Shared with the view through setDeleteList, so the view fills it. packUpValue serializes it
     * under the "deleteInfo" component.
     */
    private List<AIPhotoViewModelData> deletePhotos = new ArrayList<>();
    /**
     * Counter object shared with the view through setAiDetectCount. Its three counts are read back
     * for "aiSdkStatistics".
     */
    private AiDetectCount aiDetectCount = new AiDetectCount();

    /**
     * build is kept so cancelDetect can cancel the chain. photoRow holds the values the requests
     * mutate, and vmRow is the view-model row that syncDetectTask copies them into by index.
     */
    private static class DetectTask {
        AiRequestBase<List<AIPhotoValue>> build;
        List<AIPhotoValue> photoRow;
        List<AIPhotoViewModelData> vmRow;
    }

    /**
     * Raw watermark text or expression. setModel takes it from the bean, viewDidLoad may rebuild
     * it, the location callback appends to it, and setProperty replaces it.
     */
    @Expose
    private String watermark;

    // "le:" 表达式按日期格式化，"fly:" 表达式直接取解析结果，其余原样返回
    private WaterMarkHandler waterMarkHandler = new WaterMarkHandler() {
        // Builds the watermark for each photo. A "le:" value is parsed as a date and shown as
        // "yyyy-MM-dd HH:mm". A "fly:" value yields the parsed result. Anything else comes back
        // unchanged, and any exception yields "".
        @Override
        public String makeWaterMark() {
            try {
                // Every value is parsed before the prefix check, but the parsed result is used
                // only for the two prefixed forms.
                String parsed = AISplicePhotoViewModel.this.parseLogicExpression(watermark);
                if (watermark.startsWith("le:")) {
                    DateValue dateValue = new DateValue(parsed);
                    // When the parsed date is empty, the raw expression, prefix included, is
                    // returned as the watermark.
                    if (!TextUtils.isEmpty(dateValue.get())) {
                        dateValue.setFormat("yyyy-MM-dd HH:mm");
                        return dateValue.getText();
                    }
                    return watermark;
                }
                if (watermark.startsWith("fly:")) {
                    return parsed;
                }
                return watermark;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    };

    /**
     * Assumes setModel received an AISplicePhotoBean; any other ControlBean makes this cast throw.
     */
    private AISplicePhotoBean getModel() {
        return (AISplicePhotoBean) this.model;
    }


    /**
     * Stores the bean and replaces empty string fields with defaults, so later checks can compare
     * against "0" or "1". For example, an empty arearateScale becomes "0.4" and an empty
     * cameraOpenType becomes "2".
     */
    @Override
    public void setModel(ControlBean controlBean) {
        // The superclass stores the bean in model, which getModel reads.
        super.setModel(controlBean);
        AISplicePhotoBean bean = (AISplicePhotoBean) controlBean;
        this.bean = bean;
        this.bean.cameraOpenType = TextUtils.isEmpty(this.bean.cameraOpenType) ? "2" : this.bean.cameraOpenType;
        this.bean.aicompress = TextUtils.isEmpty(this.bean.aicompress) ? "0" : this.bean.aicompress;
        this.bean.singleQuantity = TextUtils.isEmpty(this.bean.singleQuantity) ? "0" : this.bean.singleQuantity;
        this.bean.spliceQuantity = TextUtils.isEmpty(this.bean.spliceQuantity) ? "0" : this.bean.spliceQuantity;
        this.bean.cameraObliqueType = !TextUtils.isEmpty(this.bean.cameraObliqueType) ? this.bean.cameraObliqueType : "2";
        this.bean.pricedetect = TextUtils.isEmpty(this.bean.pricedetect) ? "0" : this.bean.pricedetect;
        this.bean.arearateScale = TextUtils.isEmpty(this.bean.arearateScale) ? "0.4" : this.bean.arearateScale;
        this.bean.hookCheck = !TextUtils.isEmpty(this.bean.hookCheck) ? this.bean.hookCheck : "0";
        watermark = this.bean.waterMark;
    }
    /**
     * The same object as model, typed as AISplicePhotoBean so its fields can be written directly.
     */
    private AISplicePhotoBean bean;

    @Override
    protected FormViewBehavior initView(Context context) {
        // The view receives the display mode and the bean, and reads its own settings from the
        // bean.
        return new AISplicePhotoView(context, getMode(), getModel());
    }

    @Override
    public FormViewType getFormViewType() {
        return FormViewType.Input;
    }

    /**
     * Configures the loaded view from the bean, then pushes the current photos. The watermark is
     * resolved before the handler is attached. The callback, observer and delete list are linked
     * so the view reports changes and detection requests back here.
     */
    @Override
    public void viewDidLoad(FormViewBehavior behavior) {
        super.viewDidLoad(behavior);
        if (behavior instanceof AISplicePhotoView) {
            AISplicePhotoView view = (AISplicePhotoView) behavior;
            // Any display mode other than NORMAL, or a Sheet view style, switches the view to
            // table layout.
            boolean isTable = PhotoDisplayMode.from(getMode()) != PhotoDisplayMode.NORMAL;
            if (getViewStyle() == ViewStyle.Sheet || isTable) {
                view.setTablePhoto(true);
            }
            view.setTitle(getTitle());
            view.setTips(getTips());
            view.setStorage(FileStorage.Companion.match(getModel().storage).getValue());
            view.setRequired("1".equals(required));
            view.setReadonly("1".equals(readonly));
            // source, maxNumber and compression go through Integer.parseInt when non-empty, so a
            // non-numeric value throws. Empty values fall back to Camera, 999 and Compress_2.
            view.setSource(TextUtils.isEmpty(getModel().source) ? PhotoSource.Camera : PhotoSource.match(Integer.parseInt(getModel().source)));
            view.setMaxCount(TextUtils.isEmpty(getModel().maxNumber) ? 999 : Integer.parseInt(getModel().maxNumber));
            view.setGuideURL(getModel().guideURL);
            view.setAsyncTip(getModel().asyncTip);
            view.setWaterMarkComposite("attached");
            view.setWaterMarkStyle(TextUtils.isEmpty(getModel().waterMarkStyle) ? PhotoWaterMarkStyle.CLEAR : PhotoWaterMarkStyle.match(getModel().waterMarkStyle));
            view.setWaterMarkPosition(TextUtils.isEmpty(getModel().watermarkposition) ? PhotoWaterMarkPosition.BOTTOM : PhotoWaterMarkPosition.match(getModel().watermarkposition));
            view.setCompressQuality(TextUtils.isEmpty(getModel().compression) ? PhotoQuality.Compress_2 : PhotoQuality.match(Integer.parseInt(getModel().compression)));
            // May start an asynchronous location lookup. The handler is attached here only if the
            // text is already non-empty; otherwise the location callback attaches it once the
            // address arrives.
            this.watermark = this.defaultWaterMarkInfo(this.watermark);
            if (!TextUtils.isEmpty(watermark)) {
                view.setWaterMarkHandler(waterMarkHandler);
            }
            view.setViewObservable(this);
            view.setControlBean(this.bean);
            view.setCallBack(this);
            view.setEventListener(this.onEventListener);
            view.setDeleteList(deletePhotos);
            view.setAiDetectCount(aiDetectCount);
        }
        refreshView();
    }


    /**
     * Builds a default watermark from the JSON in WaterMarkStore when the control has none. Each
     * of "time", "username", "pagename" and "address" set to "1" adds a space-joined part. For
     * example, time "1" and username "1" give the formatted time, a space, then the user name. If
     * time is not "1", the text starts empty, so the result begins with a space.
     */
    private String defaultWaterMarkInfo(String watermark) {
        FormViewModelCallback formViewModelCallback = getFormViewModelCallback();
        PageBean pageBean = null;
        if (formViewModelCallback != null) {
            pageBean = formViewModelCallback.getPageBean();
        }
        AccountInfo accountInfo = UserInfo.Companion.getAccountInfo();
        String watermarkStringInfo = WaterMarkStore.Companion.getWatermark();
        // Gson returns null for a null or empty stored string. The block is then skipped and the
        // current watermark is returned unchanged.
        JsonObject watermarkObject = new Gson().fromJson(watermarkStringInfo, JsonObject.class);
        if (watermarkObject != null) {
            // The stored JSON must contain all four keys, because they are read before the try
            // block below.
            String time = watermarkObject.get("time").getAsString();
            String username = watermarkObject.get("username").getAsString();
            String pagename = watermarkObject.get("pagename").getAsString();
            String address = watermarkObject.get("address").getAsString();
            // A watermark already configured on the control is kept, and none of the flags apply.
            if (!TextUtils.isEmpty(watermark) && !watermark.equals("")) {
                return this.watermark;
            }
            try {
                if ("1".equals(time)) {
                    // Uses ImageLoader's time rather than the device clock, formatted to seconds.
                    this.watermark = DateUtil.paseStamp2Date(ImageLoader.INSTANCE.getTrueTime(), "yyyy-MM-dd HH:mm:ss");
                } else {
                    this.watermark = "";
                }
                if ("1".equals(username)) {
                    String userName = accountInfo != null ? accountInfo.getUserInfoName() : "";
                    this.watermark = this.watermark + " " + userName;
                }
                if ("1".equals(pagename)) {
                    String pageTitle = pageBean != null ? pageBean.getTitle() : "";
                    this.watermark = this.watermark + " " + pageTitle;
                }
                if ("1".equals(address)) {
                    // The lookup completes after this method has returned. The address, or Tag on
                    // failure, is appended to this.watermark later. Only the success path
                    // re-attaches the handler to the view.
                    LbsOption lbsOption = new LbsOption().setScene("AI拼接控件");
                    QuaroraLBSService.INSTANCE.doLocation(getContext(), lbsOption, new OnLocationResultListener() {
                        @Override
                        public void onLocationStart() {
                        }

                        @Override
                        public void onLocationResult(LocationValue locationValue) {
                            AISplicePhotoViewModel.this.watermark = AISplicePhotoViewModel.this.watermark + " " + locationValue.getAddress();
                            if (behavior instanceof AISplicePhotoView) {
                                ((AISplicePhotoView) behavior).setWaterMarkHandler(waterMarkHandler);
                            }
                        }

                        @Override
                        public void onLocationScan(boolean b) {

                        }

                        @Override
                        public void onLocationFailed(String s) {
                            AISplicePhotoViewModel.this.watermark = AISplicePhotoViewModel.this.watermark + " " + Tag;
                        }
                    });
                }

            } catch (Exception e) {
                // viewDidLoad stores this return value, so after an exception the watermark
                // becomes Tag.
                e.printStackTrace();
                return Tag;
            }
        }
        // Returns the field, not the parameter, because the branches above build their result in
        // this.watermark.
        return this.watermark;
    }

    @Override
    public String getProperty(String property) {
        if (property.equals("title")) {
            // Once the view exists, its current title is preferred over the configured one.
            return behavior != null ? ((AISplicePhotoView) behavior).getTitle() : getTitle();
        }
        return super.getProperty(property);
    }

    /**
     * The superclass handles the property first. "watermark" matches case-insensitively, while
     * "title" needs an exact match.
     */
    @Override
    public void setProperty(String property, String value) {
        super.setProperty(property, value);
        if ("watermark".equalsIgnoreCase(property)) {
            // The replacement handler below returns this text verbatim, without the "le:" and
            // "fly:" parsing done by waterMarkHandler.
            this.watermark = value;
            if (behavior != null) {
                ((AISplicePhotoView) behavior).setWaterMarkHandler(new WaterMarkHandler() {
                    @Override
                    public String makeWaterMark() {
                        // Reads the field at call time, so a later setProperty changes the text
                        // without creating a new handler.
                        return watermark;
                    }
                });

            }
        }
        if (property.equals("title")) {
            if (behavior != null) {
                ((AISplicePhotoView) behavior).setTitle(value);
            }
            setOriginTitle(value);
        }
    }

    /**
     * Creates one upload entry per photo across all rows, using the bean's storage type, date-time
     * and file path. Photos with an empty date-time are skipped, and no photos give an empty list.
     */
    @Override
    public List<UploadFileInfo> fetchUploadFileInfo() {
        List<UploadFileInfo> fileInfoList = new ArrayList<>();
        if (photos != null && photos.size() != 0) {
            for (List<AIPhotoViewModelData> photoRow : photos) {
                for (AIPhotoViewModelData photo : photoRow) {
                    if (TextUtils.isEmpty(photo.getDateTime())) {
                        continue;
                    }
                    UploadFileInfo fileInfo = new UploadFileInfo(FileStorage.Companion.match(getModel().storage).getValue(), photo.getDateTime(), photo.getFilePath());
                    fileInfoList.add(fileInfo);
                }
            }
        }
        return fileInfoList;
    }

    private boolean showRequiredTip = false;

    @Override
    public void setCheckResult(boolean isSuccess, String tips) {
        // Recorded even before the view exists, so a later refreshView can still show the tip.
        showRequiredTip = !isSuccess;

        if (behavior == null) return;
        behavior.refreshViewAfterValidate(isSuccess, tips);
    }

    @Override
    public void resetCheckResult() {
        // The flag from the last setCheckResult is kept; only the tip is recomputed against the
        // current photos.
        refreshRequiredTip();
    }

    private void refreshRequiredTip() {
        if (behavior instanceof AISplicePhotoView) {
            AISplicePhotoView view = (AISplicePhotoView) behavior;
            boolean tip = false;
            if (showRequiredTip) {
                // The error tip needs both a failed check and no rows. A list holding one empty
                // row, [[]], counts as non-empty and shows no tip.
                if (photos == null || photos.isEmpty()) {
                    tip = true;
                }
            }
            view.setErrorTip(tip);
        }
    }

    /**
     * Last value received under the "rule" component, forwarded to the view.
     */
    private String rule;

    @Override
    public void updateValue(Object value, SetterPropertyMixture setterPropertyMixture) {
        // A null mixture maps to "", which updateView treats as photo JSON.
        String key = setterPropertyMixture != null ? setterPropertyMixture.getComponent() : "";
        String valueStr = value != null ? value.toString() : null;
        updateView(key, valueStr);
    }

    @Override
    public String fetchValue(GetterPropertyMixture getterPropertyMixture) {
        // A null mixture maps to "", which selects the full photo serialization with detection
        // fields.
        String key = getterPropertyMixture != null ? getterPropertyMixture.getComponent() : "";
        return packUpValue(key);
    }

    private void updateView(String key, String valueStr) {
        // "copilot", "copilotvalue" and "rule" update view settings; any other key, null included,
        // replaces the photos.
        switch (key == null ? "" : key) {
            case "copilot":
                if (TextUtils.isEmpty(valueStr)) {
                    return;
                }
                if (behavior == null) return;
                ((AISplicePhotoView) behavior).setAigcSorce(valueStr);
                break;
            case "copilotvalue":
                // Only payloads that contain "standardScore" reach the view; anything else is
                // silently ignored.
                if (TextUtils.isEmpty(valueStr) || !valueStr.contains("standardScore")) {
                    return;
                }
                if (behavior == null) return;
                ((AISplicePhotoView) behavior).setAigcRule(valueStr);
                break;
            case "rule":
                // Stored even when the view is missing, so the value can still be held here.
                rule = valueStr;
                if (behavior == null) return;
                ((AISplicePhotoView) behavior).setRule(rule);
                break;
            default:
                // Unparseable or empty JSON leaves photos empty, and the view is then refreshed
                // with no rows.
                photos.clear();
                photos.addAll(parseJsonPhotos(valueStr));
                refreshView();
                break;
        }
    }

    private String packUpValue(String component) {
        switch (component) {
            // One nested array per row, leaving out cameraType 1 photos. A single row containing
            // only cameraType 1 photos gives "[[]]", not "", because each row adds an entry.
            case "copilot":
                if (photos == null || photos.size() == 0) {
                    return "";
                }
                JsonArray copilotArray = getResultBeCopilot(photos);
                if (copilotArray.size() > 0) {
                    return copilotArray.toString();
                }
                return "";
            case "deleteInfo":
                // Deleted photos are returned as a flat array, not nested by row, with a
                // deleteType on each entry.
                JsonArray deleteArray = getResultJsonArrayItem(component, deletePhotos);
                if (deleteArray.size() > 0) {
                    return deleteArray.toString();
                }
                return "";
            // Always returns an object with the three counters, even when no detection has run.
            case "aiSdkStatistics":
                JsonObject aiDetectObject = new JsonObject();
                aiDetectObject.addProperty("fakeNum", aiDetectCount.getFakeNum());
                aiDetectObject.addProperty("skuNum", aiDetectCount.getSkuNum());
                aiDetectObject.addProperty("spliceNum", aiDetectCount.getSpliceNum());
                return aiDetectObject.toString();
            default:
                if (photos == null || photos.size() == 0) {
                    return "";
                }
                // Rows stay nested. The detection fields are added only for "", "allFileInfo" and
                // "onvaluechange" (see getResultJsonArrayItem).
                JsonArray array = getResultJsonArray(component, photos);
                if (array.size() > 0) {
                    return array.toString();
                }
                return "";
        }
    }

    private JsonArray getResultBeCopilot(List<List<AIPhotoViewModelData>> photos) {
        JsonArray array = new JsonArray();
        for (List<AIPhotoViewModelData> rows : photos) {
            JsonArray copilotArray = getResultItem(rows);
            array.add(copilotArray);
        }
        return array;
    }

    /**
     * Builds the entries the copilot value uses. photoUrl is the photo's httpUrl when present,
     * otherwise a storage URL built from source and datetime. sceneType maps the bean's
     * detectType.
     */
    private JsonArray getResultItem(List<AIPhotoViewModelData> photosItem) {
        JsonArray arrayItem = new JsonArray();
        for (AIPhotoViewModelData item : photosItem) {
            if (item.getCameraType() == 1) {
                continue;
            }
            JsonObject object = new JsonObject();
            object.addProperty("photoUrl", TextUtils.isEmpty(item.getHttpUrl()) ? getUrl(item.getSource(), item.getDatetime()) : item.getHttpUrl());
            object.addProperty("photoBatchId", item.getPhotoBatchId());
            object.addProperty("photoId", item.getPhotoId());
            object.addProperty("sceneType", AISwitch.Companion.numberTypeToAIType(getModel().detectType));
            arrayItem.add(object);
        }
        return arrayItem;
    }

    private JsonArray getResultJsonArray(String component, List<List<AIPhotoViewModelData>> photos) {
        JsonArray array = new JsonArray();
        for (List<AIPhotoViewModelData> rows : photos) {
            JsonArray jsonArray = getResultJsonArrayItem(component, rows);
            array.add(jsonArray);
        }
        return array;
    }

    /**
     * Serializes one row. An item with no title takes the control's title, and mergeId is written
     * only for cameraType 1.
     */
    private JsonArray getResultJsonArrayItem(String component, List<AIPhotoViewModelData> photosItem) {
        JsonArray itemArray = new JsonArray();
        for (AIPhotoViewModelData item : photosItem) {
            JsonObject object = new JsonObject();
            String itemTitle = item.getTitle();
            if (TextUtils.isEmpty(itemTitle)) {
                itemTitle = getModel().getTitle();
            }
            object.addProperty("title", itemTitle);
            object.addProperty("filePath", item.getFilePath());
            object.addProperty("datetime", item.getDatetime());
            object.addProperty("source", item.getSource());
            object.addProperty("storage", FileStorage.Companion.match(getModel().storage).getValue());
            object.addProperty("isFake", item.isFake());
            object.addProperty("cameraType", item.getCameraType());
            object.addProperty("identityId", item.getIdentityId());
            object.addProperty("httpUrl", item.getHttpUrl());
            if (item.getCameraType() == 1) {
                object.addProperty("mergeId", item.getMergeId());
            }
            object.addProperty("watermark", item.getWatermark());
            // Detection results go only into full values and delete info. priceResult is added
            // when pricedetect is "1", and deleteType only for "deleteInfo".
            if (TextUtils.isEmpty(component) || "allFileInfo".equals(component) || "onvaluechange".equals(component) || "deleteInfo".equals(component)) {
                object.addProperty("detectResult", item.getDetectResult());
                if ("1".equals(getModel().pricedetect)) {
                    object.addProperty("priceResult", item.getPriceResult());
                }
                if ("deleteInfo".equals(component)) {
                    object.addProperty("deleteType", item.getDeleteType());
                }
            }
            itemArray.add(object);
        }
        return itemArray;
    }

    /**
     * Expects an array of arrays of objects, and skips rows that are not arrays and elements that
     * are not objects. For example, "[{},[{}]]" gives one row with one photo. Rows parsed before
     * an exception are kept.
     */
    private List<List<AIPhotoViewModelData>> parseJsonPhotos(String jsonString) {
        List<List<AIPhotoViewModelData>> res = new ArrayList<>();
        if (TextUtils.isEmpty(jsonString)) return res;
        try {
            JsonArray array = new Gson().fromJson(jsonString, JsonArray.class);
            for (JsonElement row : array) {
                if (!(row instanceof JsonArray)) {
                    continue;
                }
                List<AIPhotoViewModelData> rowList = new ArrayList<>();
                for (JsonElement element : ((JsonArray) row)) {
                    if (!(element instanceof JsonObject)) continue;
                    rowList.add(new AIPhotoViewModelData((JsonObject) element));
                }
                res.add(rowList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * 获取文件地址（不含查询参数）
     */
    private static String getUrl(String source, String dateTime) {
        // Returns the full URL with its query part cut off. The result is "" when the lookup
        // throws.
        String url = "";
        try {
            // The query part is cut off below, so the result holds only scheme, host and path.
            String fileUrl = OSSStorageService.Companion.getFileFullUrl("", dateTime, source);
            url = fileUrl;
            if (fileUrl.contains("?")) {
                url = fileUrl.substring(0, fileUrl.indexOf("?"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Does nothing before the view exists. Otherwise it pushes the photos, then recomputes the
     * required tip against them.
     */
    private void refreshView() {
        if (behavior == null) return;
        behavior.refresh(new FormViewData<>(photos));
        refreshRequiredTip();
    }

    @Override
    public void onPhotoValueChange(List<? extends List<? extends AIPhotoViewModelData>> datas) {
        valueWillChange();
        List<List<AIPhotoViewModelData>> data = new ArrayList<>();
        for (List<? extends AIPhotoViewModelData> rows : datas) {
            List<AIPhotoViewModelData> item = new ArrayList<>();
            for (AIPhotoViewModelData item1 : rows) {
                item.add(item1);
            }
            data.add(item);
        }
        this.photos = data;
        valueDidChange();
    }

    @Override
    public void doDetect(List<AIPhotoValue> photoRow, List<? extends AIPhotoViewModelData> list) {
        if (!(behavior instanceof AISplicePhotoView)) return;

        AISplicePhotoView onDetectRequestListener = (AISplicePhotoView) behavior;

        AiSpliceRequest.RefreshListener listener = onDetectRequestListener.detectListener();

        // Without the view's listener, no request is built or started.
        if (listener == null) {
            return;
        }

        String batchId = ServiceID.INSTANCE.getID();
        for (AIPhotoValue aiPhotoValue : photoRow) {
            aiPhotoValue.photoId = ServiceID.INSTANCE.getID();
            aiPhotoValue.photoBatchId = batchId;
        }

        UploadImageListPhotoRequest uploadImageRequest = new UploadImageListPhotoRequest<>();
        uploadImageRequest.setRefreshListener(listener);
        uploadImageRequest.setAsyncTip(getModel().asyncTip);

        AigcListPhotoRequest aigcModelRequest = new AigcListPhotoRequest<>();
        aigcModelRequest.setRefreshListener(listener);
        aigcModelRequest.setAsyncTip(getModel().asyncTip);
        aigcModelRequest.setAigcModeList(onDetectRequestListener.aigcModelList());

        AiFakeListPhotoRequest fakeCheckRequest = new AiFakeListPhotoRequest<>();
        fakeCheckRequest.setRefreshListener(listener);

        AiSkuListPhotoRequest skuRequest = new AiSkuListPhotoRequest<>();
        skuRequest.setRefreshListener(listener);
        skuRequest.setAsyncTip(getModel().asyncTip);

        AiMergePhotoRequest mergePhotoRequest = new AiMergePhotoRequest<>();
        mergePhotoRequest.setRefreshListener(listener);
        mergePhotoRequest.setAsyncTip(getModel().asyncTip);

        // The context must be an Activity, or this cast throws.
        AiRequestBase.BuilderManger requestBuilder = new AiRequestBase.Builder<>().with((Activity) getContext(), getModel());

        requestBuilder.addRequest(uploadImageRequest);

        // The first photo's cameraType decides the chain. An empty row gives -1, which skips the
        // fake check but still qualifies for AIGC and SKU.
        int cameraType = photoRow.isEmpty() ? -1 : photoRow.get(0).cameraType;

        if (onDetectRequestListener.isOpenAigcDetect() && cameraType != 1) {
            requestBuilder.addRequest(aigcModelRequest);
        }

        // The fake check runs only for cameraType 0 rows and only when fakeDetect is "1".
        if (isFakeDetect() && cameraType == 0) {
            requestBuilder.addRequest(fakeCheckRequest);
        }

        // Merged rows (cameraType 1) use the merge request; every other row uses the SKU request.
        if (isSkuDetect() && isDetect()) {
            if (cameraType == 1) {
                requestBuilder.addRequest(mergePhotoRequest);
            } else {
                requestBuilder.addRequest(skuRequest);
            }
        }

        AiCompleteRequest completeRequest = new AiCompleteRequest<>();
        completeRequest.setRefreshListener(listener);
        requestBuilder.addRequest(completeRequest);

        DetectTask task = new DetectTask();

        // Final step of the chain. It clears isDoing on each value, copies the values into the
        // view-model row, republishes photos through onPhotoValueChange and refreshes the view.
        AiSpliceRequest<List<AIPhotoValue>> chainLineRequest = new AiSpliceRequest<List<AIPhotoValue>>() {
            @Override
            public void doRequest(List<AIPhotoValue> aiPhotoValues) {
                for (AIPhotoValue aiPhotoValue : aiPhotoValues) {
                    aiPhotoValue.isDoing = false;
                }
                AISplicePhotoViewModel.this.syncDetectTask(task, aiPhotoValues);
                AISplicePhotoViewModel.this.onPhotoValueChange(photos);
                AISplicePhotoViewModel.this.refreshView();
            }

            @Override
            public void cancel() {
            }

            @Override
            public void requestException(Exception exception) {
                // Any failure in the chain shows an alert asking the user to delete and retake the
                // photo.
                ExceptionAlertKt.showExceptionAlert((Activity) AISplicePhotoViewModel.this.getContext(), new Exception("图片新增异常"), "图片新增异常，请删除重拍");
            }
        };
        requestBuilder.addRequest(chainLineRequest);
        AiRequestBase<List<AIPhotoValue>> aiRequest = requestBuilder.build();
        task.build = aiRequest;
        task.photoRow = photoRow;
        task.vmRow = (List<AIPhotoViewModelData>) list;

        // The key is the row's hashCode after the ids above were written. onDetectProgress and
        // cancelDetect look tasks up by their requestId against these keys.
        detectTasks.put(photoRow.hashCode(), task);

        if (aiRequest != null) {
            aiRequest.call(photoRow, detectGroupId);
        }

    }

    @Override
    public void onDetectProgress(int requestId, int progress) {
        DetectTask task = detectTasks.get(requestId);
        if (task == null) {
            return;
        }
        syncDetectTask(task, task.photoRow);
        // At progress 13, each photo's ids and aigcResult are collected into a JSON list and
        // passed to onCopilotDetectEndEvent.
        if (progress == 13) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (AIPhotoValue aiPhotoValue : task.photoRow) {
                Map<String, Object> valueMap = new HashMap<>();
                valueMap.put("photoId", aiPhotoValue.photoId);
                valueMap.put("photoBatchId", aiPhotoValue.photoBatchId);
                valueMap.put("result", aiPhotoValue.aigcResult);
                list.add(valueMap);
            }
            String photoEndStr = GsonUtil.gsonString(list);
            onCopilotDetectEndEvent(photoEndStr);
        }
    }

    @Override
    public void cancelDetect(int requestId) {
        DetectTask task = detectTasks.remove(requestId);
        if (task == null || task.build == null) return;
        task.build.cancel();
    }

    // 同步检测任务变动
    private void syncDetectTask(DetectTask task, List<AIPhotoValue> aiPhotoValues) {
        // Copies by index. With three view-model photos and two values, only indexes 0 and 1 are
        // updated; extra values are ignored.
        if (task.vmRow == null) return;
        for (int i = 0; i < task.vmRow.size(); i++) {
            if (i >= aiPhotoValues.size()) continue;
            task.vmRow.get(i).setData(aiPhotoValues.get(i));
        }
    }

    // 模型配置判断
    private boolean isFakeDetect() {
        // Enabled only when fakeDetect is exactly "1".
        return TextUtils.equals("1", getModel().fakeDetect);
    }

    private boolean isDetect() {
        // TextUtils.equals treats null as different from "" and "0", so a null detectType counts
        // as enabled.
        return !TextUtils.equals("", getModel().detectType) && !TextUtils.equals("0", getModel().detectType);
    }

    private boolean isSkuDetect() {
        // Any value other than "0", null or empty included, enables SKU detection.
        return !TextUtils.equals("0", getModel().skudetect);
    }


    // 点击副屏详情，触发事件
    @Override
    public void onclickcopilotdetail(Map<String, String> map) {
        // The clicked item's map is passed as the single entry of the "__linkparam" list.
        ArrayList<DataVM> eventParams = new ArrayList<>();
        ArrayList<Object> appDataList = new ArrayList<>();
        appDataList.add(map);
        eventParams.add(new MemoryVM("__linkparam", appDataList));
        execEvent2(getEvent("onclickcopilotdetail"), eventParams, null);
    }

    // 副屏检测结束，触发事件
    @Override
    public void onCopilotDetectEndEvent(String detectResult) {
        // The result string goes under "aigcResultStringList" in a single map inside the
        // "__linkparam" list.
        ArrayList<DataVM> eventParams = new ArrayList<>();
        ArrayList<Object> appDataList = new ArrayList<>();
        Map<String, Object> appData = new HashMap<>();
        appData.put("aigcResultStringList", detectResult);
        appDataList.add(appData);
        eventParams.add(new MemoryVM("__linkparam", appDataList));
        execEvent2(getEvent("copilotdetectendevent"), eventParams, null);
    }


    /**
     * Forwards view events by name. "onanalysed" fires with no parameters. "onclickdetectdetail"
     * carries its payload under "appData". Any other event gets an empty "__linkparam" list.
     */
    public OnEventListener<List<String>> onEventListener = (o, s) -> {
        ArrayList<DataVM> eventParams = new ArrayList<>();
        ArrayList<Object> appDataList = new ArrayList<>();
        Map<String, Object> appData = new HashMap<>();
        if (s.equals("onanalysed")) {
            execEvent2(getEvent(s));
            return;
        }
        if (s.equals("onclickdetectdetail")) {
            appData.put("appData", o);
            appDataList.add(appData);
        }
        eventParams.add(new MemoryVM("__linkparam", appDataList));
        execEvent2(getEvent(s), eventParams, null);
    };

    @Override
    protected void viewWillDisplay() {
        super.viewWillDisplay();
        execOnLoad2();
    }
}
