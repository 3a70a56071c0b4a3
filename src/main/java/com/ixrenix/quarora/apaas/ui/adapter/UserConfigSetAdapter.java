/*
 * Binds page navigation entries to list rows and lets the user reorder them by dragging. Each row
 * shows a title, an icon and a rounded colored tile. convert gets an icon name from parseIconStr,
 * then tries four sources in turn: IconDataManager, a match on the translated title, a "list_"
 * drawable resource and a default image. pageNavigationModels holds the same list reference that
 * was passed to super, so the swaps in changeItme reorder that list in place. The group models are
 * copied once and read by row position.
 */
package com.ixrenix.quarora.apaas.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.apaas.ui.model.NewGroupNavigationModel;
import com.ixrenix.quarora.util.ColorParserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserConfigSetAdapter extends BaseQuickAdapter<PageNavigationModel, BaseViewHolder> implements NavItemTouchAdapterHelperCallback {

    /**
     * After construction this is the list given to the constructor, not the empty list created
     * here.
     */
    private List<PageNavigationModel> pageNavigationModels=new ArrayList<>();
    /**
     * Private copy of the constructor's group list; parseIconStr indexes it with the row position,
     * so it needs at least as many entries as there are rows.
     */
    private List<NewGroupNavigationModel> groupNavigationModels;
    private ItemLongListener itemLongListener;
    public UserConfigSetAdapter(int layoutResId, List<PageNavigationModel> data,List<NewGroupNavigationModel> groupNavigationModel) {
        super(layoutResId, data);
        this.pageNavigationModels = data;

        // The argument must not be null because size() is called on it; either way the adapter
        // ends up with its own list.
        if(groupNavigationModel.size() == 0) {
            groupNavigationModels = new ArrayList<>();
        }else {
            groupNavigationModels = new ArrayList<>();
            groupNavigationModels.addAll(groupNavigationModel);
        }

    }

    @Override
    protected void convert(BaseViewHolder helper, PageNavigationModel item) {
        ImageView ly_img;
        ImageView iamgeview_color;
        helper.setText(R.id.tv_title_model, item.getTitle())
                .addOnClickListener(R.id.img_delete)
                .addOnLongClickListener(R.id.img_nav_drag)
                .addOnLongClickListener(R.id.rly_root);
        ly_img = helper.getView(R.id.app_title_img);
        iamgeview_color = helper.getView(R.id.tile_icon_color);

        ImageView imageView = helper.getView(R.id.img_nav_drag);
        // Returning true consumes the long press on the drag handle after the holder is handed to
        // any registered listener.
        imageView.setOnLongClickListener(v -> {
            if (itemLongListener != null) {
                itemLongListener.onLongClick(helper);
            }
            return true;
        });
        // Empty default so parseIconStr and the color parser never receive null.
        String iconStr = "";

        if(item.getIcon() != null){
            iconStr = item.getIcon();
        }


        // The result is [icon name, color number]; only the name at index 0 is used below.
        List<String> list = parseIconStr(groupNavigationModels,iconStr,helper.getPosition());
        String mTitle = MultiLanguageKt.translate(item.getTitle());
        // getIdentifier returns 0 when no drawable named "list_" plus the icon name exists, which
        // selects the default image further down.
        int resId = mContext.getResources().getIdentifier("list_"+list.get(0), "drawable", mContext.getPackageName());
        Bitmap imageName =  IconDataManager.INSTANCE.getIcon(mContext, list.get(0),-1,30);
        // The title-based match is tried only when no icon name is configured, not when a
        // configured name fails to load.
        if(imageName == null && TextUtils.isEmpty(list.get(0))) {
            imageName = IconDataManager.INSTANCE.autoMatchIcon(mContext,mTitle,-1,30);
        }

        if(imageName != null){
            Bitmap bitmap = imageName;
            ly_img.setImageBitmap(bitmap);
        }else{
            if(0 != resId){
                ly_img.setImageResource(resId);
            }else{
                ly_img.setImageResource(R.drawable.tile_ic_default);
            }
        }


        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setCornerRadius(DisplayUtil.dp2px(5f));
        myGrad.setShape(GradientDrawable.RECTANGLE);
        // The tile color is parsed from the whole raw icon string, not from the split name and
        // color pair.
        myGrad.setColor(ColorParserUtils.INSTANCE.parseColorAlpha(iconStr, "#FF"));
        iamgeview_color.setBackgroundDrawable(myGrad);
    }

    /**
     * For "home,#FF0000" the result is "home" plus the parsed color as a string. For "home," split
     * drops the trailing empty part, giving length 1, and the comma is stripped to "home". For ""
     * the name is "". Only the first two comma parts are used.
     */
    private List<String> parseIconStr(List<NewGroupNavigationModel> groupNavigationModels,String iconStr,int pos) {
        List<String> strings = new ArrayList<>();
        String str = iconStr;
        int number = 0;

        String split[] = iconStr.split(",");
        if (split.length == 1 || split.length == 0) {
            str = iconStr.replaceAll(",", "");//去除icon字段中的逗号

            //自定义图标后台未配置颜色时，默认按扩展表的colorID取颜色
            if(groupNavigationModels == null || groupNavigationModels.size() == 0) {
                number = 0;
            }else{
                // For a non-negative id this keeps the number in 0..6. The group list must have an
                // entry at pos.
                number = groupNavigationModels.get(pos).getIconColorId()%7;
            }

        }else{
            str = split[0];
            number = ColorUtil.parseColor(split[1]);
        }

        strings.add(str);
        strings.add(String.valueOf(number));
        return strings;
    }

    /**
     * Every drag move is allowed.
     */
    @Override
    public boolean canMovew(int fromPosition, int toPosition) {
        return true;
    }

    @Override
    public boolean changeItme(int fromPosition, int toPosition) {
        // The swap and the move notification must happen together so the data and the displayed
        // rows stay in step.
        Collections.swap(pageNavigationModels, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public void setItemLongListener(ItemLongListener itemLongListener) {
        this.itemLongListener = itemLongListener;
    }

    /**
     * Receives the holder of the row whose drag handle was long-pressed.
     */
    public interface ItemLongListener {
        void onLongClick(BaseViewHolder helper);
    }

}
