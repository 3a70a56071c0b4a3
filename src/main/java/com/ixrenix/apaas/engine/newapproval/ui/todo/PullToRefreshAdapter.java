/*
 * Renders approval-process rows in one of four list modes fixed at construction. For each item,
 * convert picks an icon from the define key, shows or hides an urge tag, and fills the fields for
 * the mode: process number, applicant, time label and time, or inviter details. It then formats
 * the chosen timestamp through DateValue and styles a status text badge or a status icon by the
 * status name. The two sub-title views are made visible at the start of every bind so that status
 * branches that hide them do not carry over into recycled rows.
 */
package com.ixrenix.apaas.engine.newapproval.ui.todo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrenix.apaas.engine.newapproval.DateValue;
import com.ixrenix.apaas.engine.newapproval.R;
import com.ixrenix.apaas.engine.newapproval.model.existprocess.ProcessItem;

import java.util.ArrayList;

public class PullToRefreshAdapter extends BaseQuickAdapter<ProcessItem, BaseViewHolder> {

    /**
     * Values for queryApprovalMode that choose which fields convert fills. Any other value takes
     * the default branch with an empty timeString.
     */
    public static final int QUERY_MINE = 0;
    public static final int QUERY_TODO = 1;
    public static final int QUERY_DONE = 2;
    public static final int QUERY_COMM = 3;


    int queryApprovalMode;

