/*
 * Builds one row of the default-style application list. The constructor inflates the layout and
 * hides the unread badge, and setData fills in the icon, background tile and titles from a string
 * array and makes the whole row clickable. The position is fixed at construction and is what the
 * click listener receives, so the caller maps it back to its own data. getUnreadView hands out the
 * badge so the caller can show counts on it.
 */
package com.ixrenix.quarora.apaas.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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

@SuppressLint("ViewConstructor")
public class ApplicationItemView extends LinearLayout {
    private ImageView titleView, iconColor;

    private TextView mainTitle, subTitle;

    private UnreadView unreadView;

    private int position;

    private Context mContext;

    public ApplicationItemView(Context context, int position) {
        super(context);
        mContext = context;
        this.position = position;
        LayoutInflater.from(context).inflate(R.layout.item_liststyle_application, this, true);
        iconColor = this.findViewById(R.id.list_icon_color);
        titleView = this.findViewById(R.id.app_title_img);
        mainTitle = this.findViewById(R.id.tv_app_title);
        subTitle = this.findViewById(R.id.tv_app_sub_title);
        unreadView = this.findViewById(R.id.item_message_notice);
        unreadView.setVisibility(View.GONE);
    }

    /**
     * iconList must hold at least three entries: [0] picks the icon, [1] is the main title and the
     * fallback match text, and [2] is the subtitle. Fewer entries throw
     * ArrayIndexOutOfBoundsException.
     */
    public void setData(String[] iconList, final int imgID, final OnAppItemClickListener itemClickListener) {
        // A bundled drawable named list_<icon> wins. Only when none exists (id 0) is a white glyph
        // of size 18 looked up through IconDataManager.
        int resId = getResources().getIdentifier("list_" + iconList[0], "drawable", getContext().getPackageName());
        if (resId != 0) {
            titleView.setImageResource(resId);
        } else {
            Bitmap icon = IconDataManager.INSTANCE.getIcon(getContext(), iconList[0], Color.WHITE, 18);
            // Matching by title only happens when the icon name is empty, not when a non-empty
            // name fails to resolve. If both fail, the default list icon is used.
            if (icon == null && TextUtils.isEmpty(iconList[0])) {
                icon = IconDataManager.INSTANCE.autoMatchIcon(getContext(), iconList[1], Color.WHITE, 18);
            }

            if (icon != null) {
                titleView.setImageBitmap(icon);
            } else {
                titleView.setImageResource(R.drawable.list_ic_default);
            }
        }
        String iconColorName = "list_icon_color" + imgID;
        int imgIDResources = getResources().getIdentifier(iconColorName, "drawable", getContext().getPackageName());
        // With no drawable named list_icon_color<imgID>, imgID is used as a color int to tint the
        // list_icon_color7 base tile. For example, imgID 3 uses list_icon_color3 if it exists.
        if (imgIDResources == 0) {
            iconColor.setImageResource(R.drawable.list_icon_color7);
            iconColor.setColorFilter(imgID);
        } else {
            iconColor.setImageResource(imgIDResources);
        }
        mainTitle.setText(iconList[1]);
        subTitle.setText(iconList[2]);
        // The subtitle text is set but the view is hidden, so iconList[2] has no visible effect
        // unless the visibility is changed later.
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
