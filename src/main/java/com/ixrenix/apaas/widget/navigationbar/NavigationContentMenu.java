/*
 * A navigation-bar title that shows the first entry of a string list. When the list has two or
 * more entries, it shows an arrow and opens a dropdown PopupWindow of all entries on click.
 * setMenu resets this state and drops any built popup, and the popup is then built lazily from the
 * current list. Choosing a row dismisses the popup and, when a listener is set, updates the title
 * and reports the index and text to OnTitleSelectListener. The arrow turns to 180 degrees while
 * the popup shows and back to 0 on dismiss.
 */
package com.ixrenix.apaas.widget.navigationbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrenix.apaas.quarora_lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 导航栏中间内容的一个弹窗
 */
public class NavigationContentMenu extends LinearLayout {
    // 内容
    NavigationContentText tv_title;
    /**
     * Arrow that marks a choosable menu; it is hidden for one-entry menus and rotated while the
     * popup is open.
     */
    ImageView iv_nav;

    // 菜单数据
    List<String> menuData = new ArrayList<>();

    // Popup 相关
    private PopupWindow pop;
    /**
     * Popup width in pixels, kept so openPopupWindow can center the popup under the title.
     */
    private int popWinWidth;

    public NavigationContentMenu(Context context) {
        super(context);
        init();
    }

    public NavigationContentMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.navigation_menu, this, true);
        tv_title = (NavigationContentText)findViewById(R.id.navigation_menu_text);
        iv_nav = (ImageView)findViewById(R.id.navigation_menu_img);
    }

    /**
     * The list reference is stored, not copied, and the adapter built later reads that same list.
     */
    public void setMenu(List<String> data) {
        this.menuData = data;
        // An existing popup's adapter holds the old list, so the popup is dismissed and dropped;
        // the click handler then rebuilds it from the new data.
        if (pop != null) {
            pop.dismiss();
            pop = null;
        }
        if (data == null || data.size() == 0) {
            tv_title.setText("");
        } else {
            String title = data.get(0);
            tv_title.setText(title);
            if (data.size() == 1) {
                iv_nav.setVisibility(GONE);
                // With a single entry there is nothing to choose, so the click handler is removed
                // along with the arrow.
                setOnClickListener(null);
            } else {
                iv_nav.setVisibility(VISIBLE);
                setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        // The popup is built on the first click and reused until the menu changes.
                        if (pop == null) {
                            generatePopupWindow();
                        }
                        openPopupWindow();
                    }
                });
            }
        }
    }

    /**
     * Changes only the shown text, without calling the listener; p must be a valid index into the
     * current menu list.
     */
    public void setPosition(int p) {
        String title = menuData.get(p);
        tv_title.setText(title);
    }

    private OnTitleSelectListener listener;
    public interface OnTitleSelectListener {
        void onSelect(int position, String title);
    }
    public void setOnTitleSelectListener(OnTitleSelectListener listener) {
        this.listener = listener;
    }

    private void generatePopupWindow() {
        final Context context = getContext();
        // The popup is half the screen width in pixels, for example 540 on a 1080-pixel-wide
        // display.
        int width = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels/2;
        View contentView = LayoutInflater.from(context).inflate(R.layout.navigation_menu_list, null);

        ListView conditionListView = (ListView) contentView
                .findViewById(R.id.condition_dirs_view);
        conditionListView.setCacheColorHint(0);
        // Up to four entries, the popup wraps its content height. From five on, it gets a fixed
        // height of width*4/3, for example 720 for a width of 540. Both forms are focusable.
        if(menuData.size() < 5) {
            pop = new PopupWindow(contentView);
            pop.setHeight(LayoutParams.WRAP_CONTENT);
            pop.setWidth(width);
            pop.setFocusable(true);
        } else {
            pop = new PopupWindow(contentView,width,  width*4/3, true);
        }
        popWinWidth = width;

        pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.popuwindow_bg_short));
        pop.update();

        conditionListView.setAdapter(new SingleTextAdapter(context, menuData));
        conditionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pop.dismiss();
                // The title changes only when a listener is registered; without one, a pick just
                // closes the popup.
                if (listener != null) {
                    tv_title.setText(menuData.get(position));
                    listener.onSelect(position, menuData.get(position));
                }
            }
        });

        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override public void onDismiss() {
                iv_nav.animate().rotation(0);
            }
        });
    }

    private void openPopupWindow() {
        if (pop != null) {
            iv_nav.animate().rotation(180);
            // The x offset centers the popup under the title: a 200-pixel title and a 540-pixel
            // popup give (200-540)/2 = -170. The y offset of -20 lifts it 20 pixels.
            pop.showAsDropDown(tv_title, (tv_title.getWidth() - popWinWidth) / 2, -20);
        }
    }

    /**
     * Shows each string in a one-text row, reusing recycled rows through a ViewHolder stored as
     * the row's tag.
     */
    public class SingleTextAdapter extends BaseAdapter {
        private Context activity;
        private List<String> conditions;

        public SingleTextAdapter(Context activity, List<String> conditions) {
            this.activity = activity;
            this.conditions = conditions;
        }

        @Override public int getCount() {
            return conditions.size();
        }

        @Override public Object getItem(int position) {
            return conditions.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.navigation_menu_list_item, parent, false);
                holder.textView = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            String name = conditions.get(position);
            holder.textView.setText(name);
            return convertView;
        }

        public class ViewHolder {
            public TextView textView;
        }
    }

}
