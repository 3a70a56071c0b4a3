/*
 * Form list view that draws each list item as a vertical timeline of attendance sign records.
 * fillItemData clears the container it receives and inflates one item_attence_record row per
 * PeriodRecord, filling the texts with translated values and hiding empty fields. Item clicks do
 * nothing and updateIsCheck returns false for every position. A row's position sets the timeline
 * connectors: the first row whitens its top line, and the last row whitens its bottom line and
 * hides its divider.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.StringUtil;
import com.ixrenix.apaas.widget.view.FormListView;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.form.model.entity.AttenceEntity;
import com.ixrenix.quarora.util.ApaasUtils;

import java.util.List;

public class AttencePeriodListView extends FormListView<List<AttenceEntity.PeriodRecord>> {

    public AttencePeriodListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDelegate(new FormListViewDelegate<List<AttenceEntity.PeriodRecord>>() {
            @Override
            public void fillItemView(LinearLayout itemView) {
                LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_attence_record, itemView, true);
            }

            @Override
            public void onItemClickEvent(List<AttenceEntity.PeriodRecord> data, int position) {
            }

            @Override
            public boolean updateIsCheck(List<AttenceEntity.PeriodRecord> data, int position) {
                return false;
            }

            @Override
            public void renderItemView(LinearLayout itemView, int position) {

            }

            @Override
            public void fillItemData(View item, LinearLayout p0, List<AttenceEntity.PeriodRecord> itemData, int position) {
                // The cast requires p0 to sit in a LinearLayout parent; its margins are zeroed
                // before the rows are added.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) p0.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                // Cleared first because each call adds rows; without it, rebinding the same
                // container would stack old and new rows.
                p0.removeAllViews();
                if (itemData.size() == 0) {
                    return;
                }
                for (int i = 0; i < itemData.size(); i++) {
                    AttenceEntity.PeriodRecord datas = itemData.get(i);
                    // With a null parent the row's root layout attributes are not applied; addView
                    // later gives the row default LinearLayout params.
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.item_attence_record, null);
                    ImageView imageTitle = view.findViewById(R.id.attence_img_title);
                    TextView title = view.findViewById(R.id.attence_tv_title);
                    TextView subTitle = view.findViewById(R.id.attence_tv_sub_title);
                    TextView location = view.findViewById(R.id.attence_tv_sub_locfail);
                    TextView visitTag = view.findViewById(R.id.attence_tv_sub_visittag);
                    TextView time = view.findViewById(R.id.attence_tv_time);
                    View lineViewTop = view.findViewById(R.id.line_view_top);
                    View lineViewBottom = view.findViewById(R.id.line_view_bottom);
                    View itemLine = view.findViewById(R.id.attence_record_divider);
                    title.setText(MultiLanguageKt.translate(datas.getSignType()));
                    subTitle.setText(MultiLanguageKt.translate(datas.getSignStatus()));
                    location.setText(MultiLanguageKt.translate(datas.getSignlocstatusname()));
                    visitTag.setText(MultiLanguageKt.translate(datas.getVisittag()));
                    // A blank record type or "1" hides the visit tag, so the tag shows only for
                    // other record types, although its text is still set.
                    if (StringUtil.isBlank(datas.getRecordtype()) || datas.getRecordtype().equals("1")){
                        visitTag.setVisibility(GONE);
                    }
                    if (StringUtil.isBlank(datas.getSignlocstatusname())) {
                        location.setVisibility(GONE);
                    }
                    if (StringUtil.isBlank(datas.getSignStatus())) {
                        subTitle.setVisibility(GONE);
                    }
                    // Statuses are compared before translation: "正常" gets green text and the
                    // normal background, and "非工作日" gets white text with its own background; any
                    // other status keeps the layout defaults.
                    if (StringUtil.isEquals(datas.getSignStatus(), "正常")) {
                        subTitle.setTextColor(getResources().getColor(R.color.nonal_green));
                        subTitle.setBackgroundResource(R.drawable.bg_attence_normalstatus_selector);
                    }
                    if (StringUtil.isEquals(datas.getSignStatus(), "非工作日")) {
                        subTitle.setTextColor(getResources().getColor(com.ixrenix.apaas.vm.R.color.white));
                        subTitle.setBackgroundResource(R.drawable.bg_attence_isnotdatestatus_selector);
                    }
                    // A null sign type shows the load-failure image. A type equal to the localized
                    // sign-up string shows the sign-up icon, and any other type shows the sign-out
                    // icon. The comparison uses the raw value, while the title shows the
                    // translated one.
                    if (datas.getSignType() == null) {
                        imageTitle.setImageResource(R.drawable.page_loadfail);
                    } else if (datas.getSignType().equals(ApaasUtils.getResourcesString(R.string.attence_sign_up))) {
                        imageTitle.setImageResource(R.drawable.ic_title_sign_up);
                    } else {
                        imageTitle.setImageResource(R.drawable.ic_title_sign_out);
                    }
                    time.setText(datas.getSignDateTime());
                    // With three records, row 0 gets a white top line, row 2 a white bottom line
                    // and no divider, and row 1 is unchanged; a single record is both first and
                    // last, so it gets all three changes.
                    if (i == 0) {
                        lineViewTop.setBackgroundResource(com.ixrenix.apaas.vm.R.color.white);
                    }
                    if (i == itemData.size() - 1) {
                        lineViewBottom.setBackgroundResource(com.ixrenix.apaas.vm.R.color.white);
                        itemLine.setVisibility(GONE);
                    }
                    p0.addView(view);
                }
            }
        });
    }

}