    /**
     * Starts with an empty list that the base adapter fills. The mode stays as given unless code
     * in this package writes the package-visible field.
     */
    public PullToRefreshAdapter(int queryApprovalMode) {
        super(R.layout.newapproval_item_todo, new ArrayList<>());
        this.queryApprovalMode = queryApprovalMode;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ProcessItem model) {

        String definekey = model.getDefineKey();

        ImageView imageView = baseViewHolder.getView(R.id.imageView);
        Context context = imageView.getContext();

        // Keys other than the four listed fall back to the common-flow icon, the same one used for
        // "commonflow".
        switch ((definekey)) {
            case "expenseflow":
                imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.aflist_expenseflow));
                break;
            case "leaveflow":
                imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.aflist_leaveflow));

                break;
            case  "commonflow":
                imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.aflist_commonflow));

                break;
            case  "contractflow":
                imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.aflist_contractflow));
                break;

            default:
                imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.aflist_commonflow));

                break;
        }

        String title, subTitle, timeString, applyUserName;
        title = model.getInstanceName();
        subTitle = model.getTaskName();
        applyUserName = model.getApplyUserName();

        TextView timeTextView = baseViewHolder.getView(R.id.time);
        TextView timeSubTextView = baseViewHolder.getView(R.id.sub_title_time);

        TextView ownerNameView = baseViewHolder.getView(R.id.owner_name);
        TextView ownerNameStatus = baseViewHolder.getView(R.id.owner_status);

        TextView applyUserNameView = baseViewHolder.getView(R.id.sub_apply_name);

        TextView pressTag = baseViewHolder.getView(R.id.press_tag);

        TextView approvalidTextView = baseViewHolder.getView(R.id.approvalid);

        // The urge flag is compared as the string "1". Any other value, including null, hides the
        // tag.
        if ("1".equals(model.getUrge())){
            pressTag.setVisibility(View.VISIBLE);
        }else {
            pressTag.setVisibility(View.GONE);
        }
        TextView sub = baseViewHolder.getView(R.id.sub_title_name);
        TextView subTitle2 = baseViewHolder.getView(R.id.sub_title);
        // Reset before the mode and status branches. The "通过", "不通过", "已结束" and "已终止" statuses
        // hide these two views, and without this reset a reused row would keep them hidden.
        sub.setVisibility(View.VISIBLE);
        subTitle2.setVisibility(View.VISIBLE);
        switch ((queryApprovalMode)) {
            case QUERY_MINE:
                timeString = model.getApplyTime();
                approvalidTextView.setText("流程编号：" + model.getInstanceId());
                break;
            case QUERY_TODO:

                timeSubTextView.setVisibility(View.VISIBLE);
                timeTextView.setVisibility(View.VISIBLE);
                ownerNameView.setVisibility(View.GONE);
                ownerNameStatus.setVisibility(View.GONE);
                applyUserNameView.setVisibility(View.VISIBLE);
                applyUserNameView.setText("发起人：" + model.getApplyUserName());
                baseViewHolder.setText(R.id.sub_title_time, "接收时间：");
                timeString = model.getCreateTime();
                approvalidTextView.setText("流程编号：" + model.getInstanceId());
                break;
            // Done mode shows the applicant and a handled-time label, and takes its time from the
            // end time.
            case QUERY_DONE:

                applyUserNameView.setVisibility(View.VISIBLE);
                applyUserNameView.setText("发起人：" + model.getApplyUserName());
                baseViewHolder.setText(R.id.sub_title_time, "处理时间：");
                timeString = model.getEndTime();
                approvalidTextView.setText("流程编号：" + model.getInstanceId());
                break;
            // Comm mode hides the time row and the applicant and shows the inviter and an invite
            // line. An expired task ("已过期") shows that status text; any other task shows its end
            // time formatted by DateValue.
            case QUERY_COMM:

                timeSubTextView.setVisibility(View.GONE);
                timeTextView.setVisibility(View.GONE);
                ownerNameView.setVisibility(View.VISIBLE);
                ownerNameStatus.setVisibility(View.VISIBLE);
                applyUserNameView.setVisibility(View.GONE);

                approvalidTextView.setText("流程编号：" + model.getInstanceId());
                ownerNameView.setText("邀请人: " + model.getTaskOwnerName());

                if (model.getTaskStatus().equals("已过期")) {
                    ownerNameStatus.setText("邀请时间：" + model.getTaskStatus());
                } else {
                    ownerNameStatus.setText("邀请时间：" + new DateValue(model.getEndTime()).getCustomText(context));
                }
                timeString = "";
                break;


            default:
                timeString = "";
                break;
        }

        baseViewHolder.setText(R.id.title, title);
        baseViewHolder.setText(R.id.sub_title, subTitle);


        // Every mode goes through this formatting. Comm mode and unknown modes pass an empty
        // timeString.
        DateValue dateValue = new DateValue(timeString);
        baseViewHolder.setText(R.id.time, dateValue.getCustomText(context));

        String statusName = model.getStatusName();

        TextView status = baseViewHolder.getView(R.id.draft_tag);
        ImageView statusImg = baseViewHolder.getView(R.id.ic_status);
        // A null or empty status hides the text badge with INVISIBLE, so it keeps its space, and
        // removes the icon with GONE.
        if (statusName == null || statusName.equals("")) {
            status.setVisibility(View.INVISIBLE);
            statusImg.setVisibility(View.GONE);
        } else {
            status.setVisibility(View.VISIBLE);
            statusImg.setVisibility(View.GONE);

            // There are two styles. In-progress, draft, ended, returned, withdrawn and unknown
            // statuses keep the text badge with a coloured background. Passed, failed and
            // terminated statuses hide the badge and show an icon instead. Ended, passed, failed
            // and terminated statuses also hide both sub-title views.
            switch ((statusName)) {
                case "处理中":
                    status.setBackgroundResource(R.drawable.bg_approval_s_default);
                    break;
                case "草稿":
                    status.setBackgroundResource(R.drawable.bg_approval_s_draft);
                    break;
                case "通过":
                    sub.setVisibility(View.GONE);
                    subTitle2.setVisibility(View.GONE);
                    status.setVisibility(View.INVISIBLE);
                    statusImg.setVisibility(View.VISIBLE);
                    statusImg.setImageResource(R.drawable.ic_success);
                    break;
                case "不通过":
                    sub.setVisibility(View.GONE);
                    subTitle2.setVisibility(View.GONE);
                    status.setVisibility(View.INVISIBLE);
                    statusImg.setVisibility(View.VISIBLE);
                    statusImg.setImageResource(R.drawable.ic_fail);
                    break;
                case "已结束":
                    sub.setVisibility(View.GONE);
                    subTitle2.setVisibility(View.GONE);
                    status.setBackgroundResource(R.drawable.bg_approval_s_done);
                    break;
                case "已终止":
                    sub.setVisibility(View.GONE);
                    subTitle2.setVisibility(View.GONE);
                    status.setVisibility(View.INVISIBLE);
                    statusImg.setVisibility(View.VISIBLE);
                    statusImg.setImageResource(R.drawable.ic_stop);
                    break;
                case "退回":
                    status.setBackgroundResource(R.drawable.bg_approval_s_fallback);

                    break;
                case "撤回":

                    status.setBackgroundResource(R.drawable.bg_approval_s_withdraw);
                    break;
                default:
                    status.setBackgroundResource(R.drawable.bg_approval_s_default);
                    break;
            }

            // The text is set even when an icon status has made the badge invisible.
            status.setText(statusName);
        }

    }

}
