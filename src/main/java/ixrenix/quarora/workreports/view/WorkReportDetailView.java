/*
 * Form component for a pull-to-refresh report detail screen: refresh rebuilds the section views in
 * detailLayout from the model each time new data arrives. The listener handles both outward
 * actions: refreshAdd when the user pulls down and submitComment when a comment is sent from the
 * keyboard. Comment text is rejected if blank or longer than 100 characters; otherwise a
 * detailComment is filled with the report id and the text and handed to the listener. The listener
 * must be non-null because both paths call it without a check.
 */
package ixrenix.quarora.workreports.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.StringUtil;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.model.WorkReportDetailModel;

/*
 * 工作报告详情View,展示报告内容、补写报告、接收人和评论,并可提交评论
 */
public class WorkReportDetailView extends LinearLayout implements FormViewBehavior<WorkReportDetailModel>, TextView.OnEditorActionListener {
    private WorkReportDetailCommentView commentView;
    /**
     * Created again on each refresh and reused for every send until the next one, so the listener
     * receives the same instance each time.
     */
    private WorkReportDetailModel.detailComment submitCommentBean;
    private LinearLayout detailLayout;
    private Context context;

    private WorkReportDetailListener listener;

    private EditText commentContent;

    private WorkReportDetailModel detailModel;
    private WorkReportDetailContentView contentView;
    private WorkReportDeatailAddView addView;
    private WorkReportDetailRecipientView recipientView;
    public WorkReportDetailView(Context context,WorkReportDetailListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        LayoutInflater.from(context).inflate(R.layout.layout_workreport_detail,this,true);
        final SwipeRefreshLayout swipeReLayout = findViewById(R.id.swipeRefeshLayout);

        swipeReLayout.setColorSchemeResources(android.R.color.holo_blue_dark
                , android.R.color.holo_green_dark
                , android.R.color.holo_orange_dark
                , android.R.color.holo_purple);

        //添加下拉刷新监听器
        swipeReLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes the SwipeRefreshLayout itself; nothing in this class calls setRefreshing,
                // so stopping the spinner is left to the listener.
                listener.refreshAdd(swipeReLayout);
            }
        });

        detailLayout = findViewById(R.id.workreport_detail_layout);
    }

    @Override
    public void refresh(FormViewData<WorkReportDetailModel> data) {
        detailModel = data.getValue();
        // Clearing first stops repeated refresh calls from stacking duplicate sections; with a
        // null model the layout stays empty, but the comment box below is still wired.
        detailLayout.removeAllViews();
        if (detailModel!=null){
            contentView= new WorkReportDetailContentView(context,detailModel);
            detailLayout.addView(contentView);
            // getAddList and getCommentList are called without null checks, so the model must
            // return lists, possibly empty; an empty list skips its section. Sections are added in
            // the order content, supplements, recipients, comments.
            if (detailModel.getAddList().size()>0){
                addView = new WorkReportDeatailAddView(context,"补写报告",detailModel.getAddList());
                detailLayout.addView(addView);
            }
            recipientView = new WorkReportDetailRecipientView(context,"接收人",detailModel.getDetailReceiver());
            detailLayout.addView(recipientView);
            if (detailModel.getCommentList().size()>0){
                commentView = new WorkReportDetailCommentView(this.getContext(),"评论",detailModel.getCommentList());
                detailLayout.addView(commentView);
            }
        }
        submitCommentBean = new WorkReportDetailModel.detailComment();
        // The comment box is outside detailLayout, so removeAllViews leaves it in place, and
        // setting the listener on each refresh replaces the previous one.
        commentContent = findViewById(R.id.comment_message);
        commentContent.setOnEditorActionListener(this);

    }

    @Override
    public FormViewData<WorkReportDetailModel> getData() {
        return null;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadonly(boolean b) {

    }


    public interface WorkReportDetailListener{
        void refreshAdd(SwipeRefreshLayout swipeReLayout);
        void submitComment(WorkReportDetailModel.detailComment detailComment);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        doOperation(actionId);
        // Every editor action is consumed, including ones other than send, so none of them gets
        // default handling.
        return true;
    }
    private void doOperation(int actionId){
        if (actionId == EditorInfo.IME_ACTION_SEND){
            if (StringUtil.isBlank(commentContent.getText().toString())) {
                Toast.makeText(context, MultiLanguageKt.translate(getResources().getString(R.string.comment_null)), Toast.LENGTH_SHORT).show();
            } else if (commentContent.getText().toString().length() > 100) {
                Toast.makeText(context, MultiLanguageKt.translate(getResources().getString(R.string.comment_too_long)), Toast.LENGTH_SHORT).show();
            } else if (detailModel != null) {
                // The report's own id is stored as the comment id so the listener knows which
                // report the comment belongs to.
                submitCommentBean.setCommentId(detailModel.getDetailId());
                submitCommentBean.setCommentText(commentContent.getText().toString());
                listener.submitComment(submitCommentBean);
                // Strings are immutable, so clearing the field doesn't change the text already
                // stored in submitCommentBean.
                commentContent.setText("");
                commentContent.clearFocus();
                hideInputMethod();
            }
        }


    }
    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses this view's window token; the flag 0 requests no special hide behaviour.
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }
}
