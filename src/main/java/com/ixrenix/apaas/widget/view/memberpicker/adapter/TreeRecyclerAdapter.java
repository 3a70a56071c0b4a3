/*
 * Shows an organization tree of departments and members as a flat RecyclerView list, with
 * expand/collapse, single- or multi-select check boxes and configurable member detail lines.
 * mNodes holds the rows now on screen in display order. It starts as the first-level visible nodes
 * of the full list, and expandOrCollapse and addMemberNodes splice descendants or lazily loaded
 * members into it. A row click that no pending load blocks runs expandOrCollapse before the
 * outside click listener. Checked state lives on each Node, and nodeCheckMap records the
 * single-select choice. The selection mode, listeners and preselected node take effect on the next
 * bind or refresh, since none of their setters notifies.
 */
package com.ixrenix.apaas.widget.view.memberpicker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.apaas.widget.manager.SelectionIconHelper;
import com.ixrenix.apaas.widget.view.memberpicker.MemberPickerUtil;
import com.ixrenix.apaas.widget.view.memberpicker.OnTreeNodeClickListener;
import com.ixrenix.apaas.widget.view.memberpicker.TreeHelper;
import com.ixrenix.apaas.widget.view.memberpicker.bean.Node;
import com.ixrenix.apaas.widget.view.memberpicker.listener.NodeCheckListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Rows on screen, in display order; adapter positions index this list, so each insertion or
     * removal here is followed by a notify call.
     */
    protected List<Node> mNodes = new ArrayList<>();
    /**
     * Full node list as handed in; setNodes and getAllNodes touch only this, never the shown rows.
     */
    protected List<Node> mAllNodes = new ArrayList<>();
    protected boolean multiSelectAble;
    /**
     * Org nodes by key, used by addMemberNodes to find the row that loaded members belong under.
     */
    private Map<String, Node> orgNodeMap;
    private OnTreeNodeClickListener onTreeNodeClickListener;
    private NodeCheckListener nodeCheckListener;
    /**
     * Nodes recorded as the single-select choice; setSingleChecked unchecks every entry before
     * recording a new one.
     */
    private Map<Node, Boolean> nodeCheckMap = new HashMap<>();
    private Node singleSelectNode;
    /**
     * JSON text parsed on each bind to decide which member detail lines show.
     */
    private String displaySetting = "";

    public TreeRecyclerAdapter(Context mContext, Map<String, Node> orgNodeMap, List<Node> datas, String displaySetting) {
        this.orgNodeMap = orgNodeMap;
        this.mContext = mContext;
        this.mAllNodes = datas;
        this.displaySetting = displaySetting;
        // Only first-level visible nodes become rows at first; deeper nodes appear as their
        // parents are expanded.
        mNodes = TreeHelper.filterFirstLevelVisibleNode(datas);
        mInflater = LayoutInflater.from(mContext);
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    public void setNodes(List<Node> nodes) {
        mAllNodes = nodes;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = new MyHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_memberpicker, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        final Node node = mNodes.get(position);
        // Indent by depth: a level-2 node gets 60 px of left padding, and the other sides get 3
        // px.
        viewHolder.itemView.setPadding(node.getLevel() * 30, 3, 3, 3);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the node is loading, clicks are ignored, so neither expand/collapse nor
                // the outside listener runs.
                if (node.isRequestIng()) {
                    return;
                }
                // Expand or collapse first so the listener sees the updated row list.
                expandOrCollapse(position);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(viewHolder, mNodes.get(position), position);
                }
            }
        });
        //binding
        boolean orgNode = TreeHelper.isOrgNode(node);
        MyHolder holder = (MyHolder) viewHolder;

        SelectionIconHelper.applyTo(holder.cb, multiSelectAble);
        // organization nodes cannot be selected
        holder.cb.setVisibility(orgNode ? View.INVISIBLE : View.VISIBLE);
        holder.cb.setChecked(node.isChecked());
        holder.cb.setClickable(true);
        // The box's own state after the tap gives the new value, and the listener is told only
        // after the adapter has updated the nodes.
        holder.cb.setOnClickListener(v -> {
            if (multiSelectAble) {
                setMultiChecked(node, holder.cb.isChecked());
            } else {
                setSingleChecked(node, holder.cb.isChecked());
            }
            if (nodeCheckListener != null) {
                nodeCheckListener.check(node, holder.cb.isChecked());
            }
        });
        // Only member rows (non-empty member id) show an avatar; rows without one are handled as
        // organization rows.
        if (!TextUtils.isEmpty(node.getMemberid())) {
            holder.avator.setVisibility(View.VISIBLE);
        } else {
            holder.avator.setVisibility(View.GONE);
        }
        // Member rows hide the chevron but keep its space; org rows show a down chevron when
        // expanded and a right one when collapsed.
        if (!TextUtils.isEmpty(node.getMemberid())) {
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);

            String iconName = node.isExpand() ? "chevron-down" : "chevron-right";
            Bitmap icon = IconDataManager.INSTANCE
                    .getIcon(holder.icon.getContext(), iconName, 0xFF696E7B, 16);
            // If the icon lookup returns null, the recycled view keeps whatever bitmap it had.
            if (icon != null) {
                holder.icon.setImageBitmap(icon);
            }
        }

        // Spinner shows while the node is loading.
        if (node.isRequestIng()) {
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.INVISIBLE);
        }

        setIconAndText(holder, node);
    }

    private void setIconAndText(MyHolder holder, Node node) {
        String sex = node.getSex();
        String userName = node.getName();
        String orgName = node.getOrgStructName();
        String jobNumber = node.getJobNumber();
        String phoneNumber = node.getPhoneNumber();
        String positionName = node.getPositionName();
        // True for rows without a member id; every detail line below is hidden for those rows.
        boolean visible = TextUtils.isEmpty(node.getMemberid());
        JsonObject displaySettingJson = MemberPickerUtil.INSTANCE.convertToJsonObject(displaySetting);
        // Sex and position lines default to shown when convertToJsonObject returns null, while the
        // other three default to hidden. Example: with a null result a member row shows sex and
        // position only; with {"jobnumber":"1"} it shows only the job number.
        boolean isShowSex = (displaySettingJson == null
                || (displaySettingJson.get("sex") != null && "1".equals(displaySettingJson.get("sex").getAsString())))
                && !visible;
        holder.sex.setVisibility(isShowSex ? View.VISIBLE : View.GONE);
        // Sex "1" draws a blue male icon, any other non-null value a red female icon, and null
        // clears the image.
        if (sex == null) {
            holder.sex.setImageBitmap(null);
        } else {
            if ("1".equals(sex)) {
                holder.sex.setImageBitmap(IconDataManager.INSTANCE
                        .getInternalIcon(holder.itemView.getContext(), "male", 0xFF0000FF, 15));
            } else {
                holder.sex.setImageBitmap(IconDataManager.INSTANCE
                        .getInternalIcon(holder.itemView.getContext(), "female", 0xFFFF0000, 15));
            }
        }
        holder.userName.setText(userName == null ? "" : userName);

        boolean isShowOrgName = (displaySettingJson != null
                && (displaySettingJson.get("orgstructname") != null && "1".equals(displaySettingJson.get("orgstructname").getAsString())))
                && !visible;
        holder.orgName.setVisibility(isShowOrgName ? View.VISIBLE : View.GONE);
        if (orgName == null) {
            orgName = "";
        }
        // The label prefix and the value are passed to translate together as one string.
        holder.orgName.setText(MultiLanguageKt.translate("部门：" + orgName));

        boolean isShowJobNumber = (displaySettingJson != null
                && (displaySettingJson.get("jobnumber") != null && "1".equals(displaySettingJson.get("jobnumber").getAsString())))
                && !visible;
        holder.jobNum.setVisibility(isShowJobNumber ? View.VISIBLE : View.GONE);
        if (jobNumber == null) {
            jobNumber = "";
        }
        holder.jobNum.setText(MultiLanguageKt.translate("工号：" + jobNumber));

        boolean isShowPhoneNumber = (displaySettingJson != null
                && (displaySettingJson.get("phonenumber") != null && "1".equals(displaySettingJson.get("phonenumber").getAsString())))
                && !visible;
        holder.phoneNum.setVisibility(isShowPhoneNumber ? View.VISIBLE : View.GONE);
        if (phoneNumber == null) {
            phoneNumber = "";
        }
        holder.phoneNum.setText(MultiLanguageKt.translate("电话：" + phoneNumber));

        boolean isShowPositionName = ((displaySettingJson == null
                || (displaySettingJson.get("positionname") != null && "1".equals(displaySettingJson.get("positionname").getAsString()))) && !visible);
        holder.posName.setVisibility(isShowPositionName ? View.VISIBLE : View.GONE);
        if (positionName == null) {
            positionName = "";
        }
        holder.posName.setText(MultiLanguageKt.translate("职位：" + positionName));
    }

    @Override
    public int getItemCount() {
        // A null or empty row list reports zero items.
        return mNodes != null && !mNodes.isEmpty() ? mNodes.size() : 0;
    }

    /**
     * Never returns null: a null list is replaced by a new empty list, which is kept.
     */
    public List<Node> getAllNodes() {
        if (mAllNodes == null) {
            mAllNodes = new ArrayList<>();
        }
        return mAllNodes;
    }

    /**
     * Toggles an org row and splices its descendants into or out of mNodes; positon must be a
     * valid row index. Non-org rows are only redrawn.
     */
    public void expandOrCollapse(int positon) {
        Node node = this.mNodes.get(positon);
        if (node == null) {
            return;
        }

        if (TreeHelper.isOrgNode(node)) {
            if (node.isExpand()) {//折叠
                node.setExpand(false);
                List<Node> children = node.getChildren();

                if (children == null || children.isEmpty()) {//自己无子级，刷新自己即可.
                    this.notifyItemChanged(positon);
                    return;
                }
                // Collapsing removes every currently shown descendant at any depth but hides only
                // direct children, while expand flags are kept. If nothing is shown only the row is refreshed.
                List<Node> removeChildren = new ArrayList<>();
                TreeHelper.recursionGetShowChildren(children, removeChildren);

                if (removeChildren.isEmpty()) {
                    this.notifyItemChanged(positon);
                    return;
                }
                for (Node child : removeChildren) {
                    if (children.contains(child)) {
                        child.setShow(false);
                    }
                    if (mNodes.contains(child)) {
                        mNodes.remove(child);
                    }
                }
                this.notifyDataSetChanged();
            } else {//展开
                node.setExpand(true);

                List<Node> children = node.getChildren();
                if (children == null || children.isEmpty()) {//自己无子级，刷新自己即可.
                    this.notifyItemChanged(positon);
                    return;
                }
                // Direct children are marked shown first so the collection below picks them up,
                // together with deeper nodes still marked shown. Example: collapsing a row whose
                // child A is expanded (with child A1) and whose other child is B hides A and B but
                // not A1; expanding again brings back A, B and A1.
                setChildrenShow(node, true);

                List<Node> removeChildren = new ArrayList<>();
                TreeHelper.recursionGetShowChildren(children, removeChildren);

                try {
                    // Collected rows go right after the parent row; an exception here is printed
                    // and no refresh follows.
                    mNodes.addAll(positon + 1, removeChildren);
                    this.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {//叶子节点
            this.notifyItemChanged(positon);
        }
    }

    /**
     * Splices lazily loaded members under the expanded org row for key, searching rows start to
     * end inclusive; both must be valid indices into mNodes. Nothing happens when members is null
     * or empty, the key is unknown, or no expanded matching row lies in that range.
     */
    public void addMemberNodes(List<Node> members, String key, int start, int end) {
        if (members == null || members.isEmpty() || !orgNodeMap.containsKey(key)) {
            return;
        }
        Node mainNode = orgNodeMap.get(key);

        for (int position = start; position < end + 1; position++) {
            Node node = mNodes.get(position);
            // Matches by identity with the mapped node, and only while it is expanded.
            if (node != null && node == mainNode && node.isExpand()) {
                List<Node> children = node.getChildren();
                if (children == null || children.isEmpty()) {//自己无子级，刷新自己即可.
                    this.notifyItemChanged(position);
                    return;
                }
                // count the leading children without a member id
                int leadingOrgCount = 0;
                for (Node child : children) {
                    if (TextUtils.isEmpty(child.getMemberid())) {
                        leadingOrgCount++;
                    } else {
                        break;
                    }
                }
                if (leadingOrgCount == 0) {
                    int topIndex = mNodes.indexOf(node);
                    if (topIndex != -1) {
                        for (Node n : members) {
                            n.setShow(true);
                            if (mNodes.contains(n)) {
                                mNodes.remove(n);
                            }
                        }
                        mNodes.addAll(topIndex + 1, members);
                        this.notifyDataSetChanged();
                    }
                } else {
                    Node lastOrgNode = children.get(leadingOrgCount - 1);
                    // If that child is not a shown row, indexOf gives -1 and nothing is inserted.
                    int topIndex = mNodes.indexOf(lastOrgNode);
                    if (topIndex != -1) {
                        // Members already in the list are removed before re-adding so a repeated
                        // load does not show duplicate rows. The zero-leading branch above does
                        // the same.
                        for (Node n : members) {
                            n.setShow(true);
                            if (mNodes.contains(n)) {
                                mNodes.remove(n);
                            }
                        }
                        mNodes.addAll(topIndex + 1, members);
                        this.notifyDataSetChanged();
                    }
                }
                // Stop after the first matching row.
                break;
            }
        }
    }

    /**
     * Marks only direct children; grandchildren keep their own show flags.
     */
    private void setChildrenShow(Node node, boolean show) {
        if (node == null) {
            return;
        }
        List<Node> children = node.getChildren();
        if (children == null || children.isEmpty()) {
            return;
        }
        for (Node child : children) {
            child.setShow(show);
        }
    }

    /**
     * Sets only this node's flag; other checked nodes stay checked, and the whole list is redrawn.
     */
    protected void setMultiChecked(Node node, boolean isChecked) {
        node.setChecked(isChecked);
        this.notifyDataSetChanged();
    }

    /**
     * Switches the single choice among member nodes; org nodes change nothing but still trigger a
     * redraw. Example: with A recorded, checking B unchecks A, records B and checks it; unchecking
     * B then clears B, records B again and leaves it unchecked.
     */
    protected void setSingleChecked(Node node, boolean isChecked) {
        if (!TextUtils.isEmpty(node.getMemberid())) {
            // For a first selection, the node is recorded only when it is being checked.
            if (nodeCheckMap.size() == 0) {
                if (isChecked) {
                    nodeCheckMap.put(node, true);
                }
                node.setChecked(isChecked);
            } else {
                for (Map.Entry<Node, Boolean> entry : nodeCheckMap.entrySet()) {
                    Node item = entry.getKey();
                    item.setChecked(false);
                }
                nodeCheckMap.clear();

                nodeCheckMap.put(node, true);
                node.setChecked(isChecked);
            }
        }
        this.notifyDataSetChanged();
    }

    public void setMultiSelectAble(boolean multi) {
        multiSelectAble = multi;
    }

    /**
     * Preselects among the shown rows: every checked row is unchecked, rows whose key or id equals
     * the given node's (compared with ==) are checked, and the node is added to nodeCheckMap
     * without clearing it. Nodes not shown are untouched, null only stores null, and the caller
     * must refresh the list.
     */
    public void setSingleSelectNode(Node t) {
        singleSelectNode = t;
        if (singleSelectNode != null) {
            for (int i = 0; i < mNodes.size(); i++) {
                Node node = mNodes.get(i);
                if (node.isChecked()) {
                    node.setChecked(false);
                }
                if (singleSelectNode.getKey() == node.getKey() || singleSelectNode.getId() == node.getId()) {
                    node.setChecked(true);
                }
            }
            nodeCheckMap.put(singleSelectNode, true);
        }
    }

    /**
     * Acts only on holders this adapter created; other holder types are ignored.
     */
    public void setProgressBarVisibility(RecyclerView.ViewHolder viewHolder, int visibility) {
        if (viewHolder instanceof MyHolder) {
            ((MyHolder) viewHolder).progressBar.setVisibility(visibility);
        }
    }

    public void setNodeCheckListener(NodeCheckListener nodeCheckListener) {
        this.nodeCheckListener = nodeCheckListener;
    }


    /**
     * Looks up the item views once per holder so binds reuse them.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        public CheckBox cb;
        public ImageView icon, sex, avator;
        public TextView userName, orgName, jobNum, phoneNum, posName;
        public ProgressBar progressBar;

        public MyHolder(View itemView) {
            super(itemView);
            cb = itemView.findViewById(R.id.cb_select_tree);
            sex = itemView.findViewById(R.id.sex);
            userName = itemView.findViewById(R.id.id_treenode_user_name);
            orgName = itemView.findViewById(R.id.id_treenode_orgstructname);
            jobNum = itemView.findViewById(R.id.id_treenode_jobnumber);
            phoneNum = itemView.findViewById(R.id.id_treenode_phonenumber);
            posName = itemView.findViewById(R.id.id_treenode_positionname);
            icon = itemView.findViewById(R.id.icon);
            avator = itemView.findViewById(R.id.member_avator);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }
}
