/*
 * Keeps a flat list of tree nodes for a RecyclerView. mAllNodes holds every node, and mNodes, the
 * list the adapter actually binds, is derived from it through CascadeHelper.filterVisibleNode
 * using the current search text. Each structural change (constructor, add, remove) empties the
 * nodes' children lists, rebuilds mAllNodes with CascadeHelper.getSortedNodes and the stored
 * expand level, filters again, then refreshes the whole list. Row taps toggle expansion through
 * expandOrCollapse, while subclasses call setMultiSelected or setSingleSelected to change check
 * state; both report to the OnCascadeCBClickListener. Subclasses supply the row views and their
 * content through the abstract bind method.
 */
package com.ixrenix.quarora.cascade.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.quarora.ActivityInnerService;
import com.ixrenix.quarora.cascade.CascadeHelper;
import com.ixrenix.quarora.cascade.OnCascadeCBClickListener;
import com.ixrenix.quarora.cascade.OnCascadeNodeClickListener;
import com.ixrenix.quarora.cascade.bean.CascadeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseCascadeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Rows shown by the list; getItemCount and every adapter position refer to this list, not to
     * mAllNodes.
     */
    protected List<CascadeNode> mNodes=new ArrayList<>();//显示的节点
    protected List<CascadeNode> mAllNodes=new ArrayList<>();//所有的节点
    private int defaultExpandLevel=0;//展开层级 默认展开根节点，即第0级
    private String searchContent="";//搜索条件
    private int iconExpand=-1;//展开的图标
    private int iconNoExpand=-1;//关闭的图标
    protected boolean multiSelectAble;//是否多选
    private CascadeNode singleSelectNode;//单选中的节点
    protected String interMediateSelectMode;//关系选择
    /**
     * In single selection this holds the currently selected node, plus any node seeded by
     * setSingleSelectNode; every value stored is true, so only the keys matter.
     */
    private Map<CascadeNode,Boolean> nodeSelectMap=new HashMap<>();//保存已选中的单个节点
    private ActivityInnerService.CascadeSelectListener cascadeSelectListener;//关系监听接口
    private String hideRoot;
    /*自定义点击事件*/
    private OnCascadeNodeClickListener onCascadeNodeClickListener;
    /*选中状态改变的点击事件*/
    private OnCascadeCBClickListener onCascadeCBClickListener;

    public void setOnTreeNodeClickListener(OnCascadeNodeClickListener onTreeNodeClickListener){
        this.onCascadeNodeClickListener=onTreeNodeClickListener;
    }
    public void setOnCascadeCBClickListener(OnCascadeCBClickListener onCascadeCBClickListener){
        this.onCascadeCBClickListener=onCascadeCBClickListener;
    }
    /**
     * 通用树形配置
     *
     * @param mTree             RecyclerView
     * @param context           上下文
     * @param datas             节点集合
     * @param defaultExpandLevel 默认展开层级、0为根节点
     */
    public BaseCascadeRecyclerAdapter(RecyclerView mTree, Context context, List<CascadeNode> datas, int defaultExpandLevel) {
        // Delegates with -1 for both icon resources and "0" for hideRoot, so the root stays
        // visible.
        this(mTree, context, datas, defaultExpandLevel, -1,
            -1,"0");
    }

    /**
     * 通用树形配置
     *
     * @param mTree             树列表
     * @param context           上下文
     * @param datas             数据
     * @param defaultExpandLevel 默认展开层级、0为根节点
     * @param iconExpand         展开状态图标
     * @param iconNoExpand       关闭状态图标
     * @param hideRoot           是否隐藏根节点，"1"表示隐藏
     */
    public BaseCascadeRecyclerAdapter(RecyclerView mTree, Context context, List<CascadeNode> datas, int defaultExpandLevel,
                                      int iconExpand, int iconNoExpand,String hideRoot) {
        this.iconExpand=iconExpand;
        this.iconNoExpand=iconNoExpand;
        //重置节点的图标资源
        for(CascadeNode node:datas){
            // The caller's nodes are changed in place: their children lists are emptied and their
            // icons overwritten before CascadeHelper.getSortedNodes receives them.
            node.getChildren().clear();
            node.setIconExpand(iconExpand);
            node.setIconNoExpand(iconNoExpand);
        }
        this.defaultExpandLevel=defaultExpandLevel;
        this.mContext=context;
        this.hideRoot=hideRoot;
        //传入datas为原始结构图的数据，获取mAllNodes为包含里面所有关系的集合
        //"1"表示隐藏 则展开level传0
        mAllNodes= CascadeHelper.getSortedNodes(datas,"1".equals(hideRoot)?0:defaultExpandLevel);
        //获取初始化根据展开layers过滤后的nodes集合
        mNodes= CascadeHelper.filterVisibleNode(searchContent,mAllNodes);
        mInflater=LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
        CascadeNode node= mNodes.get(position);
        //设置节点缩进
        DisplayMetrics dm=holder.itemView.getContext().getResources().getDisplayMetrics();
        float density = dm.density;
        // Indentation is 24 dp per level converted to pixels; for example level 2 on a density 3.0
        // screen gives 2 * 24 * 3 = 144 px of left padding. Padding is reset on every bind, so a
        // recycled view does not keep an old indent.
        int marginLeft = (int) (node.getLevel() * 24 * density);
        holder.itemView.setPadding(marginLeft,0,0,0);
        //节点点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time; this check skips clicks whose position no
                // longer exists after the list has shrunk.
                if(mNodes.size()==0||position>=mNodes.size()){
                    return;
                }
                //展开或者关闭
                expandOrCollapse(position);
                if(onCascadeNodeClickListener!=null){
                    onCascadeNodeClickListener.onClick(mNodes.get(position),position);
                }
            }
        });
        onBindViewHolder(node,holder,position);
    }
    /**
     * Called last from the base bind, after padding and the row click listener are set.
     */
    public abstract void onBindViewHolder(CascadeNode node,final RecyclerView.ViewHolder holder, final int position);


    @Override
    public int getItemCount() {
        return mNodes.size();
    }

    /**
     * 清除所有数据并添加新的树集合
     * @param nodes
     * @param defaultExpandLayers
     */
    public void addDataAll(List<CascadeNode> nodes,final int defaultExpandLayers){
        // Clears the list rather than replacing it, then appends through addData with index -1, so
        // the given level also becomes defaultExpandLevel.
        mAllNodes.clear();
        addData(-1,nodes,defaultExpandLayers);
    }

    /**
     * 在指定位置插入树形
     *
     * @param insertIndex 位置索引
     * @param nodes             集合
     */
    public void addData(int insertIndex,List<CascadeNode> nodes,final int ocFlag) {
        // The flag overwrites the stored expand level, which is used for this rebuild and every
        // later one.
        defaultExpandLevel =ocFlag;
        notifyData(insertIndex, nodes);
    }
    /**
     * 在指定位置插入树形，沿用当前展开层级
     * @param insertIndex
     * @param nodes
     */
    public void addData(int insertIndex,List<CascadeNode> nodes) {
        notifyData(insertIndex, nodes);
    }

    /**
     * 添加一些节点
     *
     * @param nodes 集合
     */
    public void addData(List<CascadeNode> nodes) {
        addData(nodes,defaultExpandLevel);
    }

    /**
     * 添加一些节点
     *
     * @param nodes 集合
     */
    public void addData(List<CascadeNode> nodes,final int ocflag) {
        defaultExpandLevel =ocflag;
        notifyData(-1, nodes);
    }
    /**
     * 添加一个节点
     *
     * @param bean 节点
     */
    public void addData(CascadeNode bean) {
        addData(bean,defaultExpandLevel);
    }
    /**
     * 添加一个节点
     *
     * @param bean 节点
     */
    public void addData(CascadeNode bean,final int ocflag) {
        List<CascadeNode> beans = new ArrayList<>();
        beans.add(bean);
        defaultExpandLevel =ocflag;
        notifyData(-1, beans);
    }

    /**
     * 删除某个节点数据
     * @param node
     */
    public void removeData(CascadeNode node){
        if(node==null){
            return;
        }
        //递归删除节点下面的子节点
        removeDeleteNode(node);
        //重置当前所有节点的状态
        for(CascadeNode tempNode:mAllNodes){
            // The remaining nodes lose their child links and are handed back to getSortedNodes
            // with the stored expand level.
            tempNode.getChildren().clear();
        }
        mAllNodes= CascadeHelper.getSortedNodes(mAllNodes,defaultExpandLevel);
        mNodes= CascadeHelper.filterVisibleNode(searchContent,mAllNodes);
        notifyDataSetChanged();
    }

    /**
     * 删除某个节点以及下面的子节点
     * @param nodes
     */
    public void removeData(List<CascadeNode> nodes){
        if(nodes==null||nodes.isEmpty()){
            return;
        }
        //递归删除节点下面的子节点
        for(CascadeNode tempNode:nodes){
            // Each listed node and its descendants leave mAllNodes; List.remove ignores a node
            // that is not present.
            removeDeleteNode(tempNode);
        }
        //重置当前所有节点的状态
        for(CascadeNode tempNode:mAllNodes){
            tempNode.getChildren().clear();
        }
        mAllNodes= CascadeHelper.getSortedNodes(mAllNodes,defaultExpandLevel);
        mNodes= CascadeHelper.filterVisibleNode(searchContent,mAllNodes);
        notifyDataSetChanged();
    }

    /**
     * 递归删除节点下面的子节点
     * @param node
     */
    private void removeDeleteNode(CascadeNode node){
        if(node==null){
            return;
        }
        List<CascadeNode> nodes=node.getChildren();
        if(nodes!=null&&!nodes.isEmpty()){
            for(CascadeNode tempNode:nodes){
                removeDeleteNode(tempNode);
            }
        }
        // Children are removed before their parent, depth first, using List.remove(Object), which
        // drops the first matching element.
        mAllNodes.remove(node);
    }

    /**
     * 刷新树形
     */
    private void notifyData(int insertIndex,List<CascadeNode> nodes) {
        //重置当前要添加节点的图标
        for(int i=0;i<nodes.size();i++){
            CascadeNode node=nodes.get(i);
            // Incoming nodes lose any child links and take the adapter's icon resources.
            node.getChildren().clear();
            node.setIconExpand(iconExpand);
            node.setIconNoExpand(iconNoExpand);
        }
        //重置当前树形内的所有节点不是新增的
        //且清空下上下级节点
        for(int i=0;i<mAllNodes.size();i++){
            CascadeNode node=mAllNodes.get(i);
            // Existing nodes have their children emptied and newAdd set to false; the incoming
            // nodes keep whatever newAdd flag the caller set.
            node.getChildren().clear();
            node.setNewAdd(false);
        }

        //将新增树形内的节点添加到集合内
        if(insertIndex!=-1){
            //在特定位置插入树形节点
            mAllNodes.addAll(insertIndex,nodes);
        }else {
            //默认是在底部追加树形节点
            mAllNodes.addAll(nodes);
        }
        //计算新的上下级关系
        mAllNodes= CascadeHelper.getSortedNodes(mAllNodes,defaultExpandLevel);
        //获取初始化根据展开layers过滤后的nodes集合
        mNodes= CascadeHelper.filterVisibleNode(searchContent,mAllNodes);
        // Reached only after the insert above; an insertIndex other than -1 must lie between 0 and
        // mAllNodes.size(), otherwise List.addAll throws before this refresh and the nodes are
        // left with cleared child links.
        notifyDataSetChanged();
    }
    public List<CascadeNode> getAllNodes(){
        // Returns the live list, not a copy, so a caller that edits it changes the adapter's data
        // without a refresh.
        if(mAllNodes==null){
            mAllNodes=new ArrayList<>();
        }
        return mAllNodes;
    }
    /**
     * 因为界面的显示是根据mNodes里面的数据来确定的，所以要增加或关闭子节点的话就要修改mNodes
     * 响应用户点击时进行打开或关闭TreeNode
     *
     * @param position
     */
    public void expandOrCollapse(int position) {
        CascadeNode n= mNodes.get(position);
        if (n != null)//排除传入参数错误异常
        {
            // Leaves are ignored; for a branch the flag flips and mNodes is filtered again from
            // mAllNodes with the stored search text, so its descendants appear or disappear.
            if (!n.isLeaf()) {
                n.setExpand(!n.isExpand());
                mNodes= CascadeHelper.filterVisibleNode(searchContent,mAllNodes);
                notifyDataSetChanged();// 刷新视图
            }
        }
    }

    /**
     * 根据名称查询节点
     * @param label
     */
    public void searchNodeByName(String label){
        // Uses the four-argument filter with the label and hideRoot; the label is not saved into
        // searchContent, so expandOrCollapse and the add and remove methods filter again with
        // searchContent.
        mNodes= CascadeHelper.filterVisibleNode(label,mAllNodes,true,hideRoot);
        notifyDataSetChanged();//刷新视图
    }

    /**
     * 多选
     * 设置节点选中状态,会影响上下级关联状态
     */
    protected  void setMultiSelected(CascadeNode node, boolean isChecked){
        //个别独立：只更新当前节点
        if("individual".equals(interMediateSelectMode)){
            // In "individual" mode only this node changes, and no refresh is requested here.
            node.setIsselected(isChecked);
        }
        //关联选中状态
        else {
            node.setIsselected(isChecked);
            // Every other mode pushes the state down to each descendant, then recomputes the
            // ancestors.
            setChildSelected(node,isChecked);
            setParentSelected(node,isChecked);
            notifyDataSetChanged();
        }
        //是否有选中数据
        boolean hasSelected=false;
        // Every node is checked, so a selected node inside a collapsed or filtered-out branch
        // also counts.
        for(CascadeNode n:mAllNodes)
        {
            if(n.getIsselected()){
                hasSelected=true;
                break;
            }
        }
        if(onCascadeCBClickListener!=null) {
            // The listener receives whether any node is selected, not the new state of this node.
            onCascadeCBClickListener.onClick(hasSelected);
        }
    }
    /**
     * 递归设置父节点选中状态
     * @param node
     */
    private  void setParentSelected(CascadeNode node,boolean isChecked){
        // A parent becomes selected only when all its children are. For example, with children A
        // and B, checking A while B is unchecked leaves the parent unselected; checking B then
        // selects it, and the same test repeats up to the root. The isChecked argument is only
        // passed along the recursion.
        if(node==null||node.getParent()==null){
            return;
        }
        CascadeNode pNode=node.getParent();
        boolean hasCheck=true;
        for(CascadeNode tNode:pNode.getChildren()){
            if(!tNode.getIsselected()){
                hasCheck=false;
                break;
            }
        }
        pNode.setIsselected(hasCheck);
        setParentSelected(pNode,isChecked);
    }
    /**
     * 单选
     */
    protected  void setSingleSelected(CascadeNode node, boolean isChecked){
        // In these three modes any node can be selected. In other modes only leaves change, and a
        // branch click just triggers the refresh and the listener call below.
        if("individual".equals(interMediateSelectMode)||"related".equals(interMediateSelectMode)||"gather".equals(interMediateSelectMode)){
            if(nodeSelectMap.size()==0){
                // With an empty map, unchecking stores nothing.
                if(isChecked) {
                    nodeSelectMap.put(node, true);
                }
            }else {
                //清除已经选中的，保留当前选中的
                for (Map.Entry<CascadeNode, Boolean> entry : nodeSelectMap.entrySet()) {
                    CascadeNode otherNode = entry.getKey();
                    otherNode.setIsselected(false);
                }
                nodeSelectMap.clear();
                nodeSelectMap.put(node, true);
            }
            node.setIsselected(isChecked);
        }else {
            //叶子集合维护
            if(node.isLeaf()){
                if(nodeSelectMap.size()==0){
                    if(isChecked) {
                        nodeSelectMap.put(node, true);
                    }
                }else {
                    //清除已经选中的，保留当前选中的
                    for (Map.Entry<CascadeNode, Boolean> entry : nodeSelectMap.entrySet()) {
                        CascadeNode otherNode = entry.getKey();
                        otherNode.setIsselected(false);
                    }
                    nodeSelectMap.clear();
                    nodeSelectMap.put(node, true);
                }
                node.setIsselected(isChecked);
            }
        }
        notifyDataSetChanged();
        if(onCascadeCBClickListener!=null){
            // Reports this node's new state, unlike setMultiSelected, which reports whether
            // anything is selected.
            onCascadeCBClickListener.onClick(isChecked);
        }

    }
    /**
     * 递归下级设置节点选中状态
     * @param node
     */
    public  void setChildSelected(CascadeNode node,boolean isChecked){
        //如果不是叶子节点获取下面子节点的状态
        if(!node.isLeaf()){
            node.setIsselected(isChecked);
            for(CascadeNode tNode:node.getChildren()){
                setChildSelected(tNode,isChecked);
            }
        }
        //如果是叶子节点直接设置该节点的状态
        else{
            node.setIsselected(isChecked);
        }
    }
    public String getSearchContent() {
        return searchContent;
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    public void setMultiSelectAble(boolean multiSelectAble) {
        this.multiSelectAble = multiSelectAble;
    }

    public void setSingleSelectNode(CascadeNode singleSelectNode) {
        this.singleSelectNode = singleSelectNode;
        if(singleSelectNode!=null){
            // Seeding the map means the next setSingleSelected call deselects this node first.
            nodeSelectMap.put(singleSelectNode,true);
        }
    }

    public void setInterMediateSelectMode(String interMediateSelectMode) {
        this.interMediateSelectMode = interMediateSelectMode;
    }

    public void setCascadeSelectListener(ActivityInnerService.CascadeSelectListener cascadeSelectListener) {
        this.cascadeSelectListener = cascadeSelectListener;
    }
}
