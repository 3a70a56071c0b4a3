package com.ixrenix.apaas.engine.approval.ui.todo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrenix.apaas.engine.approval.DateValue;
import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.approval.model.existprocess.ProcessItem;

import java.util.ArrayList;

public class PullToRefreshAdapter extends BaseQuickAdapter<ProcessItem, BaseViewHolder>
{

    /**
     * Set once in the constructor and read in convert for every row.
     */
    boolean queryDoneApproval; // false means the todo list is queried

    public PullToRefreshAdapter(boolean queryDoneApproval)
    {
        super(R.layout.approval_item_todo, new ArrayList<ProcessItem>());
        this.queryDoneApproval = queryDoneApproval;
    }

    @Override
    protected void convert(final BaseViewHolder helper, ProcessItem item)
    {
        final String defineKey = item.getDefineKey();// "expenseflow"
        final ImageView imageView = helper.getView(R.id.imageView);
        final Context context = imageView.getContext();
        // Each of the four known keys picks its own icon; any other key falls back to the
        // commonflow icon.
        switch (defineKey)
        {
        case "expenseflow":
            imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.aflist_expenseflow));
            break;
        case "leaveflow":
            imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.aflist_leaveflow));
            break;
        case "contractflow":
            imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.aflist_contractflow));
            break;
        case "commonflow":
            imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.aflist_commonflow));
            break;
        default:
            imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.aflist_commonflow));
        }

        // title = processItem.instancename
        // subtitle = processItem.taskname
        // who = processItem.applyusername
        // when = processItem.createtime or processItem.endtime

        final String title_str = item.getInstanceName();
        final String subtitle_str = item.getTaskName();
        final String who_str = item.getApplyUserName();
        final String when_str = !queryDoneApproval ? item.getCreateTime() : item.getEndTime(); // todo.createtime or done.endtime

        helper.setText(R.id.title, title_str);
        helper.setText(R.id.sub_title, subtitle_str);
        helper.setText(R.id.who, who_str);
        // The raw time string is wrapped in DateValue, and the row shows the custom text it
        // produces for this context.
        final DateValue dateValue = new DateValue(when_str);
        helper.setText(R.id.time, dateValue.getCustomText(context));

        final String status = item.getStatusName();
        final TextView textView = helper.getView(R.id.draft_tag);
        // A null or empty status hides the tag with INVISIBLE, which keeps its layout space.
        if ((status != null) && !status.equals(""))
        {
            final String t_draft = "\u8349\u7a3f";
            final String t_processing = "\u5904\u7406\u4e2d";
            final String t_withdraw = "\u64a4\u56de";
            final String t_terminated = "\u5df2\u7ec8\u6b62";
            final String t_fallback = "\u9000\u56de";
            final String t_finished = "\u5df2\u7ed3\u675f";

            textView.setVisibility(View.VISIBLE);

            // The status is matched against fixed strings: t_processing hides the tag, five
            // statuses get their own background, and any other text gets the default background.
            switch (status) {
                case t_draft:
                    textView.setBackgroundResource(R.drawable.bg_approval_status_draft);
                    break;
                // This status hides the tag, yet setText below still writes the text into it.
                case t_processing:
                    // hide the status tag
                    textView.setVisibility(View.INVISIBLE);
                    break;
                case t_withdraw:
                    textView.setBackgroundResource(R.drawable.bg_approval_status_withdraw);
                    break;
                case t_fallback:
                    textView.setBackgroundResource(R.drawable.bg_approval_status_fallback);
                    break;
                case t_terminated:
                    textView.setBackgroundResource(R.drawable.bg_approval_status_terminated);
                    break;
                case t_finished:
                    textView.setBackgroundResource(R.drawable.bg_approval_status_finished);
                    break;
                default:
                    textView.setBackgroundResource(R.drawable.bg_approval_status_default);
                    break;
            }

            // Runs for every non-empty status, including the one whose tag was hidden.
            textView.setText(status);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
    }
}
