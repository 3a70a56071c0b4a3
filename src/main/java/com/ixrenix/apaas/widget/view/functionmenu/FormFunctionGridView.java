/*
 * A three-column grid that shows one list of items and leaves both cell text and click handling to
 * a Delegate. The grid and its adapter share one list, and refresh replaces that list's contents
 * in place before telling the adapter to redraw. A click looks up the item through the adapter and
 * passes it with its position to the delegate. Without a delegate, clicks do nothing and cells are
 * never filled.
 */
package com.ixrenix.apaas.widget.view.functionmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示第二层菜单
 */
public class FormFunctionGridView<T> extends GridView implements FormViewBehavior<List<T>> {
    FormFunctionAdapter adapter;
    Delegate delegate;
    /**
     * The adapter keeps this same list instance, so it must be changed in place and never
     * reassigned, or the adapter would keep drawing a stale list.
     */
    List<T> data = new ArrayList<>();

    public FormFunctionGridView(Context context) {
        super(context);
        init(context);
    }

    public FormFunctionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Passing the grid's own list here is what lets refresh update the adapter just by
        // changing the list's contents.
        adapter = new FormFunctionAdapter(context, data);
        setNumColumns(3);
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // AdapterView returns the adapter's getItem for this position, so the object comes
                // from the shared list. The cast to T is unchecked.
                Object t = getItemAtPosition(position);
                if (delegate != null) {
                    delegate.onItemClickEvent((T) t,position);
                }
            }
        });
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    static class ViewHolder {
        TextView tv_text;
    }

    @Override
    public void refresh(FormViewData<List<T>> data) {
        // Clearing and then adding copies the given elements into the shared list rather than
        // swapping the list. A null value list makes addAll throw.
        this.data.clear();
        this.data.addAll(data.getValue());
        adapter.notifyDataSetChanged();
    }

    @Override
    public FormViewData<List<T>> getData() {
        return new FormViewData<>(data);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadonly(boolean readonly) {

    }

    public class FormFunctionAdapter extends BaseAdapter {
        List<T> data;
        Context context;

        FormFunctionAdapter(Context context, List<T> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public T getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell view stores its holder as the tag, so a recycled view can reach its
            // TextView again without another findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_formview_functionwall, null);
                convertView.setTag(holder);
                holder.tv_text = convertView.findViewById(R.id.formview_functionwall_title);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // With no delegate set, a recycled cell keeps whatever text it showed before.
            if (delegate != null) {
                delegate.fillItemData(holder.tv_text,getItem(position));
            }
            return convertView;
        }

    }

    /**
     * The type parameter is separate from the grid's T, and the grid's delegate field uses the raw
     * type, so the item type is not checked at compile time.
     */
    public interface Delegate<T> {
        void onItemClickEvent(T t, int position);

        void fillItemData(TextView tv_text, T item);
    }
}
