/*
 * Renders one attendance sign record as a timeline row. setData picks the icon and fills the
 * title, status, location-failure, visit-tag, time-slot, address, customer and remark texts. It
 * then parses the first entry of the record's photo JSON into the shared imageUri and passes it to
 * loadPhoto. The constructor inflates the row and binds the photo click to that same imageUri, so
 * a tap shows whatever setData last stored. The list calls hideTopLine and hideBottomLine to blank
 * the connectors at the ends of a group.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.photolib.QuaroraPhotoModuleManager;
import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;
import com.ixrenix.apaas.photolib.core.WaterMark;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.StringUtil;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.form.model.entity.AttenceEntity;
import com.ixrenix.quarora.util.ApaasUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttenceRecordItemView extends LinearLayout {

    private PhotoDownloader photoDownloader = QuaroraPhotoModuleManager.photoDownloader;
    public ImageView statusIcon;
    public TextView typeView, statusView,locfailstatus,visitstatus,storename;
    public TextView timeArrangementView;
    public TextView addressView;
    public TextView remarkView;
    public ImageView photoView;
    private View divider;

    private View topLineView;
    private View bottomLineView;
    /**
     * Written by setData and read by both loadPhoto and the click listener; until setData finds a
     * photo its fields keep their initial values.
     */
    private ImageUri imageUri = new ImageUri();

    public AttenceRecordItemView(Context context) {
        super(context);
        // Captured by the click listener below.
        final Context mContext = context;
        LayoutInflater.from(context).inflate(R.layout.item_sign_detail_record, this, true);
        statusIcon = findViewById(R.id.sign_img_title);
        typeView = findViewById(R.id.sign_tv_title);
        statusView = findViewById(R.id.sign_tv_sub_title);
        locfailstatus = findViewById(R.id.attence_tv_sub_locfail);
        visitstatus = findViewById(R.id.attence_tv_sub_visittag);
        storename = findViewById(R.id.sign_tv_storename);
        timeArrangementView = findViewById(R.id.sign_tv_timearrangement);
        addressView = findViewById(R.id.sign_tv_address);
        remarkView = findViewById(R.id.sign_tv_remark);
        photoView = findViewById(R.id.sign_img_pic);
        divider = findViewById(R.id.sign_detail_record_divider);
        topLineView = findViewById(R.id.img_line_top);
        bottomLineView = findViewById(R.id.img_line_bottom);
        // The listener reads imageUri when the tap happens, not at construction, so it shows the
        // photo from the latest setData call.
        photoView.setOnClickListener((view)-> QuaroraPhotoService.show(mContext,imageUri,true,null));
    }

    public void setData(AttenceEntity.SignRecord signRecord) {
        // A sign-up record is recognised by comparing its raw sign type with the localized sign-up
        // string; any other value gets the sign-out icon.
        if (StringUtil.isEquals(signRecord.getSignType(), ApaasUtils.getResourcesString(R.string.attence_sign_up))) {
            statusIcon.setImageResource(R.drawable.ic_title_sign_up);
        } else {
            statusIcon.setImageResource(R.drawable.ic_title_sign_out);
        }

        // The title joins the translated sign type and the untranslated date-time with one space.
        typeView.setText(MultiLanguageKt.translate(signRecord.getSignType()) + " " + signRecord.getSignDateTime());
        statusView.setText(MultiLanguageKt.translate(signRecord.getSignStatus()));
        locfailstatus.setText(MultiLanguageKt.translate(signRecord.getLocfailstatus()));
        visitstatus.setText(MultiLanguageKt.translate(signRecord.getVisittag()));
        // 记录类型为2时展示拜访标签和拜访门店
        if (signRecord.getRecordtype().equals("2")) {
            visitstatus.setVisibility(VISIBLE);
            storename.setVisibility(VISIBLE);
        }
        // A blank status or location-failure text collapses its label, so no empty badge is left.
        if (StringUtil.isBlank(signRecord.getSignStatus())) {
            statusView.setVisibility(GONE);
        }
        if (StringUtil.isBlank(signRecord.getLocfailstatus())) {
            locfailstatus.setVisibility(GONE);
        }
        //考勤的不同状态，显示的颜色不同
        if (StringUtil.isEquals(signRecord.getSignStatus(), "正常")) {
            statusView.setTextColor(getResources().getColor(R.color.nonal_green));
            statusView.setBackgroundResource(R.drawable.bg_attence_normalstatus_selector);
            // Padding is set after the background because setting a background resource can
            // replace padding with the drawable's own.
            statusView.setPadding(DisplayUtil.dp2px(3f), DisplayUtil.dp2px(1f), DisplayUtil.dp2px(3f), DisplayUtil.dp2px(1f));
        }
        if (StringUtil.isEquals(signRecord.getSignStatus(), "非工作日")) {
            statusView.setTextColor(getResources().getColor(com.ixrenix.apaas.vm.R.color.white));
            statusView.setBackgroundResource(R.drawable.bg_attence_isnotdatestatus_selector);

        }

        // The time-slot row appears only for a non-empty value; null or "" hides it with GONE.
        if (TextUtils.isEmpty(signRecord.getTimearrangement())) {
            timeArrangementView.setVisibility(GONE);
        } else {
            timeArrangementView.setVisibility(VISIBLE);
            timeArrangementView.setText(MultiLanguageKt.translate("考勤时段") + "：" + signRecord.getTimearrangement());
        }

        addressView.setText(MultiLanguageKt.translate("定位") + "：" + signRecord.getAddress());
        storename.setText(MultiLanguageKt.translate("拜访客户") + "：" + signRecord.getCustomername());
        remarkView.setText(MultiLanguageKt.translate("备注") + "：" + signRecord.getRemark());

        try {
            // No photo text hides the image with INVISIBLE, which keeps its space, and returns
            // before loadPhoto runs.
            if (signRecord.getTakePhoto() == null || signRecord.getTakePhoto().equals("")) {
                photoView.setVisibility(View.INVISIBLE);
                return;
            }
            // takePhoto holds a JSON array of photo objects; only index 0 is used, and an empty
            // array is handled like no photo.
            JSONArray mArray = new JSONArray(signRecord.getTakePhoto());
            if(mArray.length()<=0) {
                photoView.setVisibility(View.INVISIBLE);
                return;
            }
            JSONObject jsonObject = new JSONArray(signRecord.getTakePhoto()).getJSONObject(0);
            // optString returns an empty string for absent keys, so a missing source, datetime or
            // storage leaves empty fields instead of throwing.
            imageUri.fileName = jsonObject.optString("source");
            imageUri.createtime = jsonObject.optString("datetime");
            imageUri.stroges = jsonObject.optString("storage");
            // A watermark is attached only when the entry carries non-empty watermark text.
            if (!TextUtils.isEmpty(jsonObject.optString("watermark"))) {
                WaterMark waterMark = new WaterMark();
                waterMark.waterMarkComposite = "attached";
                waterMark.waterMarkDes = jsonObject.optString("watermark");
                imageUri.waterMark = waterMark;
            }
        } catch (JSONException e) {
            // Malformed JSON, or a first element that is not an object, hides the photo and skips
            // loading.
            photoView.setVisibility(View.INVISIBLE);
            e.printStackTrace();
            return;
        }
        loadPhoto(signRecord);
    }

    private void loadPhoto(AttenceEntity.SignRecord signRecord) {
        // Both memory and disk caching are turned off, so each bind fetches the image again
        // through ImageLoader.
        RequestOptions imgOptions = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Context context = ApplicationContext.Companion.getContext();

        // The last argument is a white-stroke rectangle drawable taken from the application
        // context.
        ImageLoader.INSTANCE.setImageIntoView(imageUri,photoView,imgOptions,context.getDrawable(com.ixrenix.apaas.vm.R.drawable.selector_rect_stroke_white));
    }

    /**
     * The connector is painted white instead of hidden, so its space in the layout stays the same.
     */
    public void hideTopLine() {
        topLineView.setBackgroundResource(com.ixrenix.apaas.vm.R.color.white);
    }

    /**
     * Besides whitening the lower connector, this removes the divider under the last row.
     */
    public void hideBottomLine() {
        bottomLineView.setBackgroundResource(com.ixrenix.apaas.vm.R.color.white);
        divider.setVisibility(GONE);
    }
}
