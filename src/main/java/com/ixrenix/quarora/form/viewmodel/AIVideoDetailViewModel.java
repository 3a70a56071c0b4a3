/*
 * Backs a form control for one AI video detail, stored as a JSON object with videourl, videoid,
 * detectresult, videothumb and uploadtime keys. updateValue parses the incoming JSON into an
 * AIVideoModel and redraws the view. fetchValue writes the same five keys back out. Scenarios from
 * the mixtures are ignored.
 */
package com.ixrenix.quarora.form.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol;
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel;
import com.ixrenix.quarora.aiphoto.AIVideoDetailView;
import com.ixrenix.quarora.form.model.AIVideoModel;

import org.json.JSONObject;

public class AIVideoDetailViewModel extends FormControlViewModel implements SimpleValueProtocol, ConstraintCheckProtocol, FileTakerProtocol {

    /**
     * Null until the first updateValue call, so a view created before that call receives null.
     */
    private AIVideoModel detail;

    @Override
    public void setModel(ControlBean model) {
        super.setModel(model);
    }
    @Override
    protected FormViewBehavior initView(Context context) {
        return new AIVideoDetailView(context, detail);
    }

    @Override
    public void updateValue(Object value, SetterPropertyMixture mixture) {
        updateView(mixture != null ? mixture.getComponent() : "", value != null ? value.toString() : null);
    }

    /**
     * The scenario is ignored; every value update is parsed the same way.
     */
    private void updateView(String scenario, String value) {
        parseJsonPhotos(value);
        refreshView();
    }

    /**
     * Creates the model even for an empty value, so fetchValue afterwards returns an object rather
     * than "".
     */
    private void parseJsonPhotos(String value) {
        if (detail == null) {
            detail = new AIVideoModel();
        }
        if (TextUtils.isEmpty(value)) {
            return ;
        }
        try {
            // getString throws on a missing key, so fields read before that key keep their new
            // values and later ones keep their old values; for example, a value lacking
            // "detectresult" updates only videourl and videoid.
            JSONObject json = new JSONObject(value);
            detail.setVideoUrl(json.getString("videourl"));
            detail.setVideoId(json.getString("videoid"));
            detail.setDetectResult(json.getString("detectresult"));
            detail.setVideoThumb(json.getString("videothumb"));
            detail.setUploadTime(json.getString("uploadtime"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshView() {
        if (behavior == null) {
            return;
        }
        AIVideoModel data = this.detail;
        behavior.refresh(new FormViewData<AIVideoModel>(data));
    }

    @Override
    public void setCheckResult(boolean checkResult, String errorTip) {
        if (behavior == null) {
            return;
        }
        behavior.refreshViewAfterValidate(checkResult, errorTip);
    }
    @Override
    public String fetchValue(GetterPropertyMixture mixture) {
        return packUpValue(mixture != null ? mixture.getComponent() : "");
    }
    /**
     * Returns "" only before any update; otherwise it always serializes all five fields.
     */
    private String packUpValue(String scenario) {
        if (detail == null) {
            return "";
        }
        JsonObject object = new JsonObject();
        object.addProperty("videothumb", detail.getVideoThumb());
        object.addProperty("videourl", detail.getVideoUrl());
        object.addProperty("videoid", detail.getVideoId());
        object.addProperty("detectresult", detail.getDetectResult());
        object.addProperty("uploadtime", detail.getUploadTime());
        return object.toString();
    }
}
