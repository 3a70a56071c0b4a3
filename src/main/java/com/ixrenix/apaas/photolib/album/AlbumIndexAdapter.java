/*
 * Adapts a list of albums to rows for an AdapterView. Each row shows a cover image loaded by Glide
 * from a file path, the album name with its photo count, and a check mark. The check mark is
 * visible only on selected albums. Row views are reused through a ViewHolder stored in each view's
 * tag.
 */
package com.ixrenix.apaas.photolib.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrenix.apaas.widget.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumIndexAdapter extends BaseAdapter {

    private Context context;
    private Map<Integer, ViewHolder> cacheViews = new HashMap<>();
    /**
     * One shared field, reassigned on every getView call to the holder of the row being bound.
     */
    private ViewHolder holder;
    private List<AlbumIndexItem> aibumList;

    public AlbumIndexAdapter(List<AlbumIndexItem> aibumList, Context context) {
        this.aibumList = aibumList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return aibumList.size();
    }

    @Override
    public AlbumIndexItem getItem(int position) {
        return aibumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its holder attached as the tag; a recycled row reuses the
        // holder from its tag, so all views are looked up once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).
                    inflate(R.layout.item_album_index, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.item_albumindex_image);
            holder.tv = (TextView) convertView.findViewById(R.id.item_albumindex_name);
            holder.cb = (CheckBox) convertView.findViewById(R.id.item_albumindex_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlbumIndexItem item = getItem(position);
        holder.iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The application context is used, and getBitmap is treated as a file path for the cover
        // image.
        Glide.with(context.getApplicationContext())
                .load(new File(item.getBitmap()))
                .into(holder.iv);

        // An album named Camera with 12 photos shows as "Camera ( 12 )".
        holder.tv.setText(item.getName() + " ( " + item.getCount() + " )");
        // The box is always checked and not clickable, so it only marks selection through
        // visibility: shown when the album is selected, gone otherwise.
        holder.cb.setChecked(true);
        holder.cb.setClickable(false);
        if (item.isSelected()) {
            holder.cb.setVisibility(View.VISIBLE);
        } else {
            holder.cb.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView iv;
        TextView tv;
        CheckBox cb;
    }

}
