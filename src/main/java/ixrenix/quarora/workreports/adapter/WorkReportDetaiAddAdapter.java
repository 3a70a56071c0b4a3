/*
 * Adapts a list of report additions for a ListView, showing each one's text and its timestamp
 * formatted as year-month-day hour:minute. getView inflates a row layout only when no recycled
 * view is given. It caches the two text views in a ViewHolder stored as the view's tag, so reused
 * rows skip findViewById.
 */
package ixrenix.quarora.workreports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.model.WorkReportDetailModel;
import ixrenix.quarora.workreports.util.DateUtil;

public class WorkReportDetaiAddAdapter extends BaseAdapter {
    private List<WorkReportDetailModel.detailAdd> addList;

    private Context context;

    private LayoutInflater inflater;

    public WorkReportDetaiAddAdapter(List<WorkReportDetailModel.detailAdd> addList, Context context) {
        super();
        this.addList = addList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return addList == null ? 0 : addList.size();
    }

    @Override
    public WorkReportDetailModel.detailAdd getItem(int position) {
        return addList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        WorkReportDetailModel.detailAdd detailAdd = getItem(position);
        // Recycled rows already carry their ViewHolder in the tag. Only fresh rows are inflated
        // and tagged.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_workreport_detail_additem, parent, false);

            viewHolder.addtext = (TextView) convertView.findViewById(R.id.addtext);
            viewHolder.addtime = (TextView) convertView.findViewById(R.id.addtime);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.addtext.setText(detailAdd.getAddtext());
        // addtime goes to DateUtil as a timestamp and is rendered with the minute-precision
        // pattern shown.
        viewHolder.addtime.setText(DateUtil.paseStamp2Date(detailAdd.getAddtime(), "yyyy-MM-dd HH:mm"));
        return convertView;
    }

    private class ViewHolder {
        TextView addtext;
        TextView addtime;
    }
}
