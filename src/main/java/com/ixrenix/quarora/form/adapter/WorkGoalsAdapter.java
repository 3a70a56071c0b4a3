/*
 * RecyclerView adapter that turns KPIBean work goals into cards. Each card shows an icon and a
 * title chosen by the goal's type, a styled main figure, and a caption chosen by whether the goal
 * has a plan. Every bound item view carries its KPIBean as its tag. The adapter is the click
 * listener of all item views and forwards each tap, with that bean, to the listener set through
 * setRecycleItemClickEvent. Types other than visit, addCustomer, count and amount fall through
 * every switch, which leaves the icon id 0 and the title empty.
 */
package com.ixrenix.quarora.form.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.entity.KPIBean;

import java.util.List;

/**
 * 工作目标列表适配器
 */
public class WorkGoalsAdapter extends RecyclerView.Adapter<WorkGoalsViewHolder> implements View.OnClickListener {
    private Context mContext;
    /**
     * The caller's list is kept by reference, so changes to it appear after a notify call.
     */
    private List<KPIBean> mKipLists;
    /**
     * Stays null until setRecycleItemClickEvent is called. Until then onClick drops every tap.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public WorkGoalsAdapter(Context context, List<KPIBean> kpiLists) {
        mContext = context;
        mKipLists = kpiLists;
    }

    @Override
    public WorkGoalsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_work_kpi_item, parent, false);
        WorkGoalsViewHolder viewHolder = new WorkGoalsViewHolder(view);
        // The same listener serves every item view. onClick finds the bean through the view tag,
        // not by position.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(WorkGoalsViewHolder holder, int position) {
        if (mKipLists.size() > 0) {
            KPIBean kipBean = mKipLists.get(position);
            holder.tvTitle.setText(generateTitle(kipBean.getType(), kipBean.getPlan()));
            holder.tvSubTitle.setText(generateSubTitle(kipBean.getType()));
            holder.tvContent.setText(generateContent(kipBean));
            holder.tvSubContent.setText(generateSubContent(kipBean.getFlag()));
            holder.ivHeader.setImageResource(getImageResourceId(kipBean.getType()));
            // Must be reset on every bind. onClick reads the bean back from this tag, and a
            // recycled view would otherwise report the bean it was last bound to.
            holder.itemView.setTag(kipBean);
        }
    }

    private int getImageResourceId(String type) {
        // Stays 0, which is not a valid resource id, when the type matches no case.
        int imgRes = 0;
        // A switch on a null String throws NullPointerException, here and in the other generate
        // methods.
        switch (type) {
            case "visit":
                imgRes = R.drawable.ic_today_visit;
                break;
            case "addCustomer":
                imgRes = R.drawable.ic_today_customer;
                break;
            case "count":
                imgRes = R.drawable.img_sales_count;
                break;
            case "amount":
                imgRes = R.drawable.img_sales_amount;
                break;
        }
        return imgRes;
    }


    /**
     * 标题
     *
     * @param type 类型
     * @param plan 计划目标
     * @return 默认返回标题字符串
     */
    private String generateTitle(String type, String plan) {
        StringBuilder tittleText = new StringBuilder();
        switch (type) {
            case "visit"://拜访
            case "addCustomer"://新增客户
                // Example: plan "5" with type visit gives "5" followed by the translated customer
                // title text.
                tittleText.append(plan).append(MultiLanguageKt.translate(mContext.getResources().getString(R.string.title_work_goals_customer)));
                break;
            case "count"://销量
                tittleText.append(plan);
                break;
            case "amount"://销额
                // For amount the label comes before the plan. For count only the plan number is
                // shown.
                tittleText.append(MultiLanguageKt.translate(mContext.getResources().getString(R.string.title_amount)));
                tittleText.append(plan);
                break;
        }
        return tittleText.toString();
    }

    /**
     * 副标题
     *
     * @param type 类型
     * @return 默认返回字符串
     */
    private String generateSubTitle(String type) {
        String subTitle = "";
        switch (type) {
            case "visit":
                subTitle = mContext.getResources().getString(R.string.title_work_goals_plan_visit);
                break;
            case "count":
                subTitle = mContext.getResources().getString(R.string.title_work_goals_sales_count);
                break;
            case "amount":
                subTitle = mContext.getResources().getString(R.string.title_work_goals_sales_amount);
                break;
            case "addCustomer":
                subTitle = mContext.getResources().getString(R.string.title_work_goals_plan_add_customer);
                break;
        }
        // An unknown type passes an empty string to translate.
        return MultiLanguageKt.translate(subTitle);
    }

    /**
     * 内容标题
     *
     * @param kipBean kip内容
     * @return 默认返回SpannableString
     */
    private SpannableString generateContent(KPIBean kipBean) {
        StringBuilder tittleText = new StringBuilder();
        // Stays null when the type matches no case, and the content view then gets null text.
        SpannableString spannableString = null;

        // One span of each kind is created per call and used by whichever branch runs.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.today_goals_color_lightblack));
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.6f);
        StyleSpan style = new StyleSpan(Typeface.BOLD);

