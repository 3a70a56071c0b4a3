/*
 * A vertical list component on XRecyclerView whose rows all inflate one layout holding a container
 * and a checkbox, with the row content built and filled by a FormListViewDelegate. Data enters
 * through refresh, which replaces listData and resets pageHelper, or append, which adds to it and
 * advances pageHelper; the adapter reads the same list. The outer view and the adapter share
 * selectPosition for the highlight, itemChecked for checkbox states, and focusPosition and
 * lastClickPosition. Click and checkbox handlers update that state, then call the delegate and the
 * check listener. Pull refresh and load more stay off until a listener is set, and their events
 * pass through WrapperListener.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.PageHelper;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.R;

import java.util.ArrayList;
import java.util.List;

public class FormListView<E> extends XRecyclerView implements FormViewBehavior<List<E>> {
    public final String TAG = this.getClass().getSimpleName();
    public static String LastItemClickPosition = "LastItemClickPosition";
    public static String FocusPosition = "FocusPosition";
    public static String Checked = "Checked";
    public static String PageSize = "PageSize";
    public boolean divide = true;
    private List<E> listData = new ArrayList<>();
    private FormListAdapter adapter;
    private FormListViewDelegate<E> delegate;
    private OnPullRefreshListener onPullRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private OnCheckChangeListener onCheckChangeListener;
    /**
     * Set only by the row click handlers; holds the adapter position of the last accepted click.
     */
    private int lastClickPosition = -1; //最近一次的点击
    //focusPosition 聚焦
    private int focusPosition = -1;
    private PageHelper pageHelper;

    //选中的数据
    private int selectPosition = -1;
    private Boolean reOnClick = false;
    /**
     * Checked state per adapter position, filled on bind and by checkbox clicks; a recorded entry
     * wins over what the delegate reports.
     */
    SparseBooleanArray itemChecked;
    // 分割线
    MyDecoration decoration;

    /**
     * Controls only whether the row checkbox is VISIBLE or GONE on the next bind.
     */
    private boolean selectable = false;

    public FormListView(Context context) {
        super(context);
        init(context);
    }


    public FormListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    private void init(Context context){
        pageHelper = new PageHelper();
        itemChecked = new SparseBooleanArray();

        // The adapter keeps a reference to this same listData instance, so later changes to the
        // list show up after a notify call.
        adapter = new FormListAdapter(context, listData);

        // 添加分割线
        decoration = new MyDecoration(getContext(), RecyclerView.VERTICAL, R.drawable.formlistview_divider,false);
        // The first decoration is built with false as its last argument, because no load-more
        // listener exists yet.
        addItemDecoration(decoration);
        // 创建布局创建器
        RecyclerView.LayoutManager layoutManager = createLayoutManager(context);
        this.setLayoutManager(layoutManager);
        this.setAdapter(adapter);
        // 设置颜色
        this.setBackgroundColor(0xffffffff);
        // 默认搞成不可以上拉加载
        this.setLoadingMoreEnabled(false);
        this.setPullRefreshEnabled(false);
        // 设置加载和刷新监听
        this.setLoadingListener(wrapperListener);
    }

    /**
     *  设置是否分割
     *
     * @param divide
     */
    public void setDivide(boolean divide) {
        this.divide = divide;
        if (decoration != null) {
            // The old decoration is always removed first, so that calling this again does not
            // stack dividers.
            removeItemDecoration(decoration);
        }
        if (divide) {
            // The last argument reports whether a load-more listener is currently set, so calling
            // this before or after setOnLoadMoreListener changes the decoration that is built.
            decoration = new MyDecoration(getContext(), RecyclerView.VERTICAL, R.drawable.formlistview_divider,onLoadMoreListener != null);
            addItemDecoration(decoration);
        }
    }

    /**
     *  创建布局管理器
     *
     * @param context
     * @return
     */
    protected RecyclerView.LayoutManager createLayoutManager(Context context) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        return linearLayoutManager;
    }

    @Override
    public FormViewData<List<E>> getData() {
        return new FormViewData(listData);
    }

    //刷新list全部数据
    public void refresh(FormViewData<List<E>> data) {
        reset();
        // A null value fails instanceof, so only reset() runs and the current rows and page stay
        // as they are.
        if (data.getValue() instanceof List) {
            List<E> listResult = data.getValue();
            selectPosition = -1;
            listData.clear();
            if (listResult != null) {
                // A null list leaves the view empty. itemChecked is keyed by position and is not
                // cleared here; refreshList is what clears it.
                listData.addAll(listResult);
            }
            adapter.notifyDataSetChanged();
            if (pageHelper != null) {
                // refresh starts paging over; each later append calls pageNext.
                pageHelper.reset();
            }
        }
    }

    public void setListData(List<E> listData) {
        // This swaps both the outer field and the adapter's field to the caller's list, but it
        // does not notify the adapter.
        this.listData = listData;
        adapter.listdata = listData;
    }

    public E getItem(int position) {
       return listData.get(position);
    }

    public List<Integer> getCheckPosition() {
        return adapter.getCheckPosition();
    }

    public void setCheckPosition(int idx, boolean ischeck){
        adapter.setCheckPosition(idx, ischeck);
        adapter.notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    //刷新list，清除选中和勾选状态
    public void refreshList() {
        selectPosition = -1;
        // Unlike refresh, this keeps the rows and drops only the highlight and the checked states,
        // so every row falls back to delegate.updateIsCheck on rebind.
        itemChecked.clear();
        adapter.notifyDataSetChanged();
    }

    //追加list全部数据
    public void append(FormViewData<List<E>> data) {
        if (data.getValue() != null) {
            // A null value does nothing: the page is not advanced and the view is not notified.
            listData.addAll(data.getValue());
            adapter.notifyDataSetChanged();
            if (pageHelper != null) {
                pageHelper.pageNext();
            }
        }
    }

    //刷新单个item
    public void notifyDataSetChangedItem(int position){
        adapter.notifyItemChanged(position);
    }
//********************************************************************************************************
    //
    //刷新和加载接口
    //
//********************************************************************************************************


    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        // Pull refresh is enabled exactly when a listener is given, so passing null turns the
        // gesture off.
        setPullRefreshEnabled(listener != null);
        onPullRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        setLoadingMoreEnabled(listener != null);
        onLoadMoreListener = listener;
        // reset() runs after the listener is stored, so a switch to or from load-more takes effect
        // at once.
        reset();
    }

    public int getPageIndex() {
        return pageHelper.getPageIndex();
    }

    //自己选择选中的项目
    public void setSelectStatus(int position){
        selectPosition = position;
        adapter.notifyDataSetChanged();
    }
    public void setDelegate(FormListViewDelegate<E> delegate) {
        this.delegate = delegate;
    }

    public void setReOnClick(Boolean reOnClick) {
        this.reOnClick = reOnClick;
    }

    public void setOnCheckChangeListener(OnCheckChangeListener onCheckChangeListener) {
        this.onCheckChangeListener = onCheckChangeListener;
    }

    public int getFocusPosition() {
        return focusPosition;
    }

    public void setFocusPosition(int positon) {
        focusPosition = positon;
    }


