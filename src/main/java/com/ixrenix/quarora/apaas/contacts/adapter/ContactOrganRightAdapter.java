/*
 * Renders the right-hand column of the same organization-tree browser, listing the children of the
 * node chosen on the left with the same row layout. Binding mirrors the left list: people show a
 * name shortened to 6 characters at each end and an avatar parsed from a JSON descriptor.
 * Organizations show a name shortened to 7 characters at each end and a count of all people
 * beneath them. getLeafNum accumulates that count in a per-instance field, which is reset after
 * each bind. There is no selection highlight here. Clicking an organization with children calls
 * RightItemClick on the listener, and clicking a childless person opens the detail screen.
 */
package com.ixrenix.quarora.apaas.contacts.adapter;

import android.content.Context;
import android.content.Intent;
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

public class ContactOrganRightAdapter extends RecyclerView.Adapter<ContactOrganRightAdapter.OrgRightViewHolder> {

    private List<Node<ContactBean>> m_datalist;
    private Context mContext;
    private  ContactOrganItemClickListener itemClickListener;
    private PhotoDownloader photoDownloader = null;
    private  volatile Map<String , Boolean> aliyunQueue = new HashMap<>();
    private String multiselectable;
    /**
     * Per-instance running total filled by getLeafNum. It holds a valid count only between the
     * call in onBindViewHolder and the reset that follows.
     */
    private int leafnum = 0;
    public ContactOrganRightAdapter(Context context, List<Node<ContactBean>> datalist){
        mContext = context;
        m_datalist = datalist;
        // When the module manager has no downloader, avatars are never requested.
        photoDownloader = QuaroraPhotoModuleManager.photoDownloader;
    }

    public ContactOrganRightAdapter(Context context, List<Node<ContactBean>> datalist, List<Node<ContactBean>> mSelectedLists){
        mContext = context;
        m_datalist = datalist;
        photoDownloader = QuaroraPhotoModuleManager.photoDownloader;
    }

    public void setItemClickListener(ContactOrganItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }


    @NonNull
    @Override
    public ContactOrganRightAdapter.OrgRightViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_contact_organstruct, parent,false);
        OrgRightViewHolder mOrgViewHolder = new OrgRightViewHolder(view);
        return mOrgViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull OrgRightViewHolder holder, int position) {
        final Node<ContactBean> data = m_datalist.get(position);
        holder.avatar_layout.setVisibility(View.VISIBLE);
        // The visible container and default avatar are restored first, because a recycled view may
        // carry a previous row's image or hidden container.
        holder.avator.setImageResource(R.drawable.bar_avatar_w);
        if(data.getData().getType().equals("1")){
            String name = data.getData().getBeanName();
            // For example, a 20-character name keeps characters 0 to 5 and the last 6, giving 15
            // characters with "..." in the middle.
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
                    // Only the first element of the JSON array is used. Parse failures and an
                    // empty array are printed, and the default avatar stays.
                    JSONArray jsonArr = new JSONArray(data.getData().getAvator());
                    JSONObject jsonObject = jsonArr.getJSONObject(0);
                    ImageUri imageUri = new ImageUri();
                    imageUri.fileName = jsonObject.optString("source");
                    imageUri.createtime = jsonObject.optString("datetime");
                    holder.avator.setTag(imageUri);
                    downloadAvatar(mContext,imageUri,holder.avator);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else{
                // Without a downloader or avatar data, the view's tag holds the row position
                // rather than an ImageUri.
                holder.avator.setTag(position);
            }
        }else{
            holder.number.setVisibility(View.VISIBLE);
            getLeafNum(data);
            // Counts use a lowercase "w": 10001 people give "1w+", exactly 10000 gives "1w", and
            // 42 gives "42".
            if(leafnum > 10000)
                holder.number.setText("1w+");
            else if(leafnum == 10000)
                holder.number.setText("1w");
            else
                holder.number.setText(String.valueOf(leafnum));
            // Reset so the next organization row counts from zero.
            leafnum = 0;
            String orgname = data.getData().getOrgname();
            int orgLength = orgname.length();
            // Names longer than 14 characters keep 7 at each end. For example, 18 characters
            // become 7 + 3 + 7 = 17.
            if(orgLength>14) {
                String str1 = orgname.substring(0,7);
                String str2 = orgname.substring(orgname.length()-7);
                orgname = str1+"..."+str2;
            }
            holder.name.setText(orgname);
            holder.avatar_layout.setVisibility(View.GONE);
        }

        // Unlike the left column, no background or text color is set here, so rows keep the
        // layout's own appearance.
        holder.itemlayout.setOnClickListener(new ContactRightAdapterListener(position,data));
    }

    @Override
    public int getItemCount() {
        return m_datalist.size();
    }

    class ContactRightAdapterListener implements View.OnClickListener{
        private int position;
        // 获取每一项的 名称，id
        private Node<ContactBean> treeNode;
        public ContactRightAdapterListener(int position,Node<ContactBean> data){
            this.position = position;
            this.treeNode = data;
        }
        @Override
        public void onClick(View v) {
            // 1 人名项； 2 组织项
            if(treeNode.getChildren().size() == 0 && treeNode.getData().getType().equals("1")){
                Intent intent = new Intent(mContext, ContactsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("contactdetail", treeNode.getData());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }else if(treeNode.getChildren().size() > 0 && treeNode.getData().getType().equals("2")){
                // Requires setItemClickListener to have been called. An organization with no
                // children, or any other type, is ignored.
                itemClickListener.RightItemClick(treeNode,position);
            }
        }
    }

    public List<Node<ContactBean>> getList() {
        return m_datalist;
    }

    static class OrgRightViewHolder extends RecyclerView.ViewHolder{
        LinearLayout itemlayout;
        ImageView avator;
        CardView avatar_layout;
        TextView name;
        TextView number;
        OrgRightViewHolder(@NonNull View itemView) {
            super(itemView);
            itemlayout = itemView.findViewById(R.id.contact_item);
            avator = itemView.findViewById(R.id.item_avator);
            avatar_layout = itemView.findViewById(R.id.avatar_layout);
            name = itemView.findViewById(R.id.item_name);
            number = itemView.findViewById(R.id.item_number);
        }
    }
    /**
     * Applies center-crop and hands the URI to ImageLoader, passing the default avatar drawable as
     * the last argument.
     */
    private void downloadAvatar(Context context, ImageUri imageUrl, ImageView photoView) {
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.INSTANCE.setImageIntoView(imageUrl, photoView, null, context.getDrawable(R.drawable.bar_avatar_w));
    }

    /**
     * Depth-first count of type "1" descendants: each non-"1" child is recursed into and each "1"
     * child adds one. For example, an org holding one person and a sub-org with three people adds
     * 4. Null or empty children add nothing.
     */
    public void getLeafNum(Node<ContactBean> node){

        if (node.getChildren() == null || node.getChildren().size()<=0) {
            return;
        }
        for (int i =0;i<node.getChildren().size();i++) {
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
