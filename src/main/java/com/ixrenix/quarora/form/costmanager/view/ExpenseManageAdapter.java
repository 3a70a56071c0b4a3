/*
 * Binds CostBean entries to list rows that show an icon, a coloured icon backdrop and a title, and
 * reports taps through ItemClickListener. The data list is the caller's own object, which
 * FormCostManage refills in place before it notifies. For each row, parseIconStr splits the icon
 * string into an icon name and a colour. The entry's new-tag flag then picks one of two paths: a
 * bitmap with a rounded colour background, or a drawable with a numbered colour image. Both paths
 * try a "list_" drawable and the icon manager before falling back to a default drawable.
 */
package com.ixrenix.quarora.form.costmanager.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.form.costmanager.bean.CostBean;
import com.ixrenix.quarora.util.ColorParserUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpenseManageAdapter extends RecyclerView.Adapter<ExpenseManageAdapter.ViewHolder> {
    private Context mContext;
    /**
     * The caller's list is kept by reference, so its changes show on the next bind, which is why
     * the owner must notify after changing it.
     */
    public List<CostBean> mDatas;
    private ItemClickListener itemClickListener;

    public ExpenseManageAdapter(final Context context, List<CostBean> dataList) {
        mDatas = dataList;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_liststyle_application_expense, parent, false);
        return new ViewHolder(view);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iconColor;
        TextView mainTitle;
        TextView subTitle;
        ImageView titleView;

        public ViewHolder(View view) {
            super(view);
            iconColor = view.findViewById(R.id.list_icon_color);
            titleView = view.findViewById(R.id.app_title_img);
            mainTitle = view.findViewById(R.id.tv_app_title);
            subTitle = view.findViewById(R.id.tv_app_sub_title);
        }
    }

    /**
     * icon做兼容
     *
     * @param iconStr 图标
     */
    private List<String> parseIconStr(String iconStr, int position) {
        // Returns two strings: index 0 is the icon name and index 1 the colour. The colour stays
        // "0" when the data list is empty and the icon string has no comma.
        String color = "0";
        String icon = "";
        List<String> list = new ArrayList<>();
        // For example, "home,#FF0000" splits into two parts, giving icon "home" and the ColorUtil
        // result for "#FF0000" as a decimal string. "home" and "home," each split into one part
        // and give icon "home".
        String[] iconArr = iconStr.split(",");

        if (iconArr.length == 1 || iconArr.length == 0) {
            //没有逗号分隔的图标
            icon = iconStr.replaceAll(",", "");

            // 用色的id命名的图标,这里position做了mod处理，不会数组越界
            if (mDatas != null && mDatas.size() != 0) {
                // Position 9 gives "2". After the increment in onBindViewHolder, rows cycle
                // through list_icon_color1 to list_icon_color7.
                color = String.valueOf(position % 7);
            }
        } else {
            //逗号后拼接的是色的值
            icon = iconArr[0];
            color = ColorUtil.parseColor(iconArr[1]) + "";
        }
        list.add(icon);
        list.add(color);
        return list;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        if (mDatas != null && mDatas.size() > 0) {
            CostBean data = mDatas.get(i);
            // The bound entry is stored as the view's tag, so a tap reports whichever entry the
            // recycled view currently shows.
            holder.itemView.setTag(data);

            // A missing icon string is treated as empty, so parseIconStr and the lookups below
            // never receive null.
            String iconStr1 = data.getResIcon() == null ? "" : data.getResIcon();
            List<String> iconStrs = parseIconStr(iconStr1, i);
            String mainTitle = MultiLanguageKt.translate(data.getTitle());
            String subTitle = (data.getDescription() == null ? "" : MultiLanguageKt.translate(data.getDescription()));
            if (data.isNewNagTag()) {
                String iconName = iconStrs.get(0);
                holder.titleView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                //用颜色的id命名的图标
                int iconId = mContext.getResources().getIdentifier("list_" + iconName,
                        "drawable", mContext.getPackageName());
                // An icon manager bitmap is used ahead of the "list_" drawable found above. A
                // match by title is tried only when the icon name is empty.
                Bitmap newBitmap = IconDataManager.INSTANCE.getIcon(mContext, iconName, -1, 30);
                if (newBitmap == null && TextUtils.isEmpty(iconStrs.get(0))) {
                    newBitmap = IconDataManager.INSTANCE.autoMatchIcon(mContext, mainTitle, -1, 30);
                }
                if (newBitmap != null) {
                    holder.titleView.setImageBitmap(newBitmap);
                } else if (iconId != 0) {
                    holder.titleView.setImageResource(iconId);
                } else {
                    holder.titleView.setImageResource(R.drawable.tile_ic_default);
                }
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(DisplayUtil.dp2px(5.0F));
                drawable.setShape(GradientDrawable.RECTANGLE);
                // The backdrop colour is parsed from the whole raw icon string, not from the
                // colour that parseIconStr returned, with "#FF" as the second argument.
                drawable.setColor(ColorParserUtils.INSTANCE.parseColorAlpha(iconStr1, "#FF"));
                holder.iconColor.setBackgroundDrawable(drawable);
            } else {
                // This path tries the drawable resource before the icon manager, the reverse order
                // of the new-tag path, and passes 18 where that path passes 30.
                String icon = iconStrs.get(0);
                int color = SafeParser.safeToInt(iconStrs.get(1));
                // For example, colour "2" becomes 3 and selects list_icon_color3. If no such
                // drawable exists, the number as parsed, before the increment, is applied directly
                // as the colour filter.
                color = color + 1;
                if (icon != null && icon.contains(",")) {
                    icon = icon.substring(0, icon.indexOf(","));
                }
                int resId = mContext.getResources().getIdentifier("list_" + icon,
                        "drawable", mContext.getPackageName());
                if (resId != 0) {
                    holder.titleView.setImageResource(resId);
                } else {
                    Bitmap bitmap = IconDataManager.INSTANCE.getIcon(mContext, icon, -1, 18);
                    if (bitmap == null) {
                        holder.titleView.setImageResource(R.drawable.list_ic_default);
                    } else {
                        holder.titleView.setImageBitmap(bitmap);
                    }
                }
                String color_camera_id = "list_icon_color" + color;
                int color_id = mContext.getResources().getIdentifier(holder.iconColor != null ? color_camera_id : "",
                        "drawable", mContext.getPackageName());

                if (color_id == 0) {
                    holder.iconColor.setImageResource(R.drawable.list_icon_color7);
                    holder.iconColor.setColorFilter(color - 1);
                } else {
                    holder.iconColor.setImageResource(color_id);
                }
            }
            holder.mainTitle.setText(mainTitle);
            holder.subTitle.setText(subTitle);
            // The subtitle is filled in and then always hidden, so only the title shows.
            holder.subTitle.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // setItemClickListener must have been called before the first tap.
                    // FormCostManage sets the listener in its constructor.
                    itemClickListener.itemClick((CostBean) v.getTag());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    public interface ItemClickListener {
        public void itemClick(CostBean data);
    }
}
