/*
 * One row of a task list: an icon, a translated main title and a status label, with divider lines
 * above and below. When the translated status equals the translated sign-up string, the label is
 * restyled as a yellow button with a completion image instead of receiving text. Each divider can
 * be blanked by painting it white.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.util.ApaasUtils;

public class MissionItemView extends LinearLayout {
    private ImageView iconView;
    private TextView mainText;
    public TextView subText;
    private View topLineView;
    private View bottomLineView;
    public MissionItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_mission_layout, this,true);
        iconView = findViewById(R.id.mission_img_title);
        mainText = findViewById(R.id.mission_tv_title);
        subText = findViewById(R.id.mission_tv_title2);
        topLineView = findViewById(R.id.line_view_top);
        bottomLineView = findViewById(R.id.line_view_bottom);
    }

    /**
     * Both sides of the comparison are translated, so the match holds in whichever language is
     * active.
     */
    public void setData(int icon,String title,String title2){
        iconView.setImageResource(icon);
        mainText.setText(MultiLanguageKt.translate(title));
        if (MultiLanguageKt.translate(title2).equals(MultiLanguageKt.translate(ApaasUtils.getResourcesString(R.string.attence_sign_up)))){
            subText.setBackgroundResource(R.drawable.bg_mission_btn_selector_yellow);
            subText.setTextColor(getContext().getResources().getColor(R.color.white_text_color));
            Drawable drawable = getResources().getDrawable(R.drawable.img_completed);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            subText.setCompoundDrawables(null, null, drawable, null);
            // 8dp in pixels for the current density; the negative drawable padding pulls the image
            // 8dp toward the text, and the right padding keeps it 8dp from the edge.
            int dp8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            subText.setCompoundDrawablePadding(-dp8);
            subText.setPadding(0,0,dp8,0);

        }else {
            // Only this branch sets text; in the matching branch the label keeps whatever text the
            // layout gives it.
            subText.setText(MultiLanguageKt.translate(title2));

        }
    }

    /**
     * The line keeps its space in the layout; only its colour changes to white.
     */
    public void hideTopLine(){
        topLineView.setBackgroundResource(com.ixrenix.apaas.vm.R.color.white);
    }
    public void hideBottomLine(){
        bottomLineView.setBackgroundResource(com.ixrenix.apaas.vm.R.color.white);
    }
}
