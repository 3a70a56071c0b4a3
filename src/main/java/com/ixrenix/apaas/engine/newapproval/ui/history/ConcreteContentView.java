/*
 * Shows one approval trace record: the assignee with an optional post name, the handling time,
 * comments, a task-type tag, an auto-complete marker and a colored choice label.
 * initConcreteContentView must run before setData, because setData looks up its TextViews inside
 * the inflated newapproval_history_content layout. setData only sets visibility and text, so a
 * repeated call overwrites the earlier state, except the task-type tag, which setData only ever
 * makes visible.
 */
package com.ixrenix.apaas.engine.newapproval.ui.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.engine.newapproval.R;
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessTraces;
import com.ixrenix.apaas.engine.newapproval.step.ApprovalOptions;
import com.ixrenix.apaas.utils.StringUtil;

import java.util.Objects;

public class ConcreteContentView extends LinearLayout {
    TextView assignee, time, comments, choiceName, assigneeTask, autoCompleteTv;
    Context context;


    public ConcreteContentView(Context context) {
        super(context);
        this.context = context;
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
    }

    public void initConcreteContentView() {
        // Attaches the inflated layout as children of this view; the returned reference is not
        // kept.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.newapproval_history_content, this, true);
    }

    public void setData(ProcessTraces processTraces, TimeLineStatus.NotiStatus status) {
        assignee = (TextView) findViewById(R.id.approval_assignee);
        time = (TextView) findViewById(R.id.approval_handle_time);
        comments = (TextView) findViewById(R.id.approval_comments);
        choiceName = (TextView) findViewById(R.id.aproval_choice_name);
        assigneeTask = (TextView) findViewById(R.id.approval_type);
        autoCompleteTv = (TextView) findViewById(R.id.tv_auto_complete);

        String comment = processTraces.getComments();
        String handleTime = processTraces.getHandleTime();
        // Assignee X with post Y becomes "X (Y)"; a blank post leaves just X.
        String assigneeString = processTraces.getAssignee() + (StringUtil.isNotBlank(processTraces.getPostName())
                ? (" (" + processTraces.getPostName() + ")") : "");

        emptySet2Gone(comment, comments);
        emptySet2Gone(handleTime, time);
        emptySet2Gone(assigneeString, assignee);

        // The task category must be non-null. "contersign" shows the counter-sign label, and
        // "delegate" or "autodelegate" shows the transfer label.
        if (processTraces.getTaskCategory().equals("contersign")) {
            assigneeTask.setVisibility(VISIBLE);
            assigneeTask.setText("加签");
        }
        String taskCategory = processTraces.getTaskCategory();
        if (taskCategory.equals("delegate") || taskCategory.equals("autodelegate")) {
            assigneeTask.setVisibility(VISIBLE);
            assigneeTask.setText("转办");
        }

        if (processTraces.getCompleteReason() != null && (processTraces.getCompleteReason().equals("autocompleted")
                || processTraces.getCompleteReason().equals("autorejected"))) {
            autoCompleteTv.setVisibility(VISIBLE);
        } else {
            autoCompleteTv.setVisibility(GONE);
        }

        // POSITIVE colors the choice primary and NEGATIVE uses the fallback color; any other
        // status also clears the text.
        if (status == TimeLineStatus.NotiStatus.POSITIVE) {
            choiceName.setTextColor(getResources().getColor(R.color.primary));
        } else if (status == TimeLineStatus.NotiStatus.NEGATIVE) {
            choiceName.setTextColor(getResources().getColor(R.color.approval_status_fallback));
        } else {
            choiceName.setText("");
            choiceName.setTextColor(getResources().getColor(R.color.approval_status_fallback));
        }

        // An entry whose choice equals the COMMENT option's id never shows a choice label,
        // whatever its status.
        if (Objects.equals(processTraces.getChoice(), String.valueOf(ApprovalOptions.COMMENT.getI()))) {
            choiceName.setText("");
            return;
        }
        String choiceName1 = processTraces.getChoiceName();
        if (choiceName1 == null || choiceName1.equals("")) {
            choiceName.setText("");
        } else {
            choiceName.setText(choiceName1);
        }

    }

    /**
     * Hides the view for a null or empty string; otherwise it shows the view with that text.
     * Whitespace-only strings count as present.
     */
    private void emptySet2Gone(String s, TextView textView) {
        boolean emptyOrNull = s != null && !s.equals("");
        if (!emptyOrNull) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
            textView.setText(s);
        }
    }
}
