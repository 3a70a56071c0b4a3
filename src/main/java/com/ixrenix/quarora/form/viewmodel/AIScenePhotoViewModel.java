/*
 * Backs a form control that holds AI scene photos as a list of groups, each group being a list of
 * photo records. setModel fills empty config strings with defaults. viewDidLoad pushes that
 * config, the watermark handler and the deletePhotos and aiDetectCount objects into the view.
 * Values come in through updateValue as a JSON array of arrays and go out through fetchValue,
 * where the getter's component selects detection counts, deleted photos or the current groups. The
 * view reports edits through onPhotoValueChange. The watermark text is built at load from stored
 * flags, and a location result can extend it later.
 */
package com.ixrenix.quarora.form.viewmodel;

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
import com.ixrenix.apaas.lbs.LbsOption;
import com.ixrenix.apaas.lbs.QuaroraLBSService;
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.util.WaterMarkHandler;
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo;
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel;
import com.ixrenix.apaas.widget.view.date.DateUtil;
import com.ixrenix.apaas.widget.view.date.DateValue;
import com.ixrenix.apaas.widget.view.photo.PhotoQuality;
import com.ixrenix.apaas.widget.view.photo.PhotoSource;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkPosition;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle;
import com.ixrenix.quarora.aiphoto.AISplicePhotoViewCallBack;
import com.ixrenix.quarora.aiphoto.groupview.AIScenePhotoView;
import com.ixrenix.quarora.bean.AIPhotoValue;
import com.ixrenix.quarora.bean.AIPhotoViewModelData;
import com.ixrenix.quarora.bean.AiDetectCount;
import com.ixrenix.quarora.form.model.AISplicePhotoBean;
import com.ixrenix.quarora.interfaces.OnEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AI场景照相fragmentcard控件
 *
 */
public class AIScenePhotoViewModel extends FormControlViewModel implements SimpleValueProtocol, ConstraintCheckProtocol, FileTakerProtocol, AISplicePhotoViewCallBack {

    private AISplicePhotoBean bean;
    private String rule;
    /**
     * Text used when building the watermark fails: appended when location fails, or returned
     * outright when watermark building throws.
     */
    private String Tag = "定位失败";
    /**
     * Current photo groups. updateView clears and refills this list, and onPhotoValueChange
     * replaces it with the view's list.
     */
    private List<List<AIPhotoViewModelData>> photos = new ArrayList<>();
    /**
     * The same instance is handed to the view in viewDidLoad and serialized under the "deleteInfo"
     * scenario.
     */
    private List<AIPhotoViewModelData> deletePhotos = new ArrayList<>();
    /**
     * The same instance is handed to the view, and its three counters are read back under the
     * "aiSdkStatistics" scenario.
     */
    private AiDetectCount aiDetectCount = new AiDetectCount();
    OnValueChangeListener watcher;
    /**
     * Watermark text or expression; makeWaterMark treats values starting with "le:" or "fly:"
     * specially and returns any other value as is.
     */
    @Expose
    private String watermark;

    @Override
    public void setModel(ControlBean model) {
        super.setModel(model);

        // The cast throws ClassCastException unless the control bean is an AISplicePhotoBean.
        bean = (AISplicePhotoBean) model;

        // Null or empty config strings get defaults so later readers see a value; for example, an
        // empty arearateScale becomes "0.4" and an empty hookCheck becomes "0".
        bean.cameraOpenType = TextUtils.isEmpty(bean.cameraOpenType) ? "2" : bean.cameraOpenType;
        bean.singleQuantity = TextUtils.isEmpty(bean.singleQuantity) ? "0" : bean.singleQuantity;
        bean.spliceQuantity = TextUtils.isEmpty(bean.spliceQuantity) ? "0" : bean.spliceQuantity;
        bean.cameraObliqueType = !TextUtils.isEmpty(bean.cameraObliqueType) ? bean.cameraObliqueType : "2";
        bean.pricedetect = TextUtils.isEmpty(bean.pricedetect) ? "0" : bean.pricedetect;
        bean.arearateScale = TextUtils.isEmpty(bean.arearateScale) ? "0.4" : bean.arearateScale;
        bean.hookCheck = !TextUtils.isEmpty(bean.hookCheck) ? bean.hookCheck : "0";
        this.watermark = bean.waterMark;
    }
    private AISplicePhotoBean getModel() {
        return (AISplicePhotoBean) model;
    }

