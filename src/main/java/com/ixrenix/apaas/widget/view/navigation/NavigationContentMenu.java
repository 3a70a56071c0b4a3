/*
 * Shows the first of a list of titles, and when there are several, opens a popup list for picking
 * another. setMenu resets the click handler and drops any popup already built. The popup is built
 * on the first tap and kept until the next setMenu. Choosing an item dismisses the popup and, when
 * a listener is set, updates the title and reports the position and text. Opening the popup
 * rotates the arrow to 180 degrees, and dismissing it turns the arrow back to 0.
 */
package com.ixrenix.apaas.widget.view.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixrenix.apaas.widget.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationContentMenu extends LinearLayout implements INavigationContent {

    NavigationContentText tv_title;
    ImageView iv_nav;
    /**
     * Replaced by reference in setMenu, so the caller's list backs both the title and the popup
     * adapter.
     */
    List<String> menuData = new ArrayList<>();
    private OnTitleSelectListener listener;
    private PopupWindow pop;
    /**
     * Kept for the centring offset in openPopupWindow.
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

    @Override
    public void init() {
        // Clearing first keeps a second init() call from stacking another inflated layout.
        removeAllViews();

        LayoutInflater.from(getContext()).inflate(R.layout.layout_navigation_menu, this, true);
        tv_title = (NavigationContentText) findViewById(R.id.navigation_menu_text);
        iv_nav = (ImageView) findViewById(R.id.navigation_menu_img);

    }

    public void setMenu(List<String> menuData) {
        this.menuData = menuData;
        // Resets click handling and drops the old popup, so a new list never shows a popup built
        // for the previous one.
        setOnClickListener(null);
        setClickable(false);
        pop = null;
        if (menuData == null || menuData.size() == 0) {
            tv_title.setText("");
            return;
        }
        String txt = menuData.get(0);
        tv_title.setText(txt);
        // A single title hides the arrow and stays unclickable.
        if (menuData.size() == 1) {
            iv_nav.setVisibility(GONE);
        } else {
            iv_nav.setVisibility(VISIBLE);
            //事件
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pop == null) {
                        generatePopupWindow();
                    }
                    openPopupWindow();
                }
            });
        }
    }

    public void setPosition(int position){
        // Shows the title at position without telling the listener; position must be within
        // menuData.
        String txt = menuData.get(position);
        tv_title.setText(txt);
    }

    public void setOnTitleSelectListener(OnTitleSelectListener listener) {
        this.listener = listener;
    }

    private void generatePopupWindow() {
        Context context = getContext();
        //屏幕宽度
        int screenwidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        // For example, a 1080 px wide screen gives a 540 px popup.
        int pwwidth = screenwidth / 2;
        View view = LayoutInflater.from(context).inflate(R.layout.address_popuwindow_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.condition_dirs_view);
        listView.setCacheColorHint(0);
        // Up to five items get a height that wraps them; more items get a fixed height of 4/3 the
        // width, for example 720 px for a 540 px popup.
        if (menuData.size() <= 5) {
            pop = new PopupWindow(view);
            pop.setHeight(LayoutParams.WRAP_CONTENT);
            pop.setWidth(pwwidth);
            pop.setFocusable(true);
        } else {
            pop = new PopupWindow(view, pwwidth, pwwidth * 4 / 3, true);
        }
        popWinWidth = pwwidth;
        pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.popuwindow_bg_short));
        pop.update();
        listView.setAdapter(new SingleTextAdapter(context, menuData));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pop.dismiss();
                // The title text only changes when a listener is set; the popup is dismissed
                // either way.
                if (listener != null) {
                    tv_title.setText(menuData.get(position));
                    //选中
                    listener.onSelect(position, menuData.get(position));
                }
            }
        });

        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_nav.animate().rotation(0);
            }
        });
    }

    private void openPopupWindow() {
        if (pop != null) {
            iv_nav.animate().rotation(180);
            // Centres the popup under the title: a 300 px title and a 540 px popup give an x
            // offset of (300 - 540) / 2 = -120, and the y offset lifts it 20 px.
            pop.showAsDropDown(tv_title, (tv_title.getWidth() - popWinWidth) / 2, -20);
        }
    }

    public interface OnTitleSelectListener {
        void onSelect(int position, String title);
    }
}
