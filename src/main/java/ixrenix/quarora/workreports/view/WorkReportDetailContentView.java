/*
 * Fills the report detail header from a WorkReportDetailModel in the constructor: type icon,
 * avatar, name, time, summary and plan. The type icon is chosen by comparing translated type
 * names. The avatar comes from a JSON array string whose first entry supplies the file name and
 * time for ImageLoader; a default avatar is used when the downloader or the string is null, or
 * when the JSON can't be read. init runs once, after inflation, so findViewById can reach the
 * layout's views.
 */
package ixrenix.quarora.workreports.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.photolib.QuaroraPhotoModuleManager;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;
import com.ixrenix.apaas.utils.MultiLanguageKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.model.WorkReportDetailModel;

public class WorkReportDetailContentView extends LinearLayout {

    private ImageView detailType;
    private ImageView detailAvator;
    private TextView detailName;
    private TextView detailTime;
    private TextView detailSummary;
    private TextView detailPlan;
    /**
     * Only checked for null before a download; the image itself is loaded through
     * ImageLoader.INSTANCE.
     */
    private PhotoDownloader photoDownloader = QuaroraPhotoModuleManager.photoDownloader;
    /**
     * One ImageUri per view, filled in by init before the avatar download.
     */
    private ImageUri imageUri = new ImageUri();
    private Context context;

    private WorkReportDeatailAddView addView;
    LinearLayout addLayout;

    private WorkReportDetailCommentView commentView;
    LinearLayout commentLayout;
    public WorkReportDetailContentView(Context context,WorkReportDetailModel detailModel) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_workreport_detail_content,this,true);
        init(detailModel);
    }
    private void init(WorkReportDetailModel detailModel){
        detailType = findViewById(R.id.reportdetail_type);
        detailAvator = findViewById(R.id.reportdetail_avator);
        detailName = findViewById(R.id.reportdetail_name);
        detailTime = findViewById(R.id.reportdetail_time);
        detailSummary = findViewById(R.id.reportdetail_summary);
        detailPlan = findViewById(R.id.reportdetail_plan);
        // Both sides are translated, so the match holds in whichever language is active; a type
        // matching none of the three keeps whatever image the layout sets.
        if (MultiLanguageKt.translate(detailModel.getDetailType()).equals(MultiLanguageKt.translate("日报"))){
            detailType.setImageResource(R.drawable.reportdetail_daily);
        }else if (MultiLanguageKt.translate(detailModel.getDetailType()).equals(MultiLanguageKt.translate("周报"))){
            detailType.setImageResource(R.drawable.reportdetail_weekly);
        }else if (MultiLanguageKt.translate(detailModel.getDetailType()).equals(MultiLanguageKt.translate("月报"))){
            detailType.setImageResource(R.drawable.reportdetail_monthly);
        }
        if (photoDownloader!=null&&detailModel.getDetailAvator()!=null){
            try {
                // Expects a JSON array whose first object holds "source" and "datetime". An empty
                // array or text that isn't an array throws JSONException and falls back to the
                // default avatar, while a missing key only makes optString return an empty string.
                JSONArray imageArray = new JSONArray(detailModel.getDetailAvator());
                JSONObject jsonObject = imageArray.getJSONObject(0);
                imageUri.fileName = jsonObject.optString("source");
                imageUri.createtime = jsonObject.optString("datetime");
                downloadAvatar(context,imageUri,detailAvator);
            } catch (JSONException e) {
                e.printStackTrace();
                detailAvator.setImageResource(R.drawable.bar_avatar_w);
            }
        }else {
            detailAvator.setImageResource(R.drawable.bar_avatar_w);
        }
        detailName.setText(detailModel.getDetailName());
        detailTime.setText("所属时间:"+detailModel.getDetailCreateTime());
        detailSummary.setText(detailModel.getDetailSummary());
        detailPlan.setText(detailModel.getDetailPlan());

    }

    /**
     * 加载头像,以默认头像作为占位图
     */
    private void downloadAvatar(Context context, ImageUri avatarUri,
                                ImageView imageView) {
        // CENTER_CROP scales the avatar to fill the ImageView and crops whatever overflows.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.INSTANCE.setImageIntoView(avatarUri
                , imageView, null, context.getDrawable(R.drawable.bar_avatar_w));
    }
}
