/*
 * Contract through which TimeLineAdapter and TimeLineView hand all data work to host code. It
 * covers item count and types, view creation, the three build and bind steps per row, refresh,
 * paged loading and item clicks. The constants pair each numeric row type with a string key.
 */
package com.ixrenix.quarora.timeline.listener;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixrenix.quarora.timeline.holder.TimeLineHolder;

public interface TimeLineCallBack {
    /**
     * Row types are numbered 0x01 to 0x06, each paired with the string key declared after it.
     */
    int ROW_SIGN = 0x01;
    String ROW_SIGN_STRING = "sign";
    int ROW_VISIT = 0x02;
    String ROW_VISIT_STRING = "visit";
    int ROW_ORDER = 0x03;
    String ROW_ORDER_STRING = "order";
    int ROW_WORKREPORT = 0x04;
    String ROW_WORKREPORT_STRING = "report";
    int ROW_LOCATION = 0x05;
    String ROW_LOCATION_STRING = "location";
    int ROW_DEFAULT = 0x06;
    String ROW_DEFAULT_STRING = "default";

    int getItemCount();

    int getItemViewType(int position);

    View getItemView(ViewGroup viewGroup,int viewType);//生成每一个itemView

    void buildTimeLineInnerView(LinearLayout timeLineContain,int viewType,int position);//生成TimeLine的时间轴内层view
    void buildTimeLineView(int viewType, int position); //生成TimeLine的时间轴view

    void onBindItemHolder(TimeLineHolder holder, int positon);//绑定每一个itemView的数据

    void onRefresh();

    /**
     * TimeLineView passes 1 on the first load-more, 2 on the next, and so on; refresh does not
     * reset the count.
     */
    void onLoadMore(int pageIndex);

    /**
     * i is the position captured when the row was bound, and view is the row's root LinearLayout.
     */
    void onItemClick(int i, View view, int itemViewType);
}
