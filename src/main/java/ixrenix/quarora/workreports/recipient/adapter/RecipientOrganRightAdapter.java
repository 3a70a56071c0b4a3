/*
 * Backs the right-hand list of recipient tree nodes with the same row layout as the left list. A
 * node is drawn as a person only when it has no children and is type "1"; any other node shows its
 * organisation name and a count of the people below it. Checkbox clicks update the caller's
 * selected list and the selection status of the node's descendants and ancestors, then call
 * multiSelectEventRight. Row taps call RightItemClick. Unlike the left list, no row is highlighted
 * and no position is tracked.
 */
package ixrenix.quarora.workreports.recipient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.photolib.QuaroraPhotoModuleManager;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;
import com.ixrenix.apaas.widget.OnSafeClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.interfaces.RecipientCheckBoxSelectListener;
import ixrenix.quarora.workreports.recipient.interfaces.RecipientOrganItemClickListener;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

public class RecipientOrganRightAdapter extends BaseAdapter {
    /**
     * Caller's row list, kept by reference.
     */
    private List<Node<RecipientBean>> m_datalist;
    /**
     * Assigned only by the three-argument constructor. Checkbox clicks write into it directly, so
     * they need that constructor.
     */
    private List<Node<RecipientBean>> mSelectedLists;
    private Context mContext;
    /**
     * Kept as the row view's tag so recycled rows skip the view lookups.
     */
    private class ViewHolder{
        LinearLayout itemlayout;
        CheckBox checkBox;
        TextView content;
        TextView number;
        ImageView contactAvator;
    }
    /**
     * Static counter shared by every instance of this class. getView reads it after getLeafNum and
     * then zeroes it.
     */
    private static int leafnum;
    private String multiselectable;
    private RecipientCheckBoxSelectListener checkBoxSelectListener;
    private RecipientOrganItemClickListener itemClickListener;

    /**
     * Leaves mSelectedLists null; rows then always show unchecked.
     */
    public RecipientOrganRightAdapter(Context context, List<Node<RecipientBean>> list) {
        this.mContext = context;
        this.m_datalist = list;
    }

    public RecipientOrganRightAdapter(Context context, List<Node<RecipientBean>> list, List<Node<RecipientBean>> selectedList) {
        this.mContext = context;
        this.m_datalist = list;
        this.mSelectedLists = selectedList;
    }

