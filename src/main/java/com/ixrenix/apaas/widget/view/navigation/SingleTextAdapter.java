/*
 * Feeds a list of strings to a ListView, one text row per entry, and reuses rows through a holder
 * kept in each row's tag.
 */
package com.ixrenix.apaas.widget.view.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrenix.apaas.widget.R;

import java.util.List;

public class SingleTextAdapter extends BaseAdapter {

    private Context context;
    private List<String> conditions;

    public SingleTextAdapter(Context context, List<String> conditions) {
        this.context = context;
        this.conditions = conditions;
    }

    @Override
    public int getCount() {
        // The list is held rather than copied, so this reports its current size on each call.
        return conditions.size();
    }

    @Override
    public Object getItem(int position) {
        return conditions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so they don't stay attached to an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        View contentView = null;
        // A new row is inflated only when the ListView has none to recycle; recycled rows carry
        // the holder in their tag, which skips the id lookup.
        if (convertView == null) {
            vh = new ViewHolder();
            // Passing parent with false gives the row the parent's layout params without attaching
            // it, since the ListView attaches rows itself.
            contentView = LayoutInflater.from(context).inflate(R.layout.list_layout4addressfragment, parent, false);
            vh.textView = (TextView) contentView.findViewById(R.id.name);
            contentView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
            contentView = convertView;
        }
        String str = conditions.get(position);
        vh.textView.setText(str);
        return contentView;
    }

    public static class ViewHolder {
        public TextView textView;

    }
}
