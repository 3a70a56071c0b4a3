/*
 * Row view with the same layout fields, badge handling and position-based click as the default
 * list item, but its icon glyphs are tinted with a caller-supplied color string and drawn at size
 * 16. The constructor inflates the layout and hides the unread badge. setData resolves the icon,
 * sets the titles and wires a click that reports the position captured at construction.
 */
package com.ixrenix.quarora.apaas.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.engine.message.ui.UnreadView;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.util.ColorParserUtils;

/**
 * 用户自定义样式的首页工作台,不是APP默认样式
 */

@SuppressLint("ViewConstructor")
public class UserConfigApplicationItemView extends LinearLayout {
    private ImageView titleView, iconColor;

    private TextView mainTitle, subTitle;

    private UnreadView unreadView;

    private int position;

    private Context mContext;

    public UserConfigApplicationItemView(Context context, int position) {
        super(context);
        mContext = context;
        this.position = position;
        LayoutInflater.from(context).inflate(R.layout.item_userconfig_liststyle_application, this, true);
        iconColor = this.findViewById(R.id.list_icon_color);
        titleView = this.findViewById(R.id.app_title_img);
        mainTitle = this.findViewById(R.id.tv_app_title);
        subTitle = this.findViewById(R.id.tv_app_sub_title);
        unreadView = this.findViewById(R.id.item_message_notice);
        unreadView.setVisibility(View.GONE);

    }

    /**
     * Unlike the default row, the tinted glyph is tried first, and a bundled list_<icon> drawable
     * is used only when no glyph is produced, so that drawable appears untinted. iconList needs at
     * least three entries.
     */
    public void setData(String[] iconList, final int imgID, String color, final OnAppItemClickListener itemClickListener) {
        int resId = getResources().getIdentifier("list_" + iconList[0], "drawable", getContext().getPackageName());

        // The color string is parsed with "#ff" as the alpha argument, and the same parse is
        // repeated for each glyph lookup below.
        Bitmap icon = IconDataManager.INSTANCE.getIcon(getContext(), iconList[0], ColorParserUtils.INSTANCE.parseColorAlpha(color, "#ff"), 16);
        // Matching by title only runs when the icon name is empty, not when a non-empty name fails
        // to resolve.
        if (icon == null && TextUtils.isEmpty(iconList[0])) {
            icon = IconDataManager.INSTANCE.autoMatchIcon(getContext(), iconList[1], ColorParserUtils.INSTANCE.parseColorAlpha(color, "#ff"), 16);
        }

        if (icon != null) {
            titleView.setImageBitmap(icon);
        } else if (resId != 0) {
            titleView.setImageResource(resId);
        } else {
            // The last resort is the "quarora" glyph. If that is also null, setImageBitmap(null)
            // leaves the icon empty.
            Bitmap defaultIcon = IconDataManager.INSTANCE.getIcon(getContext(), "quarora", ColorParserUtils.INSTANCE.parseColorAlpha(color, "#ff"), 16);

            titleView.setImageBitmap(defaultIcon); // 如果还没有
        }

        mainTitle.setText(iconList[1]);
        subTitle.setText(iconList[2]);
        // The subtitle is filled in but kept hidden, so iconList[2] has no visible effect unless
        // its visibility is changed later.
        subTitle.setVisibility(View.GONE);
        this.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                itemClickListener.onItemClick(position);
            }
        });
    }

    public UnreadView getUnreadView() {
        return unreadView;
    }

    public interface OnAppItemClickListener {
        void onItemClick(int index);
    }
}
