/*
 * Shows one approval trace as a row: the assignee with post name, handle time, comments and a
 * bordered choice label coloured by status. The caller must add the view, call
 * initConcreteContentView to inflate the row layout into it, and then call setData, which looks up
 * the child views and fills them. Fields that are null or empty are hidden with GONE.
 */
package com.ixrenix.apaas.engine.approval.ui.history;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.approval.TextViewBorder;
import com.ixrenix.apaas.engine.approval.model.detail.ProcessTraces;

public class ConcreteContentView extends LinearLayout {

    TextView assignee;
    TextView position;
    TextView time;
    TextView comments;
    TextViewBorder choiceName;

    Context context;

    public ConcreteContentView(Context context) {
        super(context);
        this.context = context;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }


    /**
     * Inflates the row layout and attaches it to this view; setData finds its children by id, so
     * this must run first.
     */
    public void initConcreteContentView() {
        LinearLayout rootView = (LinearLayout) (LayoutInflater.from(context)
                .inflate(R.layout.approval_history_content, this, true));
    }


    /**
     * All text comes straight from the trace; approvalStatus only sets the colour of the choice
     * label's text and border.
     */
    public void  setData(ProcessTraces processTraces, ApprovalStatus approvalStatus ) {
        assignee = findViewById(R.id.approval_assignee);

        position = findViewById(R.id.approval_position);

        time = findViewById(R.id.approval_handle_time);
        comments = findViewById(R.id.approval_comments);
        choiceName = findViewById(R.id.aproval_choice_name);

        String s_comments = processTraces.getComments();
        String s_time = processTraces.getHandleTime();
        String s_assignee = processTraces.getAssignee();

        // The post name is shown in parentheses, as "(X)", only when both assignee and post name
        // are non-empty; otherwise the position view is hidden.
        if(!TextUtils.isEmpty(s_assignee) && !TextUtils.isEmpty(processTraces.getPostName())){
            emptySet2Gone("("+processTraces.getPostName()+")", position);
        }else{
            position.setVisibility(View.GONE);
        }

        emptySet2Gone(s_comments,comments);
        emptySet2Gone(s_time,time);
        emptySet2Gone(s_assignee,assignee);


        if (approvalStatus == ApprovalStatus.UNKNOWN) {
            choiceName.setText("");
        }else{
            // DISAGREE uses plain red; ROLLBACK, TERMINATED and WITHDRAW each use their own colour
            // resource, and AGREE falls through to the default colour.
            if (approvalStatus == ApprovalStatus.DISAGREE) {
                choiceName.setTextColor(Color.RED);
                choiceName.setBorderColor(Color.RED);
            } else if (approvalStatus == ApprovalStatus.ROLLBACK) {
                choiceName.setTextColor(getResources().getColor(R.color.approval_status_fallback));
                choiceName.setBorderColor(getResources().getColor(R.color.approval_status_fallback));
            } else if (approvalStatus == ApprovalStatus.TERMINATED) {
                choiceName.setTextColor(getResources().getColor(R.color.approval_status_terminated));
                choiceName.setBorderColor(getResources().getColor(R.color.approval_status_terminated));
            } else if (approvalStatus == ApprovalStatus.WITHDRAW) {
                choiceName.setTextColor(getResources().getColor(R.color.approval_status_withdraw));
                choiceName.setBorderColor(getResources().getColor(R.color.approval_status_withdraw));
            } else {
                choiceName.setTextColor(getResources().getColor(R.color.approval_status_default));
                choiceName.setBorderColor(getResources().getColor(R.color.approval_status_default));
            }
        }

        // The label text is the trace's choice name whatever the status, and it is cleared when
        // that name is null or empty.
        String s_choiceName = processTraces.getChoiceName();
        if(s_choiceName == null || s_choiceName.equals("")){
            choiceName.setText("");
        }else{
            choiceName.setText(s_choiceName);
        }
    }

    //对文本框置空操作
    private void  emptySet2Gone(String str,TextView textView){
        // Null and "" hide the view, while any other text, even whitespace only, shows it. VISIBLE
        // is set explicitly so that a view hidden earlier is shown again.
        if(str == null || str.equals("")){
            textView.setVisibility(View.GONE);
        }else{
            textView.setVisibility(View.VISIBLE);
            textView.setText(str);
        }
    }

}
