/*
 * Binds work-report summaries into RecyclerView rows through BaseQuickAdapter, whose convert runs
 * for each item bound. Each row gets a type icon and label, creation time, avatar, name, shortened
 * organization path, summary, read badge and formatted update time. Avatars come from the first
 * entry of a JSON array, loaded through a shared ImageUri with a default-avatar fallback.
 * changeFullname, targetPosition and countStr together trim a slash-separated organization path to
 * its last three levels joined by '>'.
 */
package ixrenix.quarora.workreports.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrenix.apaas.photolib.QuaroraPhotoModuleManager;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;
import com.ixrenix.apaas.utils.MultiLanguageKt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.model.WorkReportModel;
import ixrenix.quarora.workreports.util.DateUtil;

public class WorkReportRecyclerViewAdapter extends BaseQuickAdapter<WorkReportModel, BaseViewHolder> {

    private Context context;

    /**
     * Read once at construction. When it is null, every row gets the default avatar.
     */
    private PhotoDownloader photoDownloader = QuaroraPhotoModuleManager.photoDownloader;

    private ImageUri imageUri = new ImageUri();

    private volatile Map<String,Boolean> aliyunQueue = new HashMap<>();

    public WorkReportRecyclerViewAdapter(Context context, int layoutID, List<WorkReportModel> workReportList) {
        super(layoutID, workReportList);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkReportModel workReport) {
        // Both sides go through translate, so a type matches if it translates to the same text as
        // the daily, weekly or monthly literal. The label is still set to the untranslated
        // literal. A type matching none of the three leaves the icon and label as the recycled row
        // had them.
        if (MultiLanguageKt.translate(workReport.getReportType()).equals(MultiLanguageKt.translate("日报"))) {
            helper.setImageResource(R.id.report_type_img, R.drawable.workreporttype_daily);
            helper.setText(R.id.report_type, "日报");
        } else if (MultiLanguageKt.translate(workReport.getReportType()).equals(MultiLanguageKt.translate("周报"))) {
            helper.setImageResource(R.id.report_type_img, R.drawable.workreporttype_weekly);
            helper.setText(R.id.report_type, "周报");
        } else if (MultiLanguageKt.translate(workReport.getReportType()).equals(MultiLanguageKt.translate("月报"))) {
            helper.setImageResource(R.id.report_type_img, R.drawable.workreporttype_monthly);
            helper.setText(R.id.report_type, "月报");
        }
        helper.setText(R.id.report_createtime, workReport.getReportCreateTime());

        if (photoDownloader != null && workReport.getReportAvator() != null) {
            try {
                JSONArray jsonArray = new JSONArray(workReport.getReportAvator());
                // Only the first array entry is used. An empty array or malformed JSON throws
                // JSONException and falls back to the default avatar.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                imageUri.fileName = jsonObject.optString("source");
                imageUri.createtime = jsonObject.optString("datetime");

                downloadAvatar(context, imageUri,  (ImageView) helper.getView(R.id.report_avator));
            } catch (JSONException e) {
                e.printStackTrace();
                helper.setImageResource(R.id.report_avator, R.drawable.bar_avatar_w);
            }
        } else {
            helper.setImageResource(R.id.report_avator, R.drawable.bar_avatar_w);
        }
        helper.setText(R.id.report_name, workReport.getReportName());
        helper.setText(R.id.report_organ, changeFullname(workReport.getReportOrgan(), '/'));
        helper.setText(R.id.report_summary, workReport.getReportSummary());

        TextView textView = helper.getView(R.id.tv_isread);
        // Status "1" shows the read badge and "2" the unread badge, each with white text on its
        // own background. An empty or null status hides the badge, and any other value leaves it
        // as previously bound.
        if (TextUtils.isEmpty(workReport.getReadstatus())) {
            textView.setVisibility(View.GONE);
        } else if (workReport.getReadstatus().equals("1")) {
            textView.setVisibility(View.VISIBLE);
            textView.setText("已读");
            textView.setBackground(context.getResources().getDrawable(R.drawable.workreport_read_shape));
            textView.setTextColor(context.getColor(R.color.white));
        } else if (workReport.getReadstatus().equals("2")) {
            textView.setVisibility(View.VISIBLE);
            textView.setText("未读");
            textView.setBackground(context.getResources().getDrawable(R.drawable.workreport_read_unpressed_shape));
            textView.setTextColor(context.getColor(R.color.white));
        }
        // When the value isn't a parseable timestamp and paseStamp2Date throws
        // NumberFormatException, the raw string is shown unformatted.
        try {
            helper.setText(R.id.report_updatetime, DateUtil.paseStamp2Date(workReport.getReportRealCreateTime(), "yyyy-MM-dd HH:mm"));
        } catch (java.lang.NumberFormatException e) {
            e.printStackTrace();
            helper.setText(R.id.report_updatetime, workReport.getReportRealCreateTime());
        }

    }

    private void downloadAvatar(final Context context, ImageUri imageUri, final ImageView imageView) {
        // CENTER_CROP makes the avatar fill the view's bounds, cropping whatever overflows.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.INSTANCE.setImageIntoView(
                imageUri,
                imageView,
                null,
                context.getDrawable(R.drawable.bar_avatar_w)
        );

    }

    /**
     * Keeps the last three segments when the path has three or more separators. For example,
     * A/B/C/D/E has four slashes, targetPosition returns 4, substring(4) gives C/D/E, and the
     * result is C>D>E. With fewer than three separators the whole name is kept. The final
     * replacement targets '/' regardless of chSign. orgName must not be null, because countStr
     * reads its length.
     */
    private String changeFullname(String orgName, char chSign) {
        String temp = orgName;
        int count = countStr(orgName, chSign);
        String tt[] = new String[2];
        if (count >= 3) {
            tt[0] = orgName.substring(Math.abs(targetPosition(orgName, chSign, count)));
        } else {
            tt[0] = orgName;
        }
        temp = tt[0].replaceAll("/", ">");
        return temp;
    }

    /**
     * Returns the offset just past the (serial - 2)th separator. For A/B/C/D with serial 3, the
     * first slash is at index 1, so it returns 2. If that separator is never reached, it returns
     * the string length.
     */
    private int targetPosition(String orgName, char chSign, int serial) {
        int position = 0;
        int sum = 0;
        for (int i = 0; i < orgName.length(); i++) {
            position++;
            if (orgName.charAt(i) == chSign) {
                sum++;
                if (sum == serial - 2) {
                    return position;
                }
            }
        }
        return position;
    }


    /**
     * Counts every occurrence of chSign. An empty string gives zero.
     */
    private int countStr(String orgName, char chSign) {
        int sum = 0;
        for (int i = 0; i < orgName.length(); i++) {
            if (orgName.charAt(i) == chSign) {
                sum++;
            }
        }
        return sum;
    }
}