    @Override
    protected FormViewBehavior initView(Context context) {
        return new AIScenePhotoView(context, onEventListener, getMode());
    }

    @Override
    public FormViewType getFormViewType() {
        return FormViewType.Input;
    }

    /**
     * Configuration happens only for an AIScenePhotoView behavior, but refreshView runs in every
     * case, so existing photos are drawn after setup.
     */
    @Override
    public void viewDidLoad(final FormViewBehavior behavior) {
        if (behavior instanceof AIScenePhotoView) {
            final AIScenePhotoView photoCardView = (AIScenePhotoView) behavior;
            if (getViewStyle() == ViewStyle.Sheet) {
                photoCardView.setTitleVisible(false);
                photoCardView.setTablePhoto(true);
            }
            photoCardView.setTitle(getTitle());
            photoCardView.setStorage(TextUtils.isEmpty(getModel().storage) ? "" : getModel().storage);
            photoCardView.setRequire("1".equals(required));
            photoCardView.setReadonly("1".equals(readonly));
            // Integer.parseInt throws NumberFormatException for a non-numeric source; maxNumber
            // and compression below have the same precondition.
            photoCardView.setSource(TextUtils.isEmpty(getModel().source) ? PhotoSource.Camera : PhotoSource.match(Integer.parseInt(getModel().source)));
            // An empty maxNumber means a limit of 999 photos.
            photoCardView.setMaxCount(TextUtils.isEmpty(getModel().maxNumber) ? 999 : Integer.parseInt(getModel().maxNumber));
            photoCardView.setGuideURL(getModel().guideURL);
            photoCardView.setWaterMarkComposite("attached");
            photoCardView.setWaterMarkStyle(TextUtils.isEmpty(getModel().waterMarkStyle) ? PhotoWaterMarkStyle.CLEAR : PhotoWaterMarkStyle.match(getModel().waterMarkStyle));
            photoCardView.setWaterMarkPosition(TextUtils.isEmpty(getModel().watermarkposition) ? PhotoWaterMarkPosition.BOTTOM : PhotoWaterMarkPosition.match(getModel().watermarkposition));
            photoCardView.setCompressQuality(TextUtils.isEmpty(getModel().compression) ? PhotoQuality.Compress_2 : PhotoQuality.match(Integer.parseInt(getModel().compression)));
            //设置默认水印内容
            watermark = defaultWaterMarkInfo(watermark);
            // The watermark handler is installed here only when there is watermark text; a later
            // address result installs it too. With neither, photos get no watermark.
            if (!TextUtils.isEmpty(watermark)) {
                //水印
                photoCardView.setWaterMarkHandler(waterMarkHandler);
            }
            photoCardView.setViewObservable(this);
            photoCardView.setControlBean(bean);
            photoCardView.setCallBack(this);
            photoCardView.setDeleteList(deletePhotos);
            photoCardView.setAiDetectCount(aiDetectCount);
        }
        refreshView();
    }

