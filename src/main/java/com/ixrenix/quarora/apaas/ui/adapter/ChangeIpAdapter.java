/*
 * Shows a list of strings as radio-button rows, each with a delete control, and tracks which row
 * is checked in a map keyed by the position's decimal string. The constructor, setStates,
 * setItemChecked and the row's click handler each clear every known key to false and then set one
 * key, so at most one row is marked true. getView reads that map to set each button's checked
 * state and forwards delete and selection clicks to the IpChangeListener, which must be set before
 * any row is clicked.
 */
package com.ixrenix.quarora.apaas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrenix.smartsfa.R;

import java.util.HashMap;
import java.util.List;

public class ChangeIpAdapter extends BaseAdapter {

    private Context context;
    private List<String> eNameIpList;
    private IpChangeListener mIpChangedLis;
    /**
     * Keys are String.valueOf(position), so position 3 is stored under "3"; a missing key counts
     * as unchecked.
     */
    HashMap<String,Boolean> states = new HashMap<String,Boolean>();


    public ChangeIpAdapter(Context context, List<String> eNameIpList,int index) {
        this.context = context;
        this.eNameIpList = eNameIpList;
        // The initial selection is recorded before any view is built; for example, index 2 stores
        // "2" -> true.
        states.put(String.valueOf(index), true);
    }

    public void seteNameIpList(List<String> eNameIpList) {
        this.eNameIpList = eNameIpList;
    }

    /**
     * Unlike setItemChecked, this does not call notifyDataSetChanged, so the list shows the change
     * only after the next refresh.
     */
    public void setStates(int position){
        // Overwriting existing keys while iterating keySet is not a structural change to the
        // HashMap, so it cannot throw ConcurrentModificationException; a new key is only added
        // after the loop.
        for (String key : states.keySet()) {
            states.put(key, false);
        }
        this.states.put(String.valueOf(position), true);
    }

    public void setIpChangedListener(IpChangeListener listener){
        mIpChangedLis=listener;
    }
    public interface  IpChangeListener{
        public void onDelete(int position);
        public void OnIpChanged(int position);
    }


    @Override
    public int getCount() {
        return eNameIpList.size();
    }

    @Override
    public Object getItem(int position) {
        return eNameIpList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.change_ip_list_item, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RadioButton radio = (RadioButton) convertView.findViewById(R.id.radio_btn);
        holder.deleteBtn= (TextView) convertView.findViewById(R.id.delete_proxy);
        // A new listener is attached on every bind so that it captures this call's position,
        // because a recycled row may have shown a different position before.
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mIpChangedLis is dereferenced without a check, so setIpChangedListener must have
                // been called first.
                mIpChangedLis.onDelete(position);
            }
        });



        holder.rdBtn = radio;
        holder.rdBtn.setText(eNameIpList.get(position));
        holder.rdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(String key:states.keySet()){
                    states.put(key,false);
                }
                // Stores the button's state as it is after the click, so the clicked row becomes
                // the only true entry.
                states.put(String.valueOf(position), radio.isChecked());
                mIpChangedLis.OnIpChanged(position);
                // Redraws all rows so that the row that was checked before is now drawn unchecked
                // from the cleared map.
                notifyDataSetChanged();
            }
        });
        boolean res=false;
        // An absent key and false are treated alike; the explicit false that is written here adds
        // the key, so later clear-all loops include this row. For example, the first bind of
        // position 3 adds "3" -> false.
        if(states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false){
            res=false;
            states.put(String.valueOf(position), false);
        }
        else{
            res=true;
        }
        holder.rdBtn.setChecked(res);
        return convertView;
    }
    /**
     * Same clear-then-set as setStates, followed by a refresh so the new selection is drawn
     * immediately.
     */
    public void setItemChecked(int index){
        for(String key:states.keySet()){
            states.put(key,false);
        }
        states.put(String.valueOf(index), true);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        RadioButton rdBtn;
        TextView deleteBtn;
    }
}
