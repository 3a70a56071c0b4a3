/*
 * Backs the left-hand list of recipient tree nodes. It draws a person as "name - station" with an
 * avatar, and an organisation as its name plus a count of the people below it. Checkbox clicks add
 * the row's node to the caller's selected list or remove it. Each such change is then pushed down
 * to every descendant and, in some cases, up through the ancestors before the checkbox listener is
 * told. Row taps go to the item-click listener. A caller-set selectedPosition highlights one row
 * that has children, and drawing that row records its node for getSelectedItem.
 */
package ixrenix.quarora.workreports.recipient.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class RecipientOrganLeftAdapter extends BaseAdapter {
    /**
     * Rows in display order. The adapter keeps the caller's list object rather than a copy of it.
     */
    private List<Node<RecipientBean>> m_datalist;
    /**
     * Selection shared with the caller and assigned only by the three-argument constructor.
     * isContains treats null as nothing selected, but the checkbox handler adds to and removes
     * from it directly, so checkbox clicks need it non-null.
     */
    private List<Node<RecipientBean>> mSelectedLists;
    private Context mContext;
    /**
     * Assigned only inside getView, when the highlighted row with children is drawn. Until then it
     * is null, and afterwards it keeps its last value.
     */
    private Node mSelectedItem;
    /**
     * Stored as the row view's tag, so a recycled row reuses these lookups instead of calling
     * findViewById again.
     */
    private class ViewHolder{
        LinearLayout itemlayout;
        CheckBox checkBox;
        TextView content;
        TextView number;
        ImageView contactAvator;
    }
    /**
     * -1 matches no row, because list positions start at 0.
     */
    private int selectedPosition = -1;
    /**
     * Static, so every instance of this class shares one counter. getLeafNum adds to it, and
     * getView reads it and then sets it back to 0. Each count therefore depends on the counter
     * being 0 when it starts.
     */
    private static int leafnum;
    private String multiselectable;
    private RecipientCheckBoxSelectListener checkBoxSelectListener;
    private RecipientOrganItemClickListener itemClickListener;

    /**
     * Leaves mSelectedLists null, so rows show unchecked and a checkbox click cannot record a
     * selection.
     */
    public RecipientOrganLeftAdapter(Context context, List<Node<RecipientBean>> list) {
        this.mContext = context;
        this.m_datalist = list;
    }

    public RecipientOrganLeftAdapter(Context context, List<Node<RecipientBean>> list, List<Node<RecipientBean>> selectedList) {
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

    /**
     * Only stores the value. The highlight appears the next time getView draws the rows.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns whatever node getView last recorded for the highlighted position.
     */
    public Node getSelectedItem() {
        return mSelectedItem;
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
        if(view == null){
            // Passing parent with false gives the row the parent's layout params without attaching
            // it; the list view attaches the row itself.
            view = LayoutInflater.from(mContext).inflate(R.layout.recipient_organ_item,parent,false);
            holder = new ViewHolder();
            holder.itemlayout = view.findViewById(R.id.contact_item);
            holder.checkBox = view.findViewById(R.id.item_selct);
            holder.content = view.findViewById(R.id.item_content);
            holder.number = view.findViewById(R.id.item_number);
            holder.contactAvator = view.findViewById(R.id.contacts_avator);
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }
        // Type "1" marks a person row. getType must not be null here, because equals is called on
        // it.
        if (treeNode.getData().getType().equals("1")) {
            String text = treeNode.getData().getName() + " - " + treeNode.getData().getStation();
            holder.contactAvator.setVisibility(View.VISIBLE);
            holder.content.setText(text);
            holder.number.setVisibility(View.GONE);
        } else {
            String name = treeNode.getData().getOrganName();
            holder.contactAvator.setVisibility(View.GONE);
            holder.content.setText(name);
            holder.number.setVisibility(View.VISIBLE);
            // Fills leafnum with the number of person descendants. For example, an organisation
            // holding 2 people and a sub-organisation of 3 people shows 5. Anything above 10000 is
            // shown as "1W+" instead.
            getLeafNum(treeNode);
            if(leafnum>10000){
                holder.number.setText("1W+");
            }else {
                holder.number.setText(String.valueOf(leafnum));
            }
            // Resets the shared counter so the next organisation row starts from 0.
            leafnum=0;
        }

        // Only nodes with children can be highlighted. A leaf row at selectedPosition still gets
        // the plain background.
        if (treeNode.getChildren().size() > 0) {
            if (selectedPosition == position) {
                // This is the only point where mSelectedItem is set, so it reflects the last time
                // the highlighted row was drawn.
                mSelectedItem = treeNode;
                holder.itemlayout.setBackgroundResource(R.drawable.bg_blue_select);
                holder.content.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                holder.itemlayout.setBackgroundColor(Color.parseColor("#F5F6FA"));
                holder.content.setTextColor(mContext.getResources().getColor(R.color.black));
            }
        } else {
            holder.itemlayout.setBackgroundColor(Color.parseColor("#F5F6FA"));
            holder.content.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        // With no photoDownloader, every row gets the placeholder avatar whatever its avatar data
        // holds.
        if(photoDownloader != null){
            if(!TextUtils.isEmpty(treeNode.getData().getAvator())){
                try {
                    // The avatar value is JSON array text, and only its first object is used. An
                    // empty array makes getJSONObject(0) throw, and the catch then shows the
                    // placeholder.
                    JSONArray photoObject = new JSONArray(treeNode.getData().getAvator());
                    JSONObject photo = photoObject.getJSONObject(0);
                    // The single shared imageUri field is overwritten for each row right before
                    // its load call.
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
        // The checked state is recomputed on every bind because a recycled view still carries the
        // previous row's state.
        holder.checkBox.setChecked(isContains(treeNode));
        // A new listener is attached on every bind so it captures this row's node and position
        // rather than those of the row the view last showed.
        holder.checkBox.setOnClickListener(new View.OnClickListener(){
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
                // The order matters. The node's own status is set first and copied down to all
                // descendants, and only then do the ancestors inspect their children. The listener
                // is called last and sees the settled tree.
                updateChildNodeSelectStatus(treeNode, treeNode.getData().isSelectStatus());
                updateParentSelectStatus(treeNode, treeNode.getData().isSelectStatus());
                // checkBoxSelectListener must be set before any checkbox is clicked.
                checkBoxSelectListener.multiSelectEventLeft(treeNode,position);
            }
        });
        holder.itemlayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // itemClickListener must be set before a row is tapped.
                itemClickListener.leftItemClick(treeNode,position);
            }
        });
        return view;
    }

    private void downloadAvatar(Context context, ImageUri imageUri, ImageView imageView){
        // Crops to fill the avatar view. The placeholder drawable is handed to the loader along
        // with the target view.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.INSTANCE.setImageIntoView(imageUri,imageView,null,context.getDrawable(R.drawable.bar_avatar_w));
    }

    /**
     * Read once from the module manager when the adapter is built. Here only its null check gates
     * whether avatars are loaded.
     */
    private PhotoDownloader photoDownloader = QuaroraPhotoModuleManager.photoDownloader;
    private ImageUri imageUri = new ImageUri();
    private volatile Map<String,Boolean> aliyunQueue = new HashMap<>();
    private String token;
    private String tenantCode;

    public void setUserInfo(String token, String tenantCode){
        this.token = token;
        this.tenantCode = tenantCode;
    }

    /**
     * Matches by id rather than by object. A node with a userid matches any selected node with the
     * same userid. A node without one is an organisation and matches by organId. Selected entries
     * with null data or a null id are skipped.
     */
    boolean isContains(Node<RecipientBean> treeNode) {
        if (mSelectedLists!=null&&mSelectedLists.size() > 0) {
            for (Node<RecipientBean> node : mSelectedLists) {
                if (TextUtils.isEmpty(treeNode.getData().getUserid())) {
                    // An organisation with an empty organId never matches, so it always shows as
                    // unchecked.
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
     * Iterative depth-first walk. Each direct child is pushed and the stack is drained before the
     * next child, so every descendant's data gets selectStatus. A node without children changes
     * nothing.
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
     * Does nothing for a root node. It also does nothing unless the parent's child count minus the
     * size of mSelectedLists is 0 or 1; for example, 3 children and 2 selected entries gives 1, so
     * it proceeds. When selecting, it climbs while every child of the current ancestor is
     * selected, marking that ancestor true, and stops at the first ancestor with an unselected
     * child or at the root. When deselecting, it marks every ancestor up to the root false.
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
     * True when every child's status is selected. An empty list gives 0 == 0 and so returns true.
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
     * Recursion depth follows the tree depth. A type "1" child is counted without looking at its
     * own children. A child of any other type is searched recursively, and the early return after
     * the last index stops the loop at the same point its condition would.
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