//*****************************************************************************************************************************************************
//
//        适配器
//
//*****************************************************************************************************************************************************
    /**
     *  回收机制的控件
     */
    class FormViewHolder extends RecyclerView.ViewHolder {
        E itemData;
        LinearLayout layout_container;
        CheckBox checkBox;

        /**
         * Rewritten on every bind; click handlers read it to get the row's current position
         * instead of a stale one.
         */
        int position = -1;

        public FormViewHolder(View itemView) {
            super(itemView);
        }
    }


    public class FormListAdapter extends RecyclerView.Adapter<FormViewHolder> {
        List<E> listdata;
        Context context;
        FormListAdapter(Context context, List<E> listdata) {
            this.context = context;
            this.listdata = listdata;
        }
        public E getItem(int position) {
            E item = null;
            // The bound check uses the outer listData while the read uses the adapter's listdata;
            // a position past the end returns null instead of throwing.
            if (position < listData.size()) {
                item = listdata.get(position);
            }
            return item;
        }


        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so a holder, and the views the delegate built
            // into it, is only reused for the same position.
            return position;
        }

        @Override
        public FormViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_formview_list, parent, false);

            FormViewHolder holder = new FormViewHolder(view);
            holder.layout_container = view.findViewById(R.id.formview_list_container);
            holder.checkBox = view.findViewById(R.id.formview_list_checkbox);

            if (delegate != null) {
                // This runs once per created holder; it builds the container's child views before
                // any data is bound.
                delegate.fillItemView(holder.layout_container);
            }
            return holder;
        }


        @Override
        public void onBindViewHolder(final FormViewHolder holder, final int position) {
            final E item = getItem(position);
            holder.itemData = item;
            holder.position = position;

            Object background = holder.layout_container.getParent();

            if (background instanceof View) {
                ((View)background).setBackgroundColor(0x00000000);
                if (selectPosition != -1 && position == selectPosition) {
                    ((View)background).setBackgroundColor(0xffcccccc);
                }
            }
            if (delegate != null) {
                delegate.renderItemView(holder.layout_container, position);
            }


            // 此处需要根据是否开启多选，来隐藏checkbox的样式
            holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
            // 更新item的选中状态，已记录的状态优先于代理返回的状态
            boolean itemCheck = false;
            if (delegate != null) {
                itemCheck = delegate.updateIsCheck(item, position);
            }
            // Example: the delegate reports true for position 3 with no entry stored, so true is
            // recorded; after the user unchecks it, the entry holds false and later binds show
            // false whatever the delegate returns.
            itemCheck = itemChecked.get(position, itemCheck);
            // append acts like put when the key is not the largest one stored, so this simply
            // records the state that was resolved.
            itemChecked.append(position, itemCheck);

            holder.checkBox.setChecked(itemCheck);
            // 注册checkbox的点击事件，用于控制单选和多选的状态
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    E itemData = holder.itemData;
                    int position = holder.position;
                    focusPosition = position;
                    boolean check = holder.checkBox.isChecked();
                    // 选中和取消选中的位置都记录下来
                    itemChecked.put(position, check);
                    if (delegate != null) {
                        delegate.setIsCheck(itemData, position);
                    }

                    if (onCheckChangeListener != null) {
                        onCheckChangeListener.onCheck(position, itemData, check);
                    }
                }
            });

                if (delegate != null) {
                    // The position is stored as a tag on both views so that delegate code can read
                    // it back from either view.
                    holder.layout_container.setTag(position);
                    holder.itemView.setTag(position);
                    delegate.fillItemData(holder.itemView, holder.layout_container, item, position);
                }



            holder.itemView.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    E itemData = holder.itemData;
                    int clickPosition = holder.position;
                    // If the holder has since been bound to a different position than the one this
                    // listener captured, the click is dropped and every row is redrawn.
                    if (clickPosition != position) {
                        notifyDataSetChanged();
                        return;
                    }
                    lastClickPosition = clickPosition;
                    focusPosition = clickPosition;
                    if (delegate != null) {
                        delegate.onItemClickEvent(itemData, clickPosition);
                    }
                }


            });
            if (reOnClick) {
                // When reOnClick is set, this replaces the OnSafeClickListener set just above with
                // a plain View.OnClickListener that has the same body.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        E itemData = holder.itemData;
                        int clickPosition = holder.position;
                        if (clickPosition != position) {
                            notifyDataSetChanged();
                            return;
                        }
                        lastClickPosition = clickPosition;
                        focusPosition = clickPosition;
                        if (delegate != null) {
                            delegate.onItemClickEvent(itemData, clickPosition);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return listdata.size();
        }

        public List<Integer> getCheckPosition(){
            List<Integer> checked = new ArrayList<>();
            for (int i = 0; i < listdata.size(); i++){
                // Positions with no stored entry count as unchecked, and the loop only checks
                // indices below the list size.
                if (itemChecked.get(i)){
                    checked.add(i);
                }
            }
            return checked;
        }

        public void setCheckPosition(int position, boolean ischeck) {
            List<Integer> checked = new ArrayList<>();
            if (position < 0 || position >= listData.size()){
                return;
            }
            // Out-of-range positions are ignored; the caller's notifyDataSetChanged then redraws
            // with this recorded state, which takes priority over the delegate's.
            itemChecked.append(position, ischeck);
        }

    }

    XRecyclerView.LoadingListener wrapperListener = new WrapperListener();

    private class WrapperListener implements LoadingListener {
        @Override
        public void onRefresh() {
            // Events that arrive while no listener is set are ignored.
            if (onPullRefreshListener != null) {
                onPullRefreshListener.onRefresh();
            }
        }

        @Override
        public void onLoadMore() {
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore();
            }
        }
    };

// ****************************************************************************************************************************************************
//
//        代理
//
// ****************************************************************************************************************************************************

    public interface FormListViewDelegate<E> {
        //初始化view填充组件
        void fillItemView(LinearLayout layoutContainer);

        //每条数据初始化
        void fillItemData(View itemView, LinearLayout layoutContainer, E data, int position);

        //设置字段的状态
        void renderItemView(LinearLayout layoutContainer, int position);

        //点击事件
        void onItemClickEvent(E itemData, int itemPosition);

        //勾选状态改变时回调
       default void setIsCheck(E item, int position){}

       //更新item的选中状态的回调
       boolean updateIsCheck(E item, int position);


    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadonly(boolean readonly) {

    }

    public int getLastClickPostion() {
        return 0;
    }

// ****************************************************************************************************************************************************
//
//        接口
//
// ****************************************************************************************************************************************************

    public interface OnPullRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnCheckChangeListener<E> {
        void onCheck(int position, E itemData, boolean isCheck);
    }
}
