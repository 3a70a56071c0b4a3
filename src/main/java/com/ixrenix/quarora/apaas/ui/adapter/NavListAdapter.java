/*
 * Feeds a ListView navigation menu built from ItemContent entries of three kinds: icon-and-name
 * items, disabled divider rows and name-only exit rows. Each item's type is returned as its view
 * type, so ListView hands getView only recycled views that were made for the same kind. Every
 * getView call also records the item's icon id against its position in dataMap, which callers read
 * through getDataMap.
 */
package com.ixrenix.quarora.apaas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrenix.smartsfa.R;

import java.util.HashMap;
import java.util.List;

public class NavListAdapter extends BaseAdapter {

    /**
     * These codes are stored in ItemContent.type and double as view types, so they must stay below
     * getViewTypeCount.
     */
    public static final int ITEM_SYTLE = 1;
    public static final int DIVIDE_STYLE = 2;
    public static final int EXIT_STYLE = 3;

    /**
     * Static, so it is shared by all instances; it goes from 0 to 1 the first time a row named
     * "高级设置" is bound, and stays at 1 after that.
     */
    private static int showTimes = 0;
    /**
     * Maps an icon resource id to the last position at which that item was bound; only rows that
     * have been displayed appear, and items sharing an icon id overwrite one another.
     */
    private HashMap<Integer, Integer> dataMap = new HashMap<Integer, Integer>();

    private Context context;
    List<ItemContent> content;

    public NavListAdapter(List<ItemContent> content, Context context) {
        this.context = context;
        this.content = content;
    }

    public void setContent(List<ItemContent> content) {
        this.content = content;
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public Object getItem(int position) {
        return content.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The icon id serves as the item id, so two items with the same icon report the same id.
        return content.get(position).getIconId();
    }

    @Override
    public int getItemViewType(int position) {
        return content.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every view type to lie in 0..count-1, and the codes used are 1 to 3,
        // so a count of 4 is needed to cover code 3.
        return 4;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returns false because divider rows are disabled by isEnabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        if(this.content.get(position).getType() == DIVIDE_STYLE){
            return false;
        }else {
            return true;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recorded before the type dispatch, so divider and exit rows are entered into the map
        // too.
        dataMap.put(this.content.get(position).getIconId(), position);
        if (this.content.get(position).getType() == ITEM_SYTLE) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.nav_list_item, parent, false);
                holder = new ViewHolder();
                holder.itemRel = (RelativeLayout) convertView.findViewById(R.id.nav_item_rel);
                holder.itemText = (TextView) convertView.findViewById(R.id.nav_item_name);
                holder.itemIcon = (ImageView) convertView.findViewById(R.id.nav_item_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.itemText.setText(this.content.get(position).getItemName());

            // The check compares the displayed name text, so a row whose name differs, for example
            // a translated one, never increments the counter.
            if (this.content.get(position).getItemName().equals("高级设置")) {
                if (showTimes == 0) {
                    showTimes++;
                }
            }
            // The icon id must be a valid drawable resource for this context, or the lookup
            // throws.
            holder.itemIcon.setImageDrawable(context.getResources().getDrawable(
                    this.content.get(position).getIconId()));

        } else if(this.content.get(position).getType() == DIVIDE_STYLE){
            // A divider is inflated fresh on every call and ignores convertView, since it carries
            // no data.
            convertView = LayoutInflater.from(context).inflate(R.layout.nav_list_divide,parent,false);
        } else if (this.content.get(position).getType() == EXIT_STYLE) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.nav_list_item, parent, false);
            }
            // The exit row's holder is never stored as a tag; only the name text is updated.
            holder = new ViewHolder();
            holder.itemText = (TextView) convertView.findViewById(R.id.nav_item_name);
            holder.itemText.setText(this.content.get(position).getItemName());

        }

        return convertView;
    }

    public HashMap<Integer, Integer> getDataMap() {
        return this.dataMap;
    }

    static class ViewHolder {
        RelativeLayout itemRel;
        ImageView itemIcon;
        TextView itemText;
    }

    /**
     * One menu entry: a type code from the constants above, a display name, a drawable id that
     * also serves as item id and map key, and a flag that defaults to false.
     */
    public static class ItemContent {
        private int type;
        private String itemName;

        private boolean flag;
        private int iconId;

        public ItemContent(int type, String itemName, int iconId) {
            this.type = type;
            this.itemName = itemName;
            this.iconId = iconId;
            this.flag = false;
        }

        public ItemContent(int type, String itemName, int iconId, boolean flag) {
            this.type = type;
            this.itemName = itemName;
            this.iconId = iconId;
            this.flag = flag;
        }

        public int getType() {
            return type;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public int getIconId() {
            return iconId;
        }
    }
}
