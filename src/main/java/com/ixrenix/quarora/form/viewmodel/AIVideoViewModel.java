/*
 * Form control that ties one AI video record to an AIVideoView and to the form engine. initView
 * looks up three events by name and creates the AIVideoModel held in detail. When playvideo is
 * "0", it also fires getAIVideoDetail at once. The view's listener replaces detail, then fires
 * submitVideo or jumpVideoDetail with detail packed by buildModel. The engine writes detail as
 * JSON under component "videodetail" through updateValue and reads it back through fetchValue in
 * the same five-key JSON, so both directions work on the one shared detail.
 */
package com.ixrenix.quarora.form.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.EventTriggerBean;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.vm.DataVM;
import com.ixrenix.apaas.base.component.vm.MemoryVM;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol;
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel;
import com.ixrenix.quarora.aiphoto.AIVideoView;
import com.ixrenix.quarora.form.model.AIVideoBean;
import com.ixrenix.quarora.form.model.AIVideoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AIVideoViewModel extends FormControlViewModel implements SimpleValueProtocol, ConstraintCheckProtocol, FileTakerProtocol {
    /**
     * Holds the bean passed to setModel, cast to AIVideoBean; initView hands it to the view, while
     * getModel casts the superclass model field each time.
     */
    private AIVideoBean aiVideoBean;
    /**
     * Resolved in initView from the event named getAIVideoDetail.
     */
    private EventTriggerBean getWorkReportDetail;
    private EventTriggerBean jumpVideoDetail;

    /**
     * Resolved from the event named submitVideo; fired when the view reports an upload.
     */
    private EventTriggerBean submitComment;
    /**
     * Current video record shared by the listener, parseJsonPhotos, refreshView and packUpValue;
     * it stays null until initView or parseJsonPhotos creates it, which is why packUpValue returns
     * "" before then.
     */
    private AIVideoModel detail;

    @Override
    public void setModel(ControlBean model) {
        super.setModel(model);
        aiVideoBean = (AIVideoBean) model;
    }

    private AIVideoBean getModel() {
        return (AIVideoBean) model;
    }

    @Override
    protected FormViewBehavior initView(Context context) {
        getWorkReportDetail = getEvent("getAIVideoDetail");
        jumpVideoDetail = getEvent("jumpVideoDetail");
        submitComment = getEvent("submitVideo");
        // Keeps a record already filled by updateValue before the view was built, instead of
        // replacing it.
        if (detail == null) {
            detail = new AIVideoModel();
        }
        // Only playvideo equal to "0" requests the detail on creation; null or any other value
        // skips the event.
        if ("0".equals(getModel().playvideo)) {
            execEvent2(getWorkReportDetail);
        }
        AIVideoView worView = new AIVideoView(context, new AIVideoView.AIVideoUploadListener() {
            @Override
            public void uploadVideo(AIVideoModel detail) {
                // The listener's record replaces detail before buildModel reads it, so the event
                // carries what the view just reported.
                AIVideoViewModel.this.detail = detail;
                execEvent2(submitComment, buildModel(), null);
            }

            @Override
            public void jumpVideoDetail(AIVideoModel detail) {
                AIVideoViewModel.this.detail = detail;
                execEvent2(AIVideoViewModel.this.jumpVideoDetail, buildModel(), null);
            }
        });
        // All four settings are applied after construction, from the bean given to setModel.
        worView.setHtmlopentye(getModel().htmlOpenType);
        worView.setAIVideBean(aiVideoBean);
        worView.setPlayVideo(getModel().playvideo);
        worView.setMaxduration(getModel().maxduration);
        return worView;

    }


    /**
     * Packs detail into a single MemoryVM named "params" whose value is a one-element list holding
     * a map of the five video fields, keyed the same as the JSON in packUpValue.
     */
    private List<DataVM> buildModel() {
        List<DataVM> dataVM = new ArrayList<>();
        List<Object> params = new ArrayList<>();

        Map<String, Object> mapModel = new HashMap<>();
        mapModel.put("videothumb", detail.getVideoThumb());
        mapModel.put("videourl", detail.getVideoUrl());
        mapModel.put("detectresult", detail.getDetectResult());
        mapModel.put("videoid", detail.getVideoId());
        mapModel.put("uploadtime", detail.getUploadTime());
        params.add(mapModel);
        dataVM.add(new MemoryVM("params", params));
        return dataVM;

    }

    @Override
    public void updateValue(Object o, SetterPropertyMixture setterPropertyMixture) {
        // A null mixture maps to the empty component name, which matches no case and so changes
        // nothing.
        final String componentName = setterPropertyMixture != null ? setterPropertyMixture.getComponent() : "";
        final String value = o != null ? o.toString() : null;
        updateView(componentName, value);
    }

    private void updateView(String componentName, String value) {
        // Switching on a null String throws NullPointerException, so null becomes "" first.
        if (componentName == null) {
            componentName = "";
        }
        switch (componentName) {
            case "videodetail":
                // The view is refreshed even when the value is empty or fails to parse; it then
                // shows detail unchanged.
                parseJsonPhotos(value);
                refreshView();
                break;
        }
    }


    private void parseJsonPhotos(String value) {
        // Creating detail before the empty check means even an empty value leaves a non-null
        // record for refreshView and packUpValue.
        if (detail == null) {
            detail = new AIVideoModel();
        }
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // getString throws on the first missing key. All five keys are read before any field is
        // set, so on an error detail keeps all of its old values and the exception is only printed.
        try {
            JSONObject json = new JSONObject(value);
            String videoUrl = json.getString("videourl");
            String videoId = json.getString("videoid");
            String detectResult = json.getString("detectresult");
            String videoThumb = json.getString("videothumb");
            String uploadTime = json.getString("uploadtime");
            detail.setVideoUrl(videoUrl);
            detail.setVideoId(videoId);
            detail.setDetectResult(detectResult);
            detail.setVideoThumb(videoThumb);
            detail.setUploadTime(uploadTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void refreshView() {
        // Before the view exists nothing is redrawn, but the parsed values still stay in detail
        // and are returned by fetchValue.
        if (behavior == null) {
            return;
        }
        behavior.refresh(new FormViewData<>(detail));
    }

    @Override
    public void setCheckResult(boolean result, String message) {
        // Validation results that arrive before the view exists are dropped.
        if (behavior == null) {
            return;
        }
        behavior.refreshViewAfterValidate(result, message);
    }

    @Override
    public String fetchValue(GetterPropertyMixture getterPropertyMixture) {
        // The component name is computed but packUpValue does not use it, so every getter receives
        // the same JSON.
        String componentName = getterPropertyMixture != null ? getterPropertyMixture.getComponent() : "";
        return packUpValue(componentName);
    }

    private String packUpValue(String componentName) {
        if (detail == null) {
            return "";
        }
        // Gson's addProperty stores a null field as JSON null, in insertion order. Example:
        // videoid "v1" with every other field null gives
        // {"videothumb":null,"videourl":null,"videoid":"v1","detectresult":null,"uploadtime":null}.
        JsonObject json = new JsonObject();
        json.addProperty("videothumb", detail.getVideoThumb());
        json.addProperty("videourl", detail.getVideoUrl());
        json.addProperty("videoid", detail.getVideoId());
        json.addProperty("detectresult", detail.getDetectResult());
        json.addProperty("uploadtime", detail.getUploadTime());
        return json.toString();
    }

}
