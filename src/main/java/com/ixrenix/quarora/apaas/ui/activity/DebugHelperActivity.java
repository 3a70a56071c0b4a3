/*
 * Shows a random number from 1 to 1000 and, while the activity lives, polls that text every two
 * seconds on a background thread, passing it to action. constructTable turns a list of string maps
 * into a FormTable whose columns are the first map's keys; xwTableViewCallback then builds one
 * TextView per key and fills it from the map at each row position. columnSize, keyList and
 * hashMaps are written by constructTable and read by the callback, so they must be set before the
 * table binds rows.
 */
package com.ixrenix.quarora.apaas.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.bean.TableModelData;
import com.ixrenix.apaas.widget.table.callback.XWTableViewCallback;
import com.ixrenix.apaas.widget.table.model.XWRowModel;
import com.ixrenix.apaas.widget.table.model.XWTableColumn;
import com.ixrenix.apaas.widget.table.util.DensityUtil;
import com.ixrenix.apaas.widget.table.view.XWTableRowLayout;
import com.ixrenix.apaas.widget.view.FormTable;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.util.ApaasUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class DebugHelperActivity extends NavigationActivity implements Runnable{
    LinearLayout linearLayout;
    TextView textView;
    Thread thread = null;
    /**
     * Volatile because onDestroy clears it on the main thread while the polling thread reads it.
     */
    volatile boolean running = true;
    private String debugId = "";
    private int columnSize = 0;
    private FormTable formTable;
    private List<Map<String, String>> hashMaps;
    private List<String> keyList;
    private int columnWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_helper);
        textView = (TextView) findViewById(com.ixrenix.apaas.vm.R.id.textView);
        //Set the navigation bar title
        getNavigationBar().setTitle(ApaasUtils.getResourcesString(R.string.local_db_query));
        Random r=new Random();
        // nextInt(1000) yields 0 to 999, so the shown id runs from 1 to 1000.
        int i=1+r.nextInt(1000);
        textView.setText(i+"");
        linearLayout = findViewById(R.id.debug_result_sheet);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume starts a polling thread only when none is alive. running is cleared only in
        // onDestroy, so that thread loops until then.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        running = false;
    }

    private void action(String debugId) {
    }

    @Override
    public void run() {

        // Each pass rereads the displayed id, so a change to textView is seen within about two
        // seconds.
        while (running) {
            try {
                String debugId = textView.getText().toString();
                action(debugId);

                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                running = false;
            }
        }
    }

    public String getDebugId() {
        return debugId;
    }

    public void setDebugId(String debugId) {
        this.debugId = debugId;
    }


    private void constructTable(List<Map<String, String>> hashMaps) {
        // Each column is 100 dp converted to pixels; with 3 keys the expected table width is three
        // times that.
        columnWidth = DensityUtil.dip2px(this, 100);
        this.hashMaps = hashMaps;
        //clear the all views
        linearLayout.removeAllViews();
        // Needs at least one row: the first map alone defines the columns, so an empty list throws
        // IndexOutOfBoundsException and keys found only in later maps get no column.
        Map<String, String> stringStringMap = hashMaps.get(0);
        Set<String> strings = stringStringMap.keySet();

        columnSize = stringStringMap.size();
        keyList = new ArrayList<>();
        // Column order follows the first map's key-set iteration order.
        Iterator<String> iterator = strings.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            keyList.add(next);
        }

        List<XWTableColumn> xwTableColumns = getColumns(columnSize, keyList);

        FormTable formTable1 = new FormTable.Builder(this)
                .setExpectTableWidth(columnWidth * columnSize)/*设置表格期望宽度，可传递缺省*/
                .setFreezeColumns(0)/*设置冻结列，可传递缺省*/
                .setXwTableColumns(xwTableColumns)/*设置列配置，可传递缺省*/
                .setXwTableViewCallback(xwTableViewCallback)/*运送表格配置，可传递缺省*/
                .setHasStatisticsrows(false)
                .setRefreshable(false)
                .setFlex(1)
                .setTableStyle("")
                .setIndexable(false)
                .setCheckable(false)
                .setMergeablecol("0")
                .create();
        linearLayout.addView(formTable1.getView());
        TableModelData tableModelData = new TableModelData();
        // The row count comes from hashMaps, and onBindView indexes back into it by row position.
        tableModelData.setDataCount(hashMaps.size());
        FormViewData<TableModelData> formViewData = new FormViewData<>(tableModelData);
        formTable1.refresh(formViewData);
        formTable = formTable1;
    }

    private List<XWTableColumn> getColumns(int columnSize, List<String> keyList) {
        List<XWTableColumn> xwTableColumns = new ArrayList<>();
        for (int i = 0; i < columnSize; i++) {
            XWTableColumn xwTableColumn = new XWTableColumn();
            xwTableColumn.setFlex(0);
            xwTableColumn.setConfigHeight(0);
            xwTableColumn.setConfigWidth(columnWidth);
            xwTableColumn.setTitle(keyList.get(i));
            // Codes are positional, e.g. debug_table_code_0 for the first key, while titles carry
            // the key itself.
            xwTableColumn.setCode("debug_table_code_" + i);
            xwTableColumn.setIndex(i);
            xwTableColumns.add(xwTableColumn);
        }

        return xwTableColumns;
    }

    XWTableViewCallback xwTableViewCallback = new XWTableViewCallback() {
        @Override
        public XWRowModel onCreateView(XWTableRowLayout xwTableRow) {

            // Creates one TextView per column, tagged with its key, using the columnSize and
            // keyList left by the last constructTable call.
            XWRowModel viewHolder = new XWRowModel();
            List<View> columnViews = new ArrayList<>();
            for (int i = 0; i < columnSize; i++) {
                TextView textView = new TextView(xwTableRow.getContext());
                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0));
                textView.setTag(keyList.get(i));
                columnViews.add(textView);
            }
            viewHolder.setColumnViews(columnViews);
            viewHolder.setRowLayout(xwTableRow);
            return viewHolder;
        }

        @Override
        public void onBindView(XWRowModel viewModel, int position) {
            Map<String, String> stringStringMap = hashMaps.get(position);
            List<View> columnViews = viewModel.getColumnViews();
            if (columnViews == null || columnViews.size() <= 0) {
                return;
            }
            // Cells are matched to values by tag rather than position: each TextView shows its
            // key's value from this row's map, a row lacking the key gets null from the map, and
            // an empty tag blanks the cell.
            for (int i = 0; i < columnViews.size(); i++) {
                TextView textView = (TextView) columnViews.get(i);
                String tag = (String) textView.getTag();
                if (TextUtils.isEmpty(tag)) {
                    textView.setText("");
                    continue;
                }
                textView.setText(stringStringMap.get(tag));
            }
        }
    };

}
