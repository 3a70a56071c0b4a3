/*
 * BaseQuickAdapter that binds each work-moments comment to a row. The row shows the commenter's
 * name with position and organization, a time text from WorkMomentsTimeUtil, and the comment text.
 * Both taps and long presses on the row root hand that comment to the OnDeleteCommentClick
 * callback. A divider line separates rows and is hidden under the last one.
 */
package com.ixrenix.quarora.form.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.form.model.entity.WorkMomentsCommentBean;
import com.ixrenix.quarora.util.WorkMomentsTimeUtil;

import java.util.List;

/**
 * 评论适配器
 */
public class WorkMomentsCommentAdapter extends BaseQuickAdapter<WorkMomentsCommentBean, BaseViewHolder> {

    /**
     * Must be set before any row is clicked, because the row listeners call it without a null
     * check.
     */
    private OnDeleteCommentClick onDeleteCommentClick;

    public void setOnDeleteCommentClick(OnDeleteCommentClick onDeleteCommentClick){
        this.onDeleteCommentClick=onDeleteCommentClick;
    }
    public WorkMomentsCommentAdapter(int layoutResId, List<WorkMomentsCommentBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkMomentsCommentBean item) {
        RelativeLayout view = (RelativeLayout) helper.getView(R.id.comment_root);
        final WorkMomentsCommentBean workMomentsCommentBean = item;
        view.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onDeleteCommentClick.onClickDeleteListener(workMomentsCommentBean);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onDeleteCommentClick.onLongClickDeleteListener(workMomentsCommentBean);
                // Returning true consumes the long press, so no regular click follows it.
                return true;
            }
        });
        // Example: with three comments, position 2 hides its divider. The visible branch restores
        // the divider on rows that are recycled from a last position.
        if (helper.getLayoutPosition() == mData.size() - 1) {
            helper.getView(R.id.line_comment_item).setVisibility(View.INVISIBLE);
        } else {
            helper.getView(R.id.line_comment_item).setVisibility(View.VISIBLE);
        }
        // Example: name "A", position "B" and organization "C" give "A(B/C)". Null parts appear as
        // the text "null" through string concatenation.
        helper.setText(R.id.tv_comment_name, item.getCommentmbname() + "(" + item.getCommentmbposition() + "/" + item.getCommentorgname() + ")")
                .setText(R.id.tv_comment_time, WorkMomentsTimeUtil.commentTime(mContext, item.getCreatetime()))
                .setText(R.id.tv_comment_content, item.getCommentcontent());
    }

    interface OnDeleteCommentClick{
        void onClickDeleteListener(WorkMomentsCommentBean workMomentsCommentBean);
        void onLongClickDeleteListener(WorkMomentsCommentBean workMomentsCommentBean);
    }
}
