/*
 * Shows NewGroupNavigationModel rows either as section titles (type 0) or as app rows (type 1),
 * each with an icon, a coloured tile and an add button. Pressing add does nothing once
 * seletDateSize exceeds 11 except show a limit toast. Otherwise, when a listener is set and the
 * row is not yet added, it marks the row added, relabels the button and passes the model to
 * OnAddGroupClickListener. The icon is resolved from the item's icon string through parseIconStr,
 * trying an IconDataManager bitmap first, then a bitmap auto-matched from the title, then a
 * "tile_" drawable, and finally a default.
 */
package com.ixrenix.quarora.apaas.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.apaas.ui.model.NewGroupNavigationModel;
import com.ixrenix.quarora.util.ColorParserUtils;

import java.util.ArrayList;
import java.util.List;

public class UserConfigGroupAdapter  extends BaseMultiItemQuickAdapter<NewGroupNavigationModel, BaseViewHolder> {

    private OnAddGroupClickListener onAddGroupClickListener;

    /**
     * Count of already selected entries as supplied by the caller; the adapter does not change it
     * when a row is added, so the caller must update it through setSeletDateSizes after
     * onAddClick.
     */
    private int seletDateSize;
    private List<NewGroupNavigationModel> groupNavigationModels;

    public void setSeletDateSizes(int seletDateSizes) {
        this.seletDateSize = seletDateSizes;
    }

    public UserConfigGroupAdapter(List<NewGroupNavigationModel> list) {
        super(list);
        // Holds the same list that backs the adapter, so parseIconStr can index it by the row's
        // adapter position.
        groupNavigationModels = list;
        // View type 0 inflates the title layout and type 1 the app-row layout; the switch in
        // convert relies on these same two codes.
        addItemType(0,R.layout.item_userconfig_nav_title);
        addItemType(1,R.layout.item_userconfig_all_nav);
    }

    @Override
    protected void convert(BaseViewHolder helper,NewGroupNavigationModel navigationModel) {
        PageNavigationModel item = navigationModel.getPageNavigationModel();
        switch (helper.getItemViewType()) {
            case 0:
                helper.setText(R.id.itemtitle,navigationModel.getTitle());
                break;
            case 1:
                helper.setText(R.id.tv_title_model,  item.getTitle())
                        .addOnClickListener(R.id.tv_add_group);
                ImageView img = helper.getView(R.id.app_title_img);
                ImageView tile_icon_color = helper.getView(R.id.tile_icon_color);
                TextView tvGroup = helper.getView(R.id.tv_add_group);
                // Views are recycled, so the button's padding, text and colour are reset from the
                // model's isAddGroup flag on every bind.
                if(navigationModel.isAddGroup){
                    tvGroup.setPadding(DisplayUtil.dp2px(8),DisplayUtil.dp2px(4),DisplayUtil.dp2px(8),DisplayUtil.dp2px(4));
                    tvGroup.setText("已添加");
                    tvGroup.setTextColor(mContext.getResources().getColor(R.color.dialog_nav_selected));
                }else{
                    tvGroup.setPadding(DisplayUtil.dp2px(15),DisplayUtil.dp2px(4),DisplayUtil.dp2px(15),DisplayUtil.dp2px(4));
                    tvGroup.setText("添加");
                    tvGroup.setTextColor(mContext.getResources().getColor(R.color.primary));
                }
                tvGroup.setOnClickListener(new OnSafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        // Values above 11 block adding; for example, 12 selected entries shows the
                        // toast, while 11 allows a 12th.
                        if(seletDateSize > 11){
                            TipDialog.Companion.showCenterToast("最多可添加12个常用应用",mContext);
                        }else {
                            if(onAddGroupClickListener!=null){
                                // An already added row ignores further presses, so the listener is
                                // not notified twice for one model.
                                if(navigationModel.isAddGroup){
                                    return;
                                }else{
                                    tvGroup.setText("已添加");
                                    tvGroup.setPadding(DisplayUtil.dp2px(8),DisplayUtil.dp2px(4),DisplayUtil.dp2px(8),DisplayUtil.dp2px(4));
                                    tvGroup.setTextColor(mContext.getResources().getColor(R.color.dialog_nav_selected));
                                    // The flag is set on the model before notifying, so a later
                                    // rebind of this row still shows "已添加".
                                    navigationModel.setAddGroup(true);
                                    onAddGroupClickListener.onAddClick(navigationModel);
                                }
                            }
                        }
                    }
                });
                // A null icon becomes "", which parseIconStr treats as a value without a comma.
                String iconStr = item.getIcon() == null ? "" : item.getIcon();
                List<String> iconInfo = parseIconStr(groupNavigationModels,iconStr,helper.getPosition());
                String title = MultiLanguageKt.translate(item.getTitle());
                // getIdentifier returns 0 when no drawable named "tile_<name>" exists, which sends
                // the choice below to the default icon.
                int resId = mContext.getResources().getIdentifier("tile_"+iconInfo.get(0),"drawable",mContext.getPackageName());
                Bitmap bitmap = IconDataManager.INSTANCE.getIcon(mContext,iconInfo.get(0),-1,30);
                //如果字体图片未有该标识符，且字体标识为空
                if (bitmap == null && TextUtils.isEmpty(iconInfo.get(0))){
                    bitmap = IconDataManager.INSTANCE.autoMatchIcon(mContext,title,-1,30);
                }
                // Priority order is the font bitmap, then the matched bitmap, then the named
                // drawable resource, then tile_ic_default.
                if(bitmap != null){
                    img.setImageBitmap(bitmap);
                }else if(resId != 0){
                    img.setImageResource(resId);
                }else {
                    img.setImageResource(R.drawable.tile_ic_default);
                }
                //设置顶层导航圆角背景
                GradientDrawable gradientDrawable5 = new GradientDrawable();
                gradientDrawable5.setCornerRadius(DisplayUtil.dp2px(5));
                gradientDrawable5.setShape(GradientDrawable.RECTANGLE);
                // The tile colour is derived from the whole icon string with the "#FF" alpha
                // prefix, not from the colour that parseIconStr returns.
                gradientDrawable5.setColor(ColorParserUtils.INSTANCE.parseColorAlpha(iconStr,"#FF"));
                tile_icon_color.setBackgroundDrawable(gradientDrawable5);
                break;
        }
    }

    public void setOnAddGroupClickListener(OnAddGroupClickListener onAddGroupClickListener) {
        this.onAddGroupClickListener = onAddGroupClickListener;
    }

    public interface OnAddGroupClickListener{
        void onAddClick(NewGroupNavigationModel addModel);
    }

    //解析字体图标和颜色ID，0-图标 1-颜色
    private List<String> parseIconStr(List<NewGroupNavigationModel> groupNavigationModels,String iconStr,int pos){
        // Returns [iconName, colour] as strings. For example, "home" gives ["home",
        // String.valueOf(iconColorId % 7)] from the model at pos, while "home,#336699" gives
        // ["home", whatever ColorUtil.parseColor returns for "#336699"]; any parts after the
        // second are ignored. When the list is non-empty, pos must be a valid index into it.
        List<String> dataParse = new ArrayList<>();
        String[] split = iconStr.split(",");
        int resIconColor = 0;//默认的指定颜色 0为默认
        String resIconStr = "";
        //无逗号的老数据，使用原有的逻辑
        if (split.length == 1 || split.length == 0 ){
            // split drops trailing empty strings, so "home,," still has length 1 and becomes
            // "home" here, and a string made only of commas gives length 0 and becomes "".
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