        // Despite its name, actual holds the rate. The bean's actual value is read only in the
        // no-plan branches, when lastactual is "0".
        String actual = kipBean.getRate(); //计划实际数据差额（百分比或任务数量）
        String inCome = kipBean.getFlag(); //是否有计划
        String lastactual = kipBean.getLastactual(); //同比 （上月实际）
        switch (kipBean.getType()) {
            case "visit":
            case "addCustomer":
                // flag and lastactual are compared by value with equals, so neither may be null on
                // these paths.
                if (inCome.equals("1")) {
                    tittleText.append(actual).append(MultiLanguageKt.translate(mContext.getResources().getString(R.string.title_home)));
                    spannableString = new SpannableString(tittleText.toString());
                    // Example: rate "12" gives "12" plus the home text. Characters 0 to 2 are
                    // bold, and the suffix is light black at 0.6 size.
                    spannableString.setSpan(foregroundColorSpan, actual.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(relativeSizeSpan, actual.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(style, 0, actual.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    if (!lastactual.equals("0")) { //上月数值不为0时进行同比显示
                        tittleText.append(actual).append("%").append(MultiLanguageKt.translate(mContext.getResources().getString(R.string.title_arrow))); //这里展示的上月同比
                        spannableString = new SpannableString(tittleText.toString());
                        // Example: rate "15" gives "15%" plus the arrow text. The range 2 to 3
                        // covers only the percent sign, which is drawn smaller, lighter and bold.
                        spannableString.setSpan(relativeSizeSpan, actual.length(), actual.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(foregroundColorSpan, actual.length(), actual.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(style, actual.length(), actual.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else { //上月数值为0则只显示本月实际
                        //由于本月实际计划型kpi type=addCustomer和visit ， 所以这里只是个拜访/新增客户数量
                        tittleText.append(kipBean.getActual()).append(MultiLanguageKt.translate(mContext.getResources().getString(R.string.title_arrow)));
                        spannableString = new SpannableString(tittleText.toString());
                    }
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_arrow_up);
                    // ImageSpan draws the drawable within its bounds, so they are set to the
                    // intrinsic size first.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ImageSpan imageSpan = new ImageSpan(drawable);
                    // The up-arrow image covers the last two characters of the arrow text. The
                    // string must therefore be at least two characters long, or the start index
                    // goes negative.
                    spannableString.setSpan(imageSpan, spannableString.length() - 2, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                break;
            case "count":
            case "amount":
                if (inCome.equals("1")) {
                    if ("amount".equals(kipBean.getType())) {
                        // Only the currency sign at index 0 is styled. Count goals with a plan
                        // show the rate with no spans.
                        tittleText.append("￥").append(actual);
                        spannableString = new SpannableString(tittleText.toString());
                        spannableString.setSpan(foregroundColorSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(relativeSizeSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(style, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        tittleText.append(actual);
                        spannableString = new SpannableString(tittleText.toString());
                    }
                } else {
                    // Builds the same text and spans as the no-plan branch for visit and
                    // addCustomer above.
                    if (!lastactual.equals("0")) { //上月数值不为0时进行同比显示
                        tittleText.append(actual).append("%").append(MultiLanguageKt.translate(mContext.getResources().getString(R.string.title_arrow))); //这里展示的上月同比
                        spannableString = new SpannableString(tittleText.toString());
                        spannableString.setSpan(relativeSizeSpan, actual.length(), actual.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(foregroundColorSpan, actual.length(), actual.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(style, actual.length(), actual.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else { //上月数值为0则只显示本月实际
                        tittleText.append(kipBean.getActual()).append(MultiLanguageKt.translate(mContext.getResources().getString(R.string.title_arrow)));
                        spannableString = new SpannableString(tittleText.toString());
                    }
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_arrow_up);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ImageSpan imageSpan = new ImageSpan(drawable);
                    spannableString.setSpan(imageSpan, spannableString.length() - 2, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                break;
        }
        return spannableString;
    }

    /**
     * 内容副标题
     *
     * @param inCome 是否有计划 1代表有计划
     * @return
     */
    private String generateSubContent(String inCome) {
        // Any flag other than "1", including "0", picks the compare-with-last-increase caption.
        return MultiLanguageKt.translate(inCome.equals("1") ? mContext.getResources().getString(R.string.title_gap) : mContext.getResources().getString(R.string.title_compare_last_increase));
    }

    @Override
    public int getItemCount() {
        // Handles a null list here, although onBindViewHolder calls size on it without a check.
        return mKipLists == null ? 0 : mKipLists.size();
    }

    /**
     * item点击监听
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, KPIBean kpibean);
    }

    /**
     * 设置item监听方法
     *
     * @param listener
     */
    public void setRecycleItemClickEvent(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * 重写 onClick 方法
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        if (null != mOnItemClickListener) {
            // The tag is the bean set in onBindViewHolder. It is null for a view that was never
            // bound with data, such as when the list was empty.
            mOnItemClickListener.onItemClick(view, (KPIBean) view.getTag());
        }
    }
}
