/*
 * Backs a form photo control: it keeps the current photos as a list, converts between that list
 * and a JSON-array string, and forwards settings from the control's bean to an AIPhotoView.
 * setModel fills defaults and seeds the list from the saved value; viewDidLoad then configures the
 * view and registers a callback through which the view replaces the list. Values come in through
 * updateValue, which either sets a detection rule or reparses the list, and go out through
 * fetchValue, which serialises the list with extra detection fields for some components. A
 * watermark string, built from stored flags, the user, the page and the location, reaches the view
 * through a handler.
 */
package com.ixrenix.quarora.form.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback;
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean;
import com.ixrenix.apaas.base.component.view.CacheValueInfo;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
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
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel;
import com.ixrenix.apaas.widget.view.date.DateUtil;
import com.ixrenix.apaas.widget.view.date.DateValue;
import com.ixrenix.apaas.widget.view.photo.PhotoDisplayMode;
import com.ixrenix.apaas.widget.view.photo.PhotoQuality;
import com.ixrenix.apaas.widget.view.photo.PhotoSource;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkPosition;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle;
import com.ixrenix.quarora.aiphoto.groupview.AIPhotoView;
import com.ixrenix.quarora.bean.AIPhotoValue;
import com.ixrenix.quarora.bean.AIPhotoViewModelData;
import com.ixrenix.quarora.form.model.AIPhotoBean;
import com.ixrenix.quarora.interfaces.AIPhotoUploadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AIPhotoViewModel extends FormControlViewModel implements SimpleValueProtocol, ConstraintCheckProtocol, FileTakerProtocol {
    /**
     * Not a log tag: this text is appended to the watermark when location fails and is returned
     * when building the default watermark throws.
     */
    private String Tag = "定位失败";
    /**
     * Fallback cap passed to the parser in viewDidLoad for when maxNumber does not yield a number.
     */
    private static int DEFAULT_MAX_NUMBER = 999;
    private AIPhotoBean bean;
    private String watermark;
    /**
     * Set only through updateValue with the "rule" component; pushed to the view at load and on
     * each later update.
     */
    private String rule;

    /**
     * Starts empty, is replaced outright by the view callback, and is cleared and refilled by
     * updateView.
     */
    private List<AIPhotoViewModelData> photos = new ArrayList<>();

    @Override
    public void setModel(ControlBean controlBean) {
        super.setModel(controlBean);
        // The cast requires this control's bean to be an AIPhotoBean; any other bean type throws
        // ClassCastException.
        bean = (AIPhotoBean) controlBean;
        watermark = bean.waterMark;
        if (TextUtils.isEmpty(bean.htmlOpenType)) {
            bean.htmlOpenType = "2";
        }
        if (TextUtils.isEmpty(bean.offlineDetect)) {
            bean.offlineDetect = "0";
        }
        if (TextUtils.isEmpty(bean.pricedetect)) {
            bean.pricedetect = "0";
        }
        if (!TextUtils.isEmpty(controlBean.getValue())) {
            photos.addAll(parseJsonPhotos(controlBean.getValue()));
        }
    }

    private AIPhotoBean getModel() {
        return (AIPhotoBean) model;
    }

    @Override
    protected FormViewBehavior initView(Context context) {
        // Passes aiPhotoUploadListener so the view can trigger the detail jump event.
        return new AIPhotoView(context, getMode(), getModel(), aiPhotoUploadListener, false);
    }

    @Override
    public FormViewType getFormViewType() {
        return FormViewType.Input;
    }

    @Override
    public void viewDidLoad(FormViewBehavior behavior) {
        AIPhotoView view = (AIPhotoView) behavior;
        // Any display mode other than NORMAL counts as read-only here; like the Sheet style, it
        // hides the title and switches to table layout.
        boolean isReadOnly = false;
        PhotoDisplayMode displayMode = PhotoDisplayMode.from(getMode());
        if (displayMode != PhotoDisplayMode.NORMAL) {
            isReadOnly = true;
        }
        if (getViewStyle() == ViewStyle.Sheet || isReadOnly) {
            view.setTitleVisible(false);
            view.setTablePhoto(true);
        } else {
            view.setUiMode(getMode());
        }
        view.setTitle(getTitle());
        view.setTips(getTips());
        // Null or empty storage is normalised to "" so the view never receives null.
        String storage = TextUtils.isEmpty(getModel().storage) ? "" : getModel().storage;
        view.setStorage(storage);

        view.setRequire("1".equals(required));
        view.setReadonly("1".equals(readonly));
        // An empty source defaults to the camera; otherwise the text is parsed to an int and
        // matched.
        view.setSource(TextUtils.isEmpty(getModel().source) ? PhotoSource.Camera : PhotoSource.match(SafeParser.safeToInt(getModel().source)));
        view.setMaxCount(SafeParser.safeToInt(getModel().maxNumber, AIPhotoViewModel.DEFAULT_MAX_NUMBER));
        view.setHtmlOpenType(getModel().htmlOpenType);
        view.setOfflineDetect(getModel().offlineDetect);
        view.setControlBean(bean);
        view.setAicompress(getModel().aicompress);
        // Empty settings fall back to "blended" compositing, CLEAR style, BOTTOM position and
        // Compress_2 quality.
        view.setWaterMarkComposite(TextUtils.isEmpty(getModel().waterMarkComposite) ? "blended" : getModel().waterMarkComposite);
        view.setWaterMarkStyle(TextUtils.isEmpty(getModel().waterMarkStyle) ? PhotoWaterMarkStyle.CLEAR : PhotoWaterMarkStyle.match(getModel().waterMarkStyle));
        view.setWaterMarkPosition(TextUtils.isEmpty(getModel().watermarkposition) ? PhotoWaterMarkPosition.BOTTOM : PhotoWaterMarkPosition.match(getModel().watermarkposition));
        view.setCompressQuality(TextUtils.isEmpty(getModel().compression) ? PhotoQuality.Compress_2 : PhotoQuality.match(SafeParser.safeToInt(getModel().compression, 2)));
        // Builds a default watermark from the store's flags only when none was configured, and
        // stores the result back in the field.
        watermark = defaultWaterMarkInfo(watermark);
        // With empty text no handler is attached here; the location callback in
        // defaultWaterMarkInfo may attach it later.
        if (!TextUtils.isEmpty(watermark)) {
            view.setWaterMarkHandler(waterMarkHandler);
        }

        /**
         * 更新检测类型字段
         */
        if (!TextUtils.isEmpty(rule)) {
            view.setRule(rule);

        }
        if (!TextUtils.isEmpty(getModel().pricedetect)) {
            view.setPriceDetect(getModel().pricedetect);
        }
        // The view hands back its whole list; valueWillChange and valueDidChange bracket the swap,
        // and the list reference is adopted as is, so later updateView calls clear and refill that
        // same object.
        view.setCallBack((list, isChange) -> {
            valueWillChange();
            this.photos = list;
            valueDidChange(isChange);
        });
        view.setViewObservable(this);
        // Pushes any photos seeded in setModel into the freshly configured view.
        refreshView();
    }

    @Override
    public void viewWillDisplay() {
        // execOnLoad2 runs only while the inherited isViewDisplay flag is false.
        if (isViewDisplay)
            return;
        execOnLoad2();
    }

    @Override
    public String getProperty(String name) {
        if (name.equals("title")) {
            // Once a view exists the title is read from it, so a title applied through setProperty
            // is what gets returned.
            return behavior != null ? ((AIPhotoView) behavior).getTitle() : getTitle();
        }
        return super.getProperty(name);
    }

    @Override
    public void setProperty(String name, String value) {
        super.setProperty(name, value);
        // Unlike the default handler, this replacement returns the raw text, with no expression
        // parsing or date formatting.
        if ("watermark".equalsIgnoreCase(name)) {
            watermark = value;
            if (behavior != null) {
                ((AIPhotoView) behavior).setWaterMarkHandler(new WaterMarkHandler() {
                    @Override
                    public String makeWaterMark() {
                        return watermark;
                    }
                });
            }
        }

        if (name.equals("title")) {
            if (behavior != null) {
                ((AIPhotoView) behavior).setTitle(value);
            }
            // Recorded even when no view exists yet.
            setOriginTitle(value);
        }
    }

    @Override
    public void setCacheValue(CacheValueInfo cache) {
        // A null mixture sends the cached value down the default branch of updateView, replacing
        // the whole photo list; the constraint result is then reset with null.
        updateValue(cache.getValue(), null);
        updateCtrlConstraintCheckResult(null);
    }

    private WaterMarkHandler waterMarkHandler = new WaterMarkHandler() {

        @Override
        public String makeWaterMark() {
            // The expression is evaluated first. With "le:" the result is formatted with the
            // pattern yyyy-MM-dd HH:mm, or the raw text is returned if it yields no date. With
            // "fly:" the evaluated value is returned, and any other text comes back unchanged. An
            // exception yields an empty watermark.
            try {
                String value = parseLogicExpression(watermark);
                if (watermark.startsWith("le:")) {
                    DateValue dateValue = new DateValue(value);
                    if (!TextUtils.isEmpty(dateValue.get())) {
                        dateValue.setFormat("yyyy-MM-dd HH:mm");
                        return dateValue.getText();
                    }
                    return watermark;
                }
                if (watermark.startsWith("fly:")) {
                    return value;
                }
                return watermark;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    };

    @Override
    public List<UploadFileInfo> fetchUploadFileInfo() {
        // One entry per photo, built from its datetime and file path; null or empty photos give an
        // empty list, never null.
        List<UploadFileInfo> infos = new ArrayList<>();
        if (photos == null || photos.size() == 0) {
            return infos;
        }

        for (AIPhotoViewModelData data : photos) {
            infos.add(new UploadFileInfo(data.getDateTime(), data.getFilePath()));
        }
        return infos;
    }

    @Override
    public void setCheckResult(boolean b, String msg) {
        // Validation results that arrive before the view exists are dropped.
        if (behavior == null)
            return;
        behavior.refreshViewAfterValidate(b, msg);
    }

    @Override
    public void updateValue(Object o, SetterPropertyMixture mixture) {
        // A null mixture gives component "", which updateView treats as a full list replacement;
        // the object is passed on as its toString(), or as null.
        String component = "";
        if (mixture != null) {
            component = mixture.getComponent();
        }
        String value = null;
        if (o != null) {
            value = o.toString();
        }

        updateView(component, value);
    }

    @Override
    public String fetchValue(GetterPropertyMixture mixture) {
        // Without a mixture the "cache" component is used, so the output includes the detection
        // fields.
        String component = "cache";
        if (mixture != null) {
            component = mixture.getComponent();
        }

        return packUpValue(component);
    }

    private void updateView(String component, String value) {
        // A switch on a null String throws NullPointerException, so null is mapped to "" first.
        if (component == null) {
            component = "";
        }

        switch (component) {
            // The rule is stored before the view check, so viewDidLoad can still apply it when no
            // view exists yet.
            case "rule":
                //赋值检测类型，并设置给控件
                rule = value;
                if (behavior == null) {
                    return;
                }
                ((AIPhotoView) behavior).setRule(rule);
                break;
            // Any other component, including "value" and "", replaces the list; a null or
            // unparsable value empties it.
            case "value":
            default:
                photos.clear();
                photos.addAll(parseJsonPhotos(value));
                refreshView();
                break;
        }
    }

    private String packUpValue(String component) {
        // An empty list serialises to "" rather than "[]".
        if (photos == null || photos.size() == 0) {
            return "";
        }

        JsonArray array = new JsonArray();
        for (AIPhotoViewModelData data : photos) {
            JsonObject item = new JsonObject();

            String imgTitle = data.getTitle();
            if (TextUtils.isEmpty(imgTitle)) {
                // Falls back to the control's title when a photo has none.
                imgTitle = getModel().getTitle();
            }
            item.addProperty("title", imgTitle);

            item.addProperty("filePath", data.getFilePath());
            item.addProperty("datetime", data.getDateTime());
            item.addProperty("source", data.getSource());
            item.addProperty("identityId", data.getIdentityId());
            // Detection fields are written only for allFileInfo, onvaluechange and cache. For
            // example, fetchValue with component "value" gets just title, filePath, datetime,
            // source, identityId and watermark.
            if ("allFileInfo".equals(component) || "onvaluechange".equals(component) || "cache".equals(component)) {
                item.addProperty("isFake", data.isFake());
                item.addProperty("detectResult", data.getDetectResult());
                item.addProperty("isQualified", data.isQualified());
                item.addProperty("unqualifiedReason", data.getUnqualifiedReason());
                // priceResult is included only when pricedetect is exactly "1"; setModel defaults
                // it to "0".
                if ("1".equals(getModel().pricedetect)) {
                    item.addProperty("priceResult", data.getPriceResult());
                }
            }
            String waterMarkComposite = getModel().waterMarkComposite;
            // Reads the raw setting rather than the view's "blended" default: only "attached"
            // writes each photo's own watermark, and anything else, empty included, writes "".
            if ("attached".equals(waterMarkComposite)) {
                item.addProperty("watermark", data.getWatermark());
            } else {
                // 只有选择 attached 除了 其他都传空
                item.addProperty("watermark", "");
            }
            array.add(item);
        }
        return array.size() > 0 ? array.toString() : "";
    }

    private List<AIPhotoViewModelData> parseJsonPhotos(String value) {
        List<AIPhotoViewModelData> photos = new ArrayList<>();
        if (TextUtils.isEmpty(value)) {
            return photos;
        }

        try {
            // A malformed string or a non-array root throws before any entry is added, so the
            // result is empty; elements that are not objects are skipped.
            JsonArray list = new Gson().fromJson(value, JsonArray.class);
            JsonObject obj;
            for (JsonElement element : list) {
                if (!(element instanceof JsonObject))
                    continue;
                obj = (JsonObject) element;
                photos.add(new AIPhotoViewModelData(obj));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return photos;
    }

    private void refreshView() {
        if (behavior == null)
            return;

        // Wraps the live photos list itself rather than a copy.
        behavior.refresh(new FormViewData<List<AIPhotoViewModelData>>(photos));
    }

    /**
     * Returns the configured watermark when there is one. Otherwise it builds text from the stored
     * flags, each flag equal to "1" adding its part after a space; for example, time and username
     * flags give the true time, a space, then the user name.
     */
    private String defaultWaterMarkInfo(String watermark) {
        FormViewModelCallback formViewModelCallback = getFormViewModelCallback();
        PageBean pageBean = formViewModelCallback != null ? formViewModelCallback.getPageBean() : null;

        AccountInfo accountInfo = UserInfo.Companion.getAccountInfo();
        String watermarkJson = WaterMarkStore.Companion.getWatermark();

        // Gson returns null for a null or empty string, and the method then returns the field
        // unchanged.
        JsonObject jsonObject = new Gson().fromJson(watermarkJson, JsonObject.class);

        if (jsonObject != null) {
            JsonElement watermarkTime = jsonObject.get("time");
            JsonElement watermarkUserName = jsonObject.get("username");
            JsonElement watermarkPageName = jsonObject.get("pagename");
            JsonElement watermarkAddress = jsonObject.get("address");

            String timeFlag = watermarkTime.getAsString();
            String userFlag = watermarkUserName.getAsString();
            String pageFlag = watermarkPageName.getAsString();
            String addressFlag = watermarkAddress.getAsString();

            if (!TextUtils.isEmpty(watermark) && !watermark.equals("")) {
                return this.watermark;
            }

            try {
                if ("1".equals(timeFlag)) {
                    // Time flag "1" starts the text with the true time; any other value starts it
                    // from "", so later parts begin with a space.
                    this.watermark = DateUtil.paseStamp2Date(ImageLoader.INSTANCE.getTrueTime(), "yyyy-MM-dd HH:mm:ss");
                } else {
                    this.watermark = "";
                }
                if ("1".equals(userFlag)) {
                    String userName = accountInfo != null ? accountInfo.getUserInfoName() : "";
                    this.watermark += " " + userName;
                }

                if ("1".equals(pageFlag)) {
                    String pageName = pageBean != null ? pageBean.getTitle() : "";
                    this.watermark += " " + pageName;
                }

                if ("1".equals(addressFlag)) {
                    LbsOption option = new LbsOption()
                            .setScene("AIPhoto控件");
                    // A cached address is appended at once; otherwise a location request runs, and
                    // its listener appends the address or the Tag text after this method has
                    // returned.
                    LocationValue cacheValue = QuaroraLBSService.INSTANCE.getLocationCache(getContext(), option);
                    if (!TextUtils.isEmpty(cacheValue.getAddress())) {
                        this.watermark += " " + cacheValue.getAddress();
                    } else {
                        QuaroraLBSService.INSTANCE.doLocation(getContext(), option, new OnLocationResultListener() {

                            @Override
                            public void onLocationScan(boolean scanType) {

                            }

                            @Override
                            public void onLocationStart() {

                            }

                            @Override
                            public void onLocationResult(LocationValue value) {
                                // Re-attaching the handler here covers the case where viewDidLoad
                                // skipped it because the text was still empty then.
                                AIPhotoViewModel.this.watermark += " " + value.getAddress();
                                if (behavior instanceof AIPhotoView) {
                                    ((AIPhotoView) behavior).setWaterMarkHandler(waterMarkHandler);
                                }
                            }

                            @Override
                            public void onLocationFailed(String msg) {
                                AIPhotoViewModel.this.watermark += " " + Tag;
                            }

                        });
                    }
                    return this.watermark;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // viewDidLoad stores this return value, so the watermark becomes the Tag text.
                return Tag;
            }
        }
        return this.watermark;
    }

    /**
     * Opens a detail page: the photo's detectResult goes into a map under "detectresult", the map
     * is wrapped in a MemoryVM named "params", and the "jumpdetail" event runs with it.
     */
    public AIPhotoUploadListener aiPhotoUploadListener = new AIPhotoUploadListener() {
        @Override
        public void jumpPhotoDetail(AIPhotoValue value) {
            List arg = new ArrayList<>();

            List paramsData = new ArrayList<>();
            Map<String, String> params = new HashMap<>();
            params.put("detectresult", value.detectResult);
            paramsData.add(params);

            MemoryVM memoryVM = new MemoryVM("params", paramsData);
            arg.add(memoryVM);
            execEvent2(getEvent("jumpdetail"), arg, null);
        }
    };
}