    public void setItemClickListener(RecipientOrganItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setCheckBoxSelectListener(RecipientCheckBoxSelectListener checkBoxSelectListener) {
        this.checkBoxSelectListener = checkBoxSelectListener;
    }

    public List<Node<RecipientBean>> getList() {
        return m_datalist;
    }

    public void setMultiselectable(String multiselectable) {
        this.multiselectable = multiselectable;
    }

    @Override
    public int getCount() {
        return m_datalist.size();
    }

    @Override
    public Object getItem(int arg0) {
        return m_datalist.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final Node<RecipientBean> treeNode = m_datalist.get(position);
        ViewHolder holder = null;
        if (view == null) {
            // The row is inflated against parent for its layout params but left unattached, since
            // the list view adds it.
            view = LayoutInflater.from(mContext).inflate(R.layout.recipient_organ_item, parent, false);
            holder = new ViewHolder();
            holder.itemlayout = view.findViewById(R.id.contact_item);
            holder.checkBox = view.findViewById(R.id.item_selct);
            holder.content = view.findViewById(R.id.item_content);
            holder.number = view.findViewById(R.id.item_number);
            holder.contactAvator = view.findViewById(R.id.contacts_avator);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        // Needs both conditions. A type "1" node that has children is drawn as an organisation row
        // with a count.
        if(treeNode.getChildren().size()==0&&treeNode.getData().getType().equals("1")){
            String text = treeNode.getData().getName() + " - " + treeNode.getData().getStation();
            holder.contactAvator.setVisibility(View.VISIBLE);
            holder.content.setText(text);
            holder.number.setVisibility(View.GONE);
        }else {
            String name = treeNode.getData().getOrganName();
            holder.contactAvator.setVisibility(View.GONE);
            holder.content.setText(name);
            holder.number.setVisibility(View.VISIBLE);
            // Counts person descendants into leafnum. For example, 4 direct people plus a
            // sub-organisation of 6 people shows 10. A total above 10000 is shown as "1w+".
            getLeafNum(treeNode);
            if(leafnum>10000){
                holder.number.setText("1w+");
            }else {
                holder.number.setText(String.valueOf(leafnum));
            }
            // Zeroing here keeps the next organisation row's count from starting at this row's
            // total.
            leafnum=0;
        }
        // Avatars load only when the module manager supplied a photoDownloader; otherwise the
        // placeholder is shown.
        if(photoDownloader != null){
            if(!TextUtils.isEmpty(treeNode.getData().getAvator())){
                try {
                    // Only the first object of the avatar JSON array is read. Malformed text or an
                    // empty array throws JSONException, which falls back to the placeholder.
                    JSONArray photoObject = new JSONArray(treeNode.getData().getAvator());
                    JSONObject photo = photoObject.getJSONObject(0);
                    // optString gives an empty string for a missing key. The shared imageUri is
                    // reassigned for each row before loading.
                    imageUri.fileName = photo.optString("source");
                    imageUri.createtime = photo.optString("datetime");
                    downloadAvatar(mContext,imageUri,holder.contactAvator);
                } catch (JSONException e) {
                    e.printStackTrace();
                    holder.contactAvator.setImageResource(R.drawable.bar_avatar_w);
                }
            }else {
                holder.contactAvator.setImageResource(R.drawable.bar_avatar_w);
            }
        }else {
            holder.contactAvator.setImageResource(R.drawable.bar_avatar_w);
        }
        ViewHolder finalHolder = holder;
        // Recomputed on every bind, because a reused view keeps the checked state of the row it
        // showed before.
        holder.checkBox.setChecked(isContains(treeNode));
        // Rebound on every getView so the handler refers to this row's node and position.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isContains(treeNode)) {
                    finalHolder.checkBox.setChecked(false);
                    mSelectedLists.remove(treeNode);
                    treeNode.getData().setSelectStatus(false);
                } else {
                    finalHolder.checkBox.setChecked(true);
                    mSelectedLists.add(treeNode);
                    treeNode.getData().setSelectStatus(true);
                }
                // Descendants take the node's new status before the ancestor check, which reads
                // the children's statuses. The listener runs after both steps.
                updateChildNodeSelectStatus(treeNode, treeNode.getData().isSelectStatus());
                updateParentSelectStatus(treeNode, treeNode.getData().isSelectStatus());
                // checkBoxSelectListener has to be set before the first checkbox click.
                checkBoxSelectListener.multiSelectEventRight(treeNode,position);
            }
        });
        holder.itemlayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // itemClickListener has to be set before the first row tap.
                itemClickListener.RightItemClick(treeNode,position);
            }
        });
        return view;
    }

    private PhotoDownloader photoDownloader = QuaroraPhotoModuleManager.photoDownloader;
    private ImageUri imageUri = new ImageUri();
    private volatile Map<String,Boolean> aliyunQueue = new HashMap<>();
    private String token;
    private String tenantCode;

    /**
     * Unlike the left list, this leaves the view's scale type unchanged.
     */
    private void downloadAvatar(Context context, ImageUri imageUri, ImageView imageView){
        ImageLoader.INSTANCE.setImageIntoView(imageUri,imageView,null,context.getDrawable(R.drawable.bar_avatar_w));
    }

    public void setUserInfo(String token, String tenantCode){
        this.token = token;
        this.tenantCode = tenantCode;
    }

    /**
     * Identity is decided by ids. A node with a userid is compared on userid. A node without one
     * is compared on organId, and an empty organId never matches. Selected entries with null data
     * or a null id are passed over.
     */
    boolean isContains(Node<RecipientBean> treeNode) {
        if (mSelectedLists!=null&&mSelectedLists.size() > 0) {
            for (Node<RecipientBean> node : mSelectedLists) {
                if (TextUtils.isEmpty(treeNode.getData().getUserid())) {
                    if (TextUtils.isEmpty(treeNode.getData().getOrganId()) ||
                    node.getData() == null||
                    node.getData().getOrganId()==null) {
                        continue;
                    }
                    if (node.getData().getOrganId().equals(treeNode.getData().getOrganId())) {
                        return true;
                    }
                } else {
                    if (node.getData() == null||
                            node.getData().getUserid()==null) {
                        continue;
                    }
                    if (node.getData().getUserid().equals(treeNode.getData().getUserid())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A stack-based walk, drained once per direct child, gives every descendant's data the same
     * selectStatus. A node with no children is left as is.
     */
    private void updateChildNodeSelectStatus(Node<RecipientBean> node, boolean selectStatus) {
        if (node.getChildren().size() > 0) {
            Stack<Node<RecipientBean>> stack = new Stack<>();
            for (Node<RecipientBean> n : node.getChildren()) {
                stack.push(n);
                while (!stack.isEmpty()) {
                    Node<RecipientBean> treeNode = stack.pop();
                    treeNode.getData().setSelectStatus(selectStatus);
                    List<Node<RecipientBean>> list = treeNode.getChildren();
                    if (list.size() > 0) {
                        for (Node<RecipientBean> node1 : list) {
                            stack.push(node1);
                        }
                    }
                }
                stack.clear();
            }
        }
    }

    /**
     * Only nodes with a parent, and only when the parent's child count minus the size of
     * mSelectedLists is 0 or 1. For example, 5 children and 5 selected entries gives 0. Selecting
     * marks ancestors true for as long as all of their children are selected. Deselecting marks
     * every ancestor up to the root false.
     */
    private void updateParentSelectStatus(Node<RecipientBean> node, boolean selectStatus) {
        if (node.getParent() != null) {
            int thisNode = node.getParent().getChildren().size();
            int selectedNode = mSelectedLists.size();
            int different = thisNode - selectedNode;
            if ((different == 1) || (different == 0)) {
                if (selectStatus) {
                    Node<RecipientBean> parentNode = node.getParent();
                    if (parentNode != null) {
                        boolean continueUpdateParent;
                        do {
                            continueUpdateParent = isContinueUpdateParentNode(parentNode.getChildren());
                            if (continueUpdateParent) {
                                parentNode.setSelectStatus(true);
                                parentNode = parentNode.getParent();
                            }
                        } while ((continueUpdateParent) && (parentNode != null));
                    }
                } else {
                    Node<RecipientBean> parentNode = node.getParent();
                    if (parentNode != null) {
                        do {
                            parentNode.setSelectStatus(false);
                            parentNode = parentNode.getParent();
                        } while (parentNode != null);
                    }
                }
            }
        }
    }

    /**
     * Reports whether the selected children number the same as all children. No children counts as
     * all selected.
     */
    private boolean isContinueUpdateParentNode(List<Node<RecipientBean>> children) {
        int length = children.size();
        int count = 0;
        for (Node<RecipientBean> child : children) {
            if (child.isSelectStatus()) {
                count++;
            }
        }
        return length == count;
    }

    /**
     * Adds one for each type "1" child and recurses into children of any other type. It never
     * descends below a type "1" child. The return at the last index ends the loop exactly where
     * its condition would.
     */
    public void getLeafNum(Node<RecipientBean> node){
        if(node.getChildren()!=null&&node.getChildren().size()>0){
            for(int i=0;i<node.getChildren().size();i++){
                Node childNode = (Node)node.getChildren().get(i);
                if("1".equals(((RecipientBean)childNode.getData()).getType())){
                    leafnum+=1;
                }else {
                    getLeafNum(childNode);
                }
                if(i==node.getChildren().size()-1){
                    return;
                }
            }
        }
    }
}
