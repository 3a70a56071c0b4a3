/*
 * Adapts report comments for a ListView, filling each row with the commenter's avatar, name,
 * formatted time and text. getView reuses recycled rows through a tagged ViewHolder. It then
 * parses the avatar field as a JSON array, copies the first object's source and datetime into the
 * shared ImageUri, and passes it to ImageLoader through downloadAvatar. When no downloader is set,
 * the avatar field is null, or the JSON can't be parsed, the row shows the default avatar
 * drawable.
 */
package ixrenix.quarora.workreports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrenix.apaas.photolib.QuaroraPhotoModuleManager;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.model.WorkReportDetailModel;
import ixrenix.quarora.workreports.util.DateUtil;

public class WorkReportDetailCommentAdapter extends BaseAdapter {

    private List<WorkReportDetailModel.detailComment> commentList;

    private Context context;

    private LayoutInflater inflater;

    /**
     * Read once when the adapter is built. If it is null at that point, every row gets the default
     * avatar.
     */
    private PhotoDownloader photoDownloader = QuaroraPhotoModuleManager.photoDownloader;

    /**
     * One instance serves all rows: each getView overwrites its fileName and createtime before
     * handing it to the loader.
     */
    private ImageUri imageUri = new ImageUri();

    private volatile Map<String,Boolean> aliyunQueue = new HashMap<>();

    public WorkReportDetailCommentAdapter(List<WorkReportDetailModel.detailComment> commentList, Context context) {
        super();
        this.commentList = commentList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return commentList == null ? 0 : commentList.size();
    }

    @Override
    public WorkReportDetailModel.detailComment getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        WorkReportDetailModel.detailComment detailComment = commentList.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_workreport_detail_commentitem, parent, false);

            viewHolder.commentAvator = (ImageView) convertView.findViewById(R.id.comment_avator);
            viewHolder.commentName = (TextView) convertView.findViewById(R.id.comment_name);
            viewHolder.commentTime = (TextView) convertView.findViewById(R.id.comment_time);
            viewHolder.commentText = (TextView) convertView.findViewById(R.id.comment_text);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (photoDownloader != null && detailComment.getCommentAvator() != null) {
            try {
                JSONArray jsonArray = new JSONArray(detailComment.getCommentAvator());
                // Only the first element of the avatar array is used. An empty array makes
                // getJSONObject(0) throw JSONException, which reaches the catch below and shows
                // the default avatar.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                // optString doesn't throw when source or datetime is absent, so such an entry
                // still goes to the loader.
                imageUri.fileName = jsonObject.optString("source");
                imageUri.createtime = jsonObject.optString("datetime");
                downloadAvatar(context, imageUri, viewHolder.commentAvator);
            } catch (JSONException e) {
                e.printStackTrace();
                viewHolder.commentAvator.setImageResource(R.drawable.bar_avatar_w);
            }
        } else {
            viewHolder.commentAvator.setImageResource(R.drawable.bar_avatar_w);
        }
        viewHolder.commentName.setText(detailComment.getCommentName());
        viewHolder.commentTime.setText(DateUtil.paseStamp2Date(detailComment.getCommentTime(), "yyyy-MM-dd HH:mm"));
        viewHolder.commentText.setText(detailComment.getCommentText());
        return convertView;
    }

    private class ViewHolder {
        ImageView commentAvator;
        TextView commentName;
        TextView commentTime;
        TextView commentText;
    }

    /**
     * Delegates to the shared ImageLoader, giving it the URI, the target view and the default
     * avatar drawable.
     */
    private void downloadAvatar(final Context context, ImageUri imageUri, ImageView imageView) {
        ImageLoader.INSTANCE.setImageIntoView(
                imageUri,
                imageView,
                null,
                context.getDrawable(R.drawable.bar_avatar_w)
        );

    }
}
