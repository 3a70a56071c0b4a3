/*
 * Section view that inflates a labelled list layout into itself, translates the label and binds
 * the supplemental report entries through WorkReportDetaiAddAdapter. All setup happens in the
 * constructor and there is no setter, so showing a new list means building a new view.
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
import ixrenix.quarora.workreports.adapter.WorkReportDetaiAddAdapter;
import ixrenix.quarora.workreports.model.WorkReportDetailModel;

public class WorkReportDeatailAddView extends LinearLayout {

    private TextView lable;
    private ListView listView;
    private WorkReportDetaiAddAdapter addAdapter;
    public WorkReportDeatailAddView(Context context,String lableName,List<WorkReportDetailModel.detailAdd> addList) {
        super(context);
        // attachToRoot is true, so the inflated children become children of this LinearLayout and
        // the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.layout_workreport_detail_add,this,true);
        lable = findViewById(R.id.container_lable);
        listView = findViewById(R.id.container_listview);
        lable.setText(MultiLanguageKt.translate(lableName));
        addAdapter =new WorkReportDetaiAddAdapter(addList,context);
        listView.setAdapter(addAdapter);
        addAdapter.notifyDataSetChanged();
    }
}
