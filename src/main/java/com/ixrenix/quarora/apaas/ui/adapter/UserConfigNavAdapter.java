/*
 * Binds PageNavigationModel tiles that each show an unread badge, an icon, a gradient icon
 * backdrop and a faintly tinted rounded card. The constructor copies the group list into its own
 * ArrayList but holds the unread map by reference; setUnReadMsgList replaces that map and redraws
 * every row. Icon selection follows the same order as the group adapter: a font bitmap, then a
 * bitmap auto-matched from the title, then a "tile_" drawable, then a default.
 */
package com.ixrenix.quarora.apaas.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.engine.message.ui.UnreadView;
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.form.viewmodel.GroupNavigationModel;
import com.ixrenix.quarora.util.ColorParserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserConfigNavAdapter extends BaseQuickAdapter<PageNavigationModel, BaseViewHolder> {

    private List<GroupNavigationModel> groupNavigationModels;
    private Map<String, Integer> unReadMsgList = new HashMap<>();

    public UserConfigNavAdapter(int layoutResId, List<PageNavigationModel> data, List<GroupNavigationModel> groupNavigationList, Map<String, Integer> unReadMsgList) {
        super(layoutResId, data);
        // Both branches create a fresh ArrayList, so later changes to the caller's list do not
        // shift the positions parseIconStr indexes; the copy holds the same model objects.
        if(groupNavigationList.size()==0){
            this.groupNavigationModels = new ArrayList<>();
        }else {
            this.groupNavigationModels = new ArrayList<>();
            this.groupNavigationModels.addAll(groupNavigationList);
        }

        // When the incoming map is non-empty, clear() runs on the map the field held until now;
        // either way the field ends up referencing the caller's map, not a copy.
        if(unReadMsgList.size()>0){
            this.unReadMsgList.clear();
            this.unReadMsgList = unReadMsgList;
        }else {
            this.unReadMsgList = unReadMsgList;
        }
    }

    /**
     * Swaps in new unread counts keyed by page code and redraws all tiles so the badges pick them
     * up.
     */
    public void setUnReadMsgList(Map<String, Integer> unReadMsgList){
        if(unReadMsgList.size()>0){
            this.unReadMsgList.clear();
            this.unReadMsgList = unReadMsgList;
        }else{
            this.unReadMsgList = unReadMsgList;
        }
        notifyDataSetChanged();

    }
    @Override
    protected void convert(BaseViewHolder helper, PageNavigationModel item) {
        helper.setText(R.id.tv_nav_title, item.getTitle())
                .addOnClickListener(R.id.rly_top_root);
        ImageView imgIcon = helper.getView(R.id.img_nav_icon);
        ImageView imgIconColor = helper.getView(R.id.img_nav_icon_color);
        RelativeLayout navBg = helper.getView(R.id.lly_nav_bg);
        UnreadView unreadView = helper.getView(R.id.item_message_notice);
        //设置未读数
        if(unReadMsgList.containsKey(item.getPagecode())){
            unreadView.setUnread(unReadMsgList.get(item.getPagecode()));
        }else{
            unreadView.setUnread(0);
            unreadView.setVisibility(View.GONE);
        }
        String iconStr = item.getIcon() == null ? "" : item.getIcon();
        // helper.getPosition() indexes the copied group list, so for icon strings without a comma
        // that list must have an entry for every bound row.
        List<String> iconInfo = parseIconStr(groupNavigationModels,iconStr,helper.getPosition());
        String text = MultiLanguageKt.translate(item.getTitle());
        int resId = mContext.getResources().getIdentifier("tile_" + iconInfo.get(0), "drawable", mContext.getPackageName());
        // Icons are rendered at size 26 here, compared with 30 in the group adapter.
        Bitmap icon = IconDataManager.INSTANCE.getIcon(mContext, iconInfo.get(0), -1, 26);
        //如果字体图片未有该标识符，且字体标识为空
        if (icon == null && TextUtils.isEmpty(iconInfo.get(0))){
            icon = IconDataManager.INSTANCE.autoMatchIcon(mContext,text,-1,26);
        }
        if(icon != null){
            imgIcon.setImageBitmap(icon);
        }else if(resId != 0){
            imgIcon.setImageResource(resId);
        }else {
            imgIcon.setImageResource(R.drawable.tile_ic_default);
        }
        //设置顶层导航圆角背景
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DisplayUtil.dp2px(5));
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // The icon backdrop fades diagonally from top-left to bottom-right, from the "#80" alpha
        // variant of the colour to its fully opaque "#ff" variant.
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setColors(new int[]{ColorParserUtils.INSTANCE.parseColorAlpha(iconStr,"#80"), ColorParserUtils.INSTANCE.parseColorAlpha(iconStr,"#ff")});
        imgIconColor.setBackgroundDrawable(gradientDrawable);

        //设置顶层导航圆角背景
        GradientDrawable gradientDrawable5 = new GradientDrawable();
        gradientDrawable5.setCornerRadius(DisplayUtil.dp2px(10));
        gradientDrawable5.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable5.setColor(ColorParserUtils.INSTANCE.parseColorAlpha(iconStr,"#FF"));
        navBg.setBackgroundDrawable(gradientDrawable5);
        // An alpha of 23 out of 255 leaves the card background at about 9% opacity, giving a light
        // tint of the icon colour.
        navBg.getBackground().setAlpha(23);


    }


    //解析字体图标和颜色ID，0-图标 1-颜色
    private List<String> parseIconStr(List<GroupNavigationModel> groupNavigationModels,String iconStr,int pos){
        // Same parsing as in the group adapter: a value without a comma keeps its whole name and
        // takes iconColorId % 7 from the group entry at pos, while a value with a comma splits
        // into name and parsed colour. For example, "chart" gives ["chart",
        // String.valueOf(iconColorId % 7)].
        List<String> dataParse = new ArrayList<>();
        String[] split = iconStr.split(",");
        int resIconColor = 0;//默认的指定颜色 0为默认
        String resIconStr = "";
        //无逗号的老数据，使用原有的逻辑
        if (split.length == 1 || split.length == 0 ){
            resIconStr = iconStr.replaceAll(",","");
            if (groupNavigationModels != null &&  groupNavigationModels.size() != 0){
                resIconColor = groupNavigationModels.get(pos).getIconColorId() % 7;
            }
        }else{//有逗号的新数据
            resIconStr =  split[0];
            resIconColor = ColorUtil.parseColor(split[1]);
        }
        dataParse.add(resIconStr);
        dataParse.add(String.valueOf(resIconColor));
        return dataParse;
    }
}
