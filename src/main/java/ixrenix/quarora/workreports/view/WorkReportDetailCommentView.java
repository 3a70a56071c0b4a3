/*
 * Section view that inflates a labelled list layout, translates the label and shows the report's
 * comments through WorkReportDetailCommentAdapter. Everything is bound once in the constructor;
 * showing different comments means building a new view.
 */
package ixrenix.quarora.workreports.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrenix.apaas.utils.MultiLanguageKt;

import java.util.List;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.adapter.WorkReportDetailCommentAdapter;
import ixrenix.quarora.workreports.model.WorkReportDetailModel;

public class WorkReportDetailCommentView extends LinearLayout {

    private TextView lable;
    private ListView listView;
    private WorkReportDetailCommentAdapter commentAdapter;
    public WorkReportDetailCommentView(Context context, String lableName, List<WorkReportDetailModel.detailComment> commentList) {
        super(context);
        // Inflated with attachToRoot true, so container_lable and container_listview are found
        // among this view's own children.
        LayoutInflater.from(context).inflate(R.layout.layout_workreport_detail_comment,this,true);
        lable = findViewById(R.id.container_lable);
        listView = findViewById(R.id.container_listview);
        lable.setText(MultiLanguageKt.translate(lableName));
        commentAdapter = new WorkReportDetailCommentAdapter(commentList,context);
        listView.setAdapter(commentAdapter);
        commentAdapter.notifyDataSetChanged();
    }
}
