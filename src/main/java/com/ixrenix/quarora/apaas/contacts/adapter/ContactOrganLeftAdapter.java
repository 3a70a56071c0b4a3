/*
 * Renders the left-hand column of an organization-tree browser as a RecyclerView list of
 * Node<ContactBean> rows, where type "1" rows are people and other rows are organizations.
 * onBindViewHolder shows a person with a shortened name and an avatar loaded from a JSON
 * descriptor, or an organization with a shortened name and a count of all people beneath it. That
 * count is built by getLeafNum in a static counter, which the bind step reads and then resets. The
 * row at selectedPosition is highlighted when it has children. Clicks go through
 * ContactLeftAdapterListener: a childless person opens ContactsDetailActivity, and an organization
 * with children is reported to the listener given to setItemClickListener.
 */
package com.ixrenix.quarora.apaas.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.photolib.QuaroraPhotoModuleManager;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.apaas.contacts.ContactOrganItemClickListener;
import com.ixrenix.quarora.apaas.contacts.Node;
import com.ixrenix.quarora.apaas.contacts.activity.ContactsDetailActivity;
import com.ixrenix.quarora.apaas.contacts.model.ContactBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactOrganLeftAdapter extends RecyclerView.Adapter<ContactOrganLeftAdapter.OrgLeftViewHolder> {

    private List<Node<ContactBean>> m_datalist;
    private Context mContext;
    /**
     * Index of the highlighted row. -1 matches no adapter position, so nothing is highlighted
     * until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    private  ContactOrganItemClickListener itemClickListener;
    private  List<Node<ContactBean>> mSelectedLists;
    private Node mSelectedItem;
    /**
     * Static, so one counter is shared by every instance of this adapter. getLeafNum only adds to
     * it, and onBindViewHolder sets it back to 0 after reading each count.
     */
    private static int leafnum = 0;
    private PhotoDownloader photoDownloader = null;
    private  volatile Map<String , Boolean> aliyunQueue = new HashMap<>();
    private String multiselectable;
    private String token;
    private String tenantCode;
    public ContactOrganLeftAdapter(Context context, List<Node<ContactBean>> datalist){
        mContext = context;
        m_datalist = datalist;
        // Read from the module manager once, at construction. When it is null, avatars are never
        // requested and person rows keep the default image.
        photoDownloader = QuaroraPhotoModuleManager.photoDownloader;
    }

    public ContactOrganLeftAdapter(Context context, List<Node<ContactBean>> datalist, List<Node<ContactBean>> mSelectedLists){
        mContext = context;
        m_datalist = datalist;
        this.mSelectedLists = mSelectedLists;
        photoDownloader = QuaroraPhotoModuleManager.photoDownloader;
    }

    public void setItemClickListener(ContactOrganItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }


    @NonNull
    @Override
    public ContactOrganLeftAdapter.OrgLeftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_contact_organstruct, parent,false);
        OrgLeftViewHolder mOrgViewHolder = new OrgLeftViewHolder(view);
        return mOrgViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull OrgLeftViewHolder holder, int position) {
        final Node<ContactBean> data = m_datalist.get(position);
        holder.avatarLayout.setVisibility(View.VISIBLE);
        // Rows are recycled, so the avatar container and default image are restored on every bind
        // before the row type decides what to show.
        holder.avator.setImageResource(R.drawable.bar_avatar_w);
        if(data.getData().getType().equals("1")){
            String name = data.getData().getBeanName();
            // Names over 12 characters keep their first and last 6 around "...". For example, a
            // 15-character name becomes 6 + 3 + 6 = 15 characters. Names of 12 or fewer are shown
            // whole.
            if(name.length()>12) {
                String str1 = name.substring(0,6);
                String str2 = name.substring(name.length()-6);
                str1 += "..." + str2;
                name = str1;
            }
            holder.name.setText(name);
            holder.number.setVisibility(View.GONE);
            if(photoDownloader != null && data.getData().getAvator()!=null){
                try {
                    // The avatar string is a JSON array whose first object supplies the "source"
                    // file name and the "datetime". An empty array or malformed text throws
                    // JSONException, which is only printed, so the default image stays in place.
                    JSONArray jsonArr = new JSONArray(data.getData().getAvator());
                    JSONObject jsonObject = jsonArr.getJSONObject(0);
                    ImageUri imageUri = new ImageUri();
                    imageUri.fileName = jsonObject.optString("source");
                    imageUri.createtime = jsonObject.optString("datetime");
                    // The ImageUri is stored as the view's tag before loading starts. Rows without
                    // avatar data get their position as the tag instead.
                    holder.avator.setTag(imageUri);
                    downloadAvatar(mContext,imageUri,holder.avator);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else{
                holder.avator.setTag(position);
            }
        }else{
            holder.number.setVisibility(View.VISIBLE);
            String orgname = data.getData().getOrgname();
            int orgLength = orgname.length();
            // Organization names over 14 characters keep 7 characters at each end. For example, a
            // 20-character name becomes 7 + 3 + 7 = 17 characters.
            if(orgLength>14) {
                String str1 = orgname.substring(0,7);
                String str2 = orgname.substring(orgname.length()-7);
                orgname = str1+"..."+str2;
            }
            holder.name.setText(orgname);
            getLeafNum(data);
            // Counts above ten thousand collapse to "1W+" and exactly 10000 shows "1W". For
            // example, 10001 gives "1W+" and 9999 gives "9999".
            if(leafnum > 10000)
                holder.number.setText("1W+");
            else if(leafnum == 10000)
                holder.number.setText("1W");
            else
                holder.number.setText(String.valueOf(leafnum));
            // Reset so the next bind, and any other instance sharing the static counter, starts
            // from zero.
            leafnum = 0;
            holder.avatarLayout.setVisibility(View.GONE);
        }
        // Background and text colors are reset on every bind so that a recycled view that was
        // highlighted does not keep the highlight.
        holder.itemlayout.setBackgroundColor(Color.parseColor("#F5F6FA"));
        holder.name.setTextColor(mContext.getResources().getColor(R.color.black));
        holder.number.setTextColor(mContext.getResources().getColor(R.color.number_black));
        // Only rows with children can be highlighted. A matching row is also recorded as
        // mSelectedItem.
        if(data.getChildren().size()>0){
            if(selectedPosition == position){
                mSelectedItem = data;
                holder.itemlayout.setBackgroundResource(R.drawable.bg_blue_select);
                holder.name.setTextColor(mContext.getResources().getColor(com.ixrenix.apaas.vm.R.color.white));
                holder.number.setTextColor(mContext.getResources().getColor(com.ixrenix.apaas.vm.R.color.white));
            }
        }
        // A new listener is created on each bind and captures this row's position and node.
        holder.itemlayout.setOnClickListener(new ContactLeftAdapterListener(position,data));
    }

    @Override
    public int getItemCount() {
        return m_datalist.size();
    }

    public List<Node<ContactBean>> getList() {
        return m_datalist;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    class ContactLeftAdapterListener implements View.OnClickListener{
        private int position;
        // 获取每一项的 名称，id
        private Node<ContactBean> treeNode;
        public ContactLeftAdapterListener(int position,Node<ContactBean> data){
            this.position = position;
            this.treeNode = data;
        }
        @Override
        public void onClick(View v) {
            // A person with no children opens the detail screen, with the bean serialized under
            // "contactdetail". An organization with children goes to leftItemClick, so
            // setItemClickListener must have been called first. Any other row, such as an empty
            // organization, ignores the click.
            if(treeNode.getChildren().size() == 0 && treeNode.getData().getType().equals("1")){
                Intent intent = new Intent(mContext, ContactsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("contactdetail", treeNode.getData());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }else if(treeNode.getData().getType().equals("2") && treeNode.getChildren().size()>0){
                itemClickListener.leftItemClick(treeNode,position);
            }
        }
    }
    static class OrgLeftViewHolder extends RecyclerView.ViewHolder{
        LinearLayout itemlayout;
        CardView avatarLayout;
        ImageView avator;
        TextView name;
        TextView number;
        public OrgLeftViewHolder(@NonNull View itemView) {
            super(itemView);
            itemlayout = (LinearLayout)itemView.findViewById(R.id.contact_item);
            avator = itemView.findViewById(R.id.item_avator);
            avatarLayout = itemView.findViewById(R.id.avatar_layout);
            name = itemView.findViewById(R.id.item_name);
            number = itemView.findViewById(R.id.item_number);
        }
    }
    /**
     * Center-crops the view and hands the URI to ImageLoader, passing the default avatar drawable
     * as the last argument.
     */
    private void downloadAvatar(Context context, ImageUri imageUrl, ImageView photoView) {
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.INSTANCE.setImageIntoView(imageUrl, photoView, null, context.getDrawable(R.drawable.bar_avatar_w));
    }

    public void setUserInfo(String token,String tenantCode){
        this.token = token;
        this.tenantCode = tenantCode;
    }

    /**
     * Walks the subtree depth-first: it recurses into every child that is not type "1" and adds
     * one to leafnum for each type "1" child. People nested at any depth are counted, while
     * organizations themselves are not. For example, children [person, org with two people] add 3.
     * A node with null or empty children adds nothing.
     */
    public void getLeafNum(Node<ContactBean> node){

        if (node.getChildren() == null || node.getChildren().size()<=0) {
            return;
        }

        for (int i = 0 ;i<node.getChildren().size();i++) {
            Node<ContactBean> node1 = node.getChildren().get(i);

            if(!"1".equals(node1.getData().getType()))
                getLeafNum(node1);
            else
                leafnum++;

            if(i == node.getChildren().size() - 1)
                return;
        }
    }

    public void setMultiselectable(String multiselectable) {
        this.multiselectable = multiselectable;
    }
}
