/*
 * Binds the folder list to grid cells, one cell per folder. Each cell shows the folder's cover
 * photo, loaded by Glide from its file path, and the folder name followed by its photo count. A
 * checkmark appears only when the folder holds selected photos. Inflated cells are reused through
 * a holder kept in the view tag.
 */
package com.ixrenix.quarora.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrenix.apaas.aiphotolib.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AIMigrateAlbumIndexAdapter extends BaseAdapter {
    private List<AIMigrateAlbumIndexItem> aibumList;
    private Context context;
    private Map<Integer, ViewHolder> cacheViews = new HashMap<>();

    public AIMigrateAlbumIndexAdapter(List<AIMigrateAlbumIndexItem> list, Context context) {
        aibumList = list;
        this.context = context;
    }

    public int getCount() {
        return aibumList.size();
    }

    public AIMigrateAlbumIndexItem getItem(int position) {
        return aibumList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        ImageView iv;
        TextView tv;
        CheckBox cb;
    }

    /**
     * Points at the holder of the cell bound most recently; it is reassigned on every getView
     * call.
     */
    private ViewHolder holder;

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ai_migrate_album_index, null);
            holder = new ViewHolder();
            holder.iv = convertView.findViewById(R.id.item_albumindex_image);
            holder.tv = convertView.findViewById(R.id.item_albumindex_name);
            holder.cb = convertView.findViewById(R.id.item_albumindex_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AIMigrateAlbumIndexItem item = getItem(position);
        holder.iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Using the application context keeps these image loads independent of the activity's
        // lifecycle.
        Glide.with(context.getApplicationContext())
                .load(new File(item.getBitmap()))
                .into(holder.iv);

        // Renders as, for example, "Camera ( 12 )".
        holder.tv.setText(item.getName() + " ( " + item.getCount() + " )");
        // The box is always checked and cannot be tapped, so only its visibility shows whether the
        // folder is selected.
        holder.cb.setChecked(true);
        holder.cb.setClickable(false);
        if (item.isSelected()) {
            holder.cb.setVisibility(View.VISIBLE);
        } else {
            holder.cb.setVisibility(View.GONE);
        }
        return convertView;
    }
}