    /**
     * Builds watermark text from the JSON flags in WaterMarkStore ("time", "username", "pagename",
     * "address"), where "1" switches a part on. This happens only when the passed text is empty;
     * otherwise the current field is returned. For example, time and username on with the others
     * off gives "<time> <name>". With time off, the text starts with a space. The address part
     * arrives asynchronously and is appended to the field after this method has returned.
     */
    private String defaultWaterMarkInfo(String waterMark) {
        PageBean pageBean = null;
        FormViewModelCallback formViewModelCallback = getFormViewModelCallback();
        if (formViewModelCallback != null) {
            pageBean = formViewModelCallback.getPageBean();
        }
        AccountInfo userInfo = UserInfo.Companion.getAccountInfo();
        String waterMarkPre = WaterMarkStore.Companion.getWatermark();
        JsonObject jsonObject = new Gson().fromJson(waterMarkPre, JsonObject.class);


        // Gson yields null for a null or empty stored string, so the existing watermark is kept as
        // is.
        if (jsonObject == null) {
            return watermark;
        }
        // These reads sit outside the try, so the stored JSON must contain all four keys as
        // primitive values.
        String impTime = jsonObject.get("time").getAsString();
        String impUserName = jsonObject.get("username").getAsString();
        String impPageName = jsonObject.get("pagename").getAsString();
        String impAddress = jsonObject.get("address").getAsString();

        if (TextUtils.isEmpty(waterMark) || waterMark.equals("")) {
            watermark = "";
            try {
                if ("1".equals(impTime)) {
                    watermark = DateUtil.paseStamp2Date(ImageLoader.INSTANCE.getTrueTime(), "yyyy-MM-dd HH:mm:ss");
                }
                if ("1".equals(impUserName)) {
                    String name = userInfo != null ? userInfo.getUserInfoName() : "";
                    watermark = watermark + " " + name;
                }
                if ("1".equals(impPageName)) {
                    String pageName = pageBean != null ? pageBean.getTitle() : "";
                    watermark = watermark + " " + pageName;
                }
                if ("1".equals(impAddress)) {
                    // doLocation reports back through the listener; the text returned from this
                    // method never contains the address.
                    LbsOption option = new LbsOption().setScene("AI场景拍照控件");
                    QuaroraLBSService.INSTANCE.doLocation(getContext(), option, new OnLocationResultListener() {
                        @Override
                        public void onLocationStart() {
                        }

                        @Override
                        public void onLocationResult(LocationValue location) {
                            // Appends the address to the field and only then installs the handler,
                            // so makeWaterMark sees the completed text.
                            watermark = watermark + " " + location.getAddress();
                            if (behavior instanceof AIScenePhotoView) {
                                ((AIScenePhotoView) behavior).setWaterMarkHandler(waterMarkHandler);
                            }
                        }

                        @Override
                        public void onLocationFailed(String failedMessage) {
                            // On failure the Tag text is appended, but no handler is installed
                            // here.
                            watermark = watermark + " " + Tag;
                        }

                        @Override
                        public void onLocationScan(boolean isScan) {
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while building replaces the whole watermark with the Tag text.
                return Tag;
            }
        }
        return watermark;
    }

    /**
     * Handles only the "onclickdetectdetail" event: the strings are wrapped as [{"appData":
     * strings}] in a "__linkparam" MemoryVM and passed to the event configured under that name.
     */
    public OnEventListener<List<String>> onEventListener = (strings, s) -> {
        if (s.equals("onclickdetectdetail")) {
            List<DataVM> vms = new ArrayList<>();
            List<Map<String, List<String>>> mapList = new ArrayList<>();
            Map<String, List<String>> map = new HashMap<>();
            map.put("appData", strings);
            mapList.add(map);
            vms.add(new MemoryVM("__linkparam", mapList));
            execEvent2(getEvent(s), vms, null);
        }
    };

    /**
     * Produces the text drawn on photos, reading the watermark field at call time so later changes
     * apply. An "le:" value is evaluated and shown as "yyyy-MM-dd HH:mm" when it yields a date,
     * and otherwise falls back to the raw text. A "fly:" value returns the evaluated result. Any
     * other value is returned unchanged, and any exception yields an empty string.
     */
    private WaterMarkHandler waterMarkHandler = new WaterMarkHandler() {
        @Override
        public String makeWaterMark() {
            String text = "";
            try {
                text = parseLogicExpression(watermark);
                if (watermark.startsWith("le:")) {
                    //日期控件的水印 le: 后的时间戳需转换成yyyy-MM-dd HH:mm，用于在界面上显示。
                    final DateValue value = new DateValue(text);
                    if (!TextUtils.isEmpty(value.get())) {
                        value.setFormat("yyyy-MM-dd HH:mm");
                        return value.getText();
                    }
                    return watermark;
                }
                if (watermark.startsWith("fly:")) {
                    //原有逻辑表达式
                    return text;
                }
                return watermark;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    };

    @Override
    public void setProperty(String name, String type) {
        super.setProperty(name, type);

        // Matches "watermark" ignoring case; the handler installed here returns the raw text
        // without evaluating "le:" or "fly:" expressions.
        if ("watermark".equalsIgnoreCase(name)) {
            this.watermark = type;
            if (behavior != null) {
                ((AIScenePhotoView) behavior).setWaterMarkHandler(new WaterMarkHandler() {
                    @Override
                    public String makeWaterMark() {
                        return watermark;
                    }
                });
            }
        }
    }

    //获取图片上传的信息
    @Override
    public List<UploadFileInfo> fetchUploadFileInfo() {
        // Flattens all groups into one upload list, skipping photos whose getDateTime is empty;
        // each entry pairs that value with the local file path.
        List<UploadFileInfo> result = new ArrayList<>();
        if (photos == null || photos.size() == 0) {
            return result;
        }

        for (List<AIPhotoViewModelData> photoViewModelData : photos) {
            for (AIPhotoViewModelData data : photoViewModelData) {
                if (TextUtils.isEmpty(data.getDateTime())) {
                    continue;
                }
                UploadFileInfo file = new UploadFileInfo(data.getDateTime(), data.getFilePath());
                result.add(file);
            }
        }
        return result;
    }

    @Override
    public void setCheckResult(boolean checkResult, String errorTip) {
        if (behavior == null) {
            return;
        }
        behavior.refreshViewAfterValidate(checkResult, errorTip);
    }

    /**
     * The setter's component chooses the scenario; a null mixture falls to the default scenario,
     * and a null value stays null.
     */
    @Override
    public void updateValue(Object value, SetterPropertyMixture mixture) {
        updateView(mixture != null ? mixture.getComponent() : "", value != null ? value.toString() : null);
    }

    @Override
    public String fetchValue(GetterPropertyMixture mixture) {
        return packUpValue(mixture != null ? mixture.getComponent() : "");
    }

    /**
     * A "rule" scenario only stores the rule and forwards it to a loaded view. Every other
     * scenario, including "value", replaces the photo groups with the parsed value and redraws.
     */
    private void updateView(String scenario, String value) {
        if (scenario == null) {
            scenario = "";
        }
        switch (scenario) {
            case "value":
            case "rule":
            default:
                if ("rule".equals(scenario)) {
                    this.rule = value;
                    if (behavior == null) {
                        return;
                    }
                    ((AIScenePhotoView) behavior).setRule(rule);
                    return;
                }
                // Mutates the current list in place rather than assigning a new one.
                photos.clear();
                photos.addAll(parseJsonPhotos(value));
                refreshView();
                break;
        }
    }

    /**
     * "aiSdkStatistics" returns the three counters as a JSON object. "deleteInfo" returns the
     * deleted photos as a flat array, or "" if there are none. Any other scenario returns the
     * groups as an array of arrays. Under that scenario, fetching also updates the view's error
     * tip.
     */
    private String packUpValue(String scenario) {
        switch (scenario) {
            case "aiSdkStatistics":
                JsonObject json = new JsonObject();
                json.addProperty("fakeNum", aiDetectCount.getFakeNum());
                json.addProperty("skuNum", aiDetectCount.getSkuNum());
                json.addProperty("storeNum", aiDetectCount.getStoreNum());
                return json.toString();

            case "deleteInfo":
                JsonArray deleteArray = getResultJsonArrayItem(scenario, deletePhotos);
                return deleteArray.size() > 0 ? deleteArray.toString() : "";

            default:
                if (behavior != null && behavior instanceof AIScenePhotoView) {
                    // Fetching the default value shows the warning exactly when there are no photo
                    // groups.
                    boolean showWarn = photos == null || photos.size() == 0;
                    ((AIScenePhotoView) behavior).setErrorTip(showWarn);
                }
                if (photos == null || photos.size() == 0) {
                    return "";
                }
                // Photos is non-empty here and every group adds one element, even an empty group
                // as [], so the size check always passes on this path.
                JsonArray array = getResultJsonArray(scenario, photos);
                return array.size() > 0 ? array.toString() : "";
        }
    }

    private JsonArray getResultJsonArray(String scenario, List<List<AIPhotoViewModelData>> photos) {
        JsonArray resultArray = new JsonArray();
        for (List<AIPhotoViewModelData> viewModelData : photos) {
            resultArray.add(getResultJsonArrayItem(scenario, viewModelData));
        }
        return resultArray;
    }

    /**
     * Computes each photo's httpUrl from its source and datetime and stores it back on the photo.
     * Unless deleteType is 4, it also rewrites a non-empty detectResult JSON to carry originUrl
     * and imageUrl. Base fields are always written. detectResult is added only for "allFileInfo",
     * "onvaluechange" and "deleteInfo", and deleteType only for "deleteInfo".
     */
    private JsonArray getResultJsonArrayItem(String scenario, List<AIPhotoViewModelData> viewModelData) {

        JsonArray resultArray = new JsonArray();
        for (AIPhotoViewModelData photo : viewModelData) {
            String httpUrl = getUrl(photo.getSource(), photo.getDatetime());
            photo.setHttpUrl(httpUrl);
            if (photo.getDeleteType() != 4) {
                try {
                    if (!TextUtils.isEmpty(photo.getDetectResult()) && !TextUtils.isEmpty(httpUrl)) {
                        JSONObject json = new JSONObject(photo.getDetectResult());
                        json.put("originUrl", httpUrl);
                        json.put("imageUrl", httpUrl);
                        photo.setDetectResult(json.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            JsonObject object = new JsonObject();
            object.addProperty("filePath", photo.getFilePath());
            object.addProperty("datetime", photo.getDatetime());
            object.addProperty("source", photo.getSource());
            object.addProperty("isFake", photo.isFake());
            object.addProperty("identityId", photo.getIdentityId());
            object.addProperty("httpUrl", photo.getHttpUrl());
            object.addProperty("watermark", photo.getWatermark());
            if ("allFileInfo".equals(scenario) || "onvaluechange".equals(scenario) || "deleteInfo".equals(scenario)) {
                object.addProperty("detectResult", photo.getDetectResult());
                if ("deleteInfo".equals(scenario)) {
                    object.addProperty("deleteType", photo.getDeleteType());
                }
            }
            resultArray.add(object);
        }
        return resultArray;
    }

    /**
     * Returns the storage URL without its query string, for example "a/b.jpg?x=1" becomes
     * "a/b.jpg"; any exception yields "".
     */
    private static String getUrl(String source, String identityId) {
        String url = "";
        try {
            String fullUrl = OSSStorageService.Companion.getFileFullUrl("", identityId, source);
            url = fullUrl;
            if (fullUrl.contains("?")) {
                url = fullUrl.substring(0, fullUrl.indexOf("?"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Expects an array of arrays of objects. Non-array groups and non-object entries are skipped,
     * so [[{...}], 5, [7]] gives two groups, the second empty. On an exception, groups already
     * added are kept, and an empty or unparsable value gives an empty list.
     */
    private List<List<AIPhotoViewModelData>> parseJsonPhotos(String value) {
        List<List<AIPhotoViewModelData>> groups = new ArrayList<>();
        if (TextUtils.isEmpty(value)) {
            return groups;
        }
        try {
            JsonArray array = new Gson().fromJson(value, JsonArray.class);
            for (JsonElement item : array) {
                if (!(item instanceof JsonArray)) continue;
                List<AIPhotoViewModelData> onePhotoGroups = new ArrayList<>();
                for (JsonElement element : (JsonArray) item) {
                    if (!(element instanceof JsonObject)) continue;
                    onePhotoGroups.add(new AIPhotoViewModelData((JsonObject) element));
                }
                groups.add(onePhotoGroups);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * Passes the live photos list to the view, not a copy.
     */
    private void refreshView() {
        if (behavior == null) {
            return;
        }
        List<List<AIPhotoViewModelData>> data = this.photos;

        behavior.refresh(new FormViewData<>(data));
    }

    /**
     * The detection and progress callbacks from the view are left empty here, so they have no
     * effect on this control's value.
     */
    @Override
    public void doDetect(List<AIPhotoValue> singlePhotos, List<? extends AIPhotoViewModelData> group) {

    }

    @Override
    public void cancelDetect(int has) {
    }

    @Override
    public void onCopilotDetectEndEvent(String failOrSuc) {

    }

    /**
     * The view's list becomes this control's photos through an unchecked cast. valueWillChange and
     * valueDidChange bracket the assignment so change notification sees both states.
     */
    @Override
    public void onPhotoValueChange(List<? extends List<? extends AIPhotoViewModelData>> photos) {
        valueWillChange();
        this.photos = (List<List<AIPhotoViewModelData>>) photos;
        valueDidChange();
    }

    @Override
    public void onDetectProgress(int total, int progress) {
    }

    @Override
    public void onclickcopilotdetail(Map<String, String > stringStringMap) {

    }
}
