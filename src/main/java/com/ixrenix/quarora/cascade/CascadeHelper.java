/*
 * Turns a flat list of CascadeNode records into a tree and works out which rows a cascading list
 * should show. getSortedNodes links parents and children by id, then walks each root depth-first
 * so each node follows its parent, expanding new nodes down to a given level. With no keyword,
 * filterVisibleNode keeps roots and nodes whose parent is expanded. With a keyword, it gathers
 * nodes whose text contains it, along with their ancestors and descendants, setting icons as it
 * goes, then re-walks from the roots to emit them in tree order. The recursive parent and child
 * helpers share one pattern: resutlist guards against revisiting a node, and cachelist records
 * what that call added.
 */
package com.ixrenix.quarora.cascade;

import android.text.TextUtils;

import com.ixrenix.quarora.cascade.bean.CascadeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个辅助类，专门负责Node的处理
 */
public class CascadeHelper
{

    /**
     * Shared by every caller and only ever set to true, by the four-argument filterVisibleNode.
     * The two-argument filterVisibleNode adds each matching node itself whether or not it is set.
     */
    private static boolean isSearchNode ;

    // 对数据进行排序，将list转化成树形list
    public static List<CascadeNode> getSortedNodes(List<CascadeNode> datas, int defaultExpandLevel)
    {

        // Filled depth-first by addNode, so each parent comes before its children, and each child
        // subtree keeps its child-list order.
        List<CascadeNode> result = new ArrayList<CascadeNode>();

        // convetData2Node links the input nodes in place and returns the same list, so the links
        // exist before roots are chosen and before addNode walks children.
        List<CascadeNode> rootNodes = getRootNodes(convetData2Node(datas));

        for (CascadeNode node : rootNodes)
        {
            // Roots start at level 1; with defaultExpandLevel 2, new roots and their direct
            // children are expanded, and grandchildren are not.
            addNode(result, node, defaultExpandLevel, 1);
        }

        return result;
    }

    /**
     * 把节点所有的父级节点递归设置图标
     */
    private static List<CascadeNode> getSearchAndClickItemNodeParents(CascadeNode node ,List<CascadeNode> cachelist, List<CascadeNode> resutlist){

        // The climb stops at a null node or at a node with no parent.
        if(node == null){
            return cachelist;
        }
        if(node.getParent() == null){
            return cachelist;
        }

        CascadeNode nodeParent = node.getParent();
        // resutlist doubles as a visited set, so an ancestor already gathered is neither iconed
        // again nor climbed past.
        if(!resutlist.contains(nodeParent)){
            // Only a root or a node under an expanded parent is taken; the climb ends at the first
            // ancestor failing this test.
            if(nodeParent.isRoot() || nodeParent.isParentExpand()){
                setNodeIcon(nodeParent);
                resutlist.add(nodeParent);
                cachelist.add(nodeParent);
                getSearchAndClickItemNodeParents(nodeParent,cachelist,resutlist);
            }
        }
        return cachelist;
    }

    /**
     * 找到所有该节点的父级节点,并设置icon
     * @param cachelist  当前操作的父级节点缓存集合
     * @param resutlist  操作完成加入的父级集合
     */
    private static List<CascadeNode> getNodeParents(CascadeNode node ,List<CascadeNode> cachelist, List<CascadeNode> resutlist){

        if(node == null){
            return cachelist;
        }
        if(node.getParent() == null){
            return cachelist;
        }

        CascadeNode nodeParent = node.getParent();
        // First tries the visibility-gated climb; then, unless the parent is a root, adds the
        // parent whatever its visibility and keeps climbing through getNodeParents, so non-root
        // ancestors up the chain are collected.
        if(!resutlist.contains(nodeParent)){
            if(nodeParent.isRoot() || nodeParent.isParentExpand()){
                setNodeIcon(nodeParent);
                resutlist.add(nodeParent);
                cachelist.add(nodeParent);
                getSearchAndClickItemNodeParents(nodeParent,cachelist,resutlist);
            }
            // A root parent ends the climb here, so a root is added only by the visibility-gated
            // branch above.
            if(nodeParent.isRoot()){
                return cachelist;// 直到根节点都set完成
            }
            setNodeIcon(nodeParent);
            resutlist.add(nodeParent);
            cachelist.add(nodeParent);
            getNodeParents(nodeParent,cachelist,resutlist);
        }
        return cachelist;
    }

    /**
     * 在搜索中递归获取当前节点父级集合
     */
    private static List<CascadeNode> getSearchNodeParents(CascadeNode node ,List<CascadeNode> cachelist, List<CascadeNode> resutlist){
        if(node == null){
            return cachelist;
        }
        if(node.getParent() == null){
            return cachelist;
        }

        CascadeNode nodeParent = node.getParent();
        // Same climb as getSearchAndClickItemNodeParents, but setSearchNodeIcon also marks each
        // gathered ancestor that has children as expanded.
        if(!resutlist.contains(nodeParent)){
            if(nodeParent.isRoot() || nodeParent.isParentExpand()){
                setSearchNodeIcon(nodeParent);
                resutlist.add(nodeParent);
                cachelist.add(nodeParent);
                getSearchNodeParents(nodeParent,cachelist,resutlist);
            }
        }
        return cachelist;
    }

    /**
     * 在搜索中递归获取当前节点父级集合
     */
    private static List<CascadeNode> getNodeParents(CascadeNode node ,List<CascadeNode> cachelist, List<CascadeNode> resutlist,boolean isSearch,String needAllLevacha){
        if(node == null){
            return cachelist;
        }

        if(node.getParent() == null){
            return cachelist;
        }

        CascadeNode nodeParent = node.getParent();
        if(!resutlist.contains(nodeParent)){
            // With isSearch false nothing is collected: the climb returns at the first parent not
            // yet in resutlist.
            if(!isSearch){
                return cachelist;
            }

            if(nodeParent.isRoot() || nodeParent.isParentExpand()){
                // needAllLevacha "0" enables the visibility-gated search climb; any other value
                // skips it and relies on the unconditional climb below.
                if("0".equals(needAllLevacha)){
                    setSearchNodeIcon(nodeParent);
                    resutlist.add(nodeParent);
                    cachelist.add(nodeParent);
                    getSearchNodeParents(nodeParent,cachelist,resutlist);
                }
            }
            // Only with "0" does a root stop the climb; otherwise the root is also iconed, added
            // and passed on, and its null parent ends the recursion.
            if(nodeParent.isRoot() && "0".equals(needAllLevacha)){
                return cachelist;// 直到根节点都set完成
            }
            setSearchNodeIcon(nodeParent);
            resutlist.add(nodeParent);
            cachelist.add(nodeParent);
            getNodeParents(nodeParent,cachelist,resutlist,isSearch,needAllLevacha);
        }
        return cachelist;
    }


    /**
     * 把节点所有的子级节点递归设置图标
     */
    private static List<CascadeNode> getSearchAndClickItemNodeChildren(CascadeNode node ,List<CascadeNode> cachelist, List<CascadeNode> resutlist){

        if(node == null){
            return cachelist;
        }
        if(node.getChildren() == null){
            return cachelist;
        }

        // Descends only into visible children (root or parent expanded); a hidden child and its
        // subtree are skipped.
        for(CascadeNode n : node.getChildren()){
            if(!resutlist.contains(n)){
                if(n.isRoot()|| n.isParentExpand()){
                    setNodeIcon(n);
                    resutlist.add(n);
                    cachelist.add(n);
                    getSearchAndClickItemNodeChildren(n, cachelist, resutlist);
                }
            }
        }
        return cachelist;
    }


    /**
     * 找到该节点的所有子节点
     * @param cachelist 当前操作的子级节点缓存集合
     * @param resutlist  操作完成加入的子级集合
     */
    private static List<CascadeNode> getNodeChildren(CascadeNode node ,List<CascadeNode> cachelist, List<CascadeNode> resutlist){
        if(node == null){
            return cachelist;
        }
        if(node.getChildren() == null){
            return cachelist;
        }

        // Each unseen child goes first through the visibility-gated descent, then is taken
        // unconditionally and recursed with getNodeChildren, so hidden descendants are gathered
        // too.
        for(CascadeNode n : node.getChildren()){
            if(!resutlist.contains(n)){
                if(n.isRoot()|| n.isParentExpand()){
                    setNodeIcon(n);
                    resutlist.add(n);
                    cachelist.add(n);
                    getSearchAndClickItemNodeChildren(n, cachelist, resutlist);
                }
                setNodeIcon(n);
                resutlist.add(n);
                cachelist.add(n);
                getNodeChildren(n, cachelist, resutlist);
            }
        }
        return cachelist;
    }

    /**
     * 在搜索中递归获取当前节点子集集合
     */
    private static List<CascadeNode> getSearchNodeChildren(CascadeNode node ,List<CascadeNode> cachelist, List<CascadeNode> resutlist){
        if(node == null){
            return cachelist;
        }
        if(node.getChildren() == null){
            return cachelist;
        }

        // Visibility-gated descent using setSearchNodeIcon, so each gathered child that has
        // children is marked expanded.
        for(CascadeNode n : node.getChildren()){
            if(!resutlist.contains(n)){
                if(n.isRoot() || n.isParentExpand()){
                    setSearchNodeIcon(n);
                    resutlist.add(n);
                    cachelist.add(n);
                    getSearchNodeChildren(n, cachelist, resutlist);
                }
            }
        }
        return cachelist;
    }

    /**
     * 在搜索中递归获取当前节点子集集合
     */
    private static List<CascadeNode> getNodeChildren(CascadeNode node ,List<CascadeNode> cachelist, List<CascadeNode> resutlist,boolean isSearch,String needAllLevacha){
        if(node == null){
            return cachelist;
        }
        if(node.getChildren() == null){
            return cachelist;
        }

        for(CascadeNode n : node.getChildren()){
            if(!resutlist.contains(n)){
                // With isSearch false, the loop returns at the first unseen child and collects
                // nothing.
                if(!isSearch){
                    return cachelist;
                }

                if(n.isRoot() || n.isParentExpand()){
                    if("0".equals(needAllLevacha)){
                        setSearchNodeIcon(n);
                        resutlist.add(n);
                        cachelist.add(n);
                        getSearchNodeChildren(n, cachelist, resutlist);
                    }
                }

                // Whatever needAllLevacha is, each unseen child is search-iconed, added and
                // descended into, so the full subtree is gathered.
                setSearchNodeIcon(n);
                resutlist.add(n);
                cachelist.add(n);
                getNodeChildren(n, cachelist, resutlist,isSearch,needAllLevacha);
            }
        }
        return cachelist;
    }

    /**
     * 只添加可见的节点；
     * 过滤出所有可见的Node
     */
    public static List<CascadeNode> filterVisibleNode(String keywords, List<CascadeNode> result)
    {

        List<CascadeNode> nodes = new ArrayList<CascadeNode>();

        // TextUtils.isEmpty treats null and "" alike, so both take the plain visibility branch.
        if(!TextUtils.isEmpty(keywords)){
            // result must be non-null here; only the keyword-free branch checks it.
            for(CascadeNode no : result){

                List<CascadeNode> parentsCachelist = new ArrayList<CascadeNode>();
                List<CascadeNode> childrenCachelist = new ArrayList<CascadeNode>();

                // Matching is a case-sensitive substring test: for keyword "ab", text "Cab"
                // matches and "AB" does not.
                if(no.getText() != null && no.getText().contains(keywords)){
                    // The match may already be in nodes as an ancestor or descendant of an earlier
                    // match; this check keeps it from being added again here.
                    if(!nodes.contains(no)){
                        setNodeIcon(no);
                        nodes.add(no);
                    }
                    /**
                     * 将此Item的所有父级全部添加展开
                     */

                    getNodeParents(no,parentsCachelist,nodes);

                    /**
                     * 将此Item的所有子级全部添加展开
                     */

                    getNodeChildren(no, childrenCachelist, nodes);
                }
            }
            // nodes is in discovery order; re-walking from its roots through addFilterNode
            // restores tree order and keeps only entries that are visible after the icon and
            // expand changes.
            if(!nodes.isEmpty()){
                List<CascadeNode> currentNodes = new ArrayList<CascadeNode>();
                List<CascadeNode> rootNodes = getRootNodes(nodes);
                for(CascadeNode no : rootNodes){
                    addFilterNode(nodes,currentNodes,no);
                }

                return currentNodes;
            }
        }else{
            if(result != null){
                for(CascadeNode no : result){
                    // Without a keyword, a node shows only if it is a root or its parent is
                    // expanded, so collapsed subtrees drop out.
                    if(no.isRoot() || no.isParentExpand()){
                        setNodeIcon(no);
                        nodes.add(no);
                    }
                }
            }
        }
        return nodes;
    }

    /**
     * 只添加可见的节点；
     * 过滤出所有可见的Node
     */
    public static List<CascadeNode> filterVisibleNode(String keywords, List<CascadeNode> result, boolean isSearch, String needAllLevacha)
    {

        List<CascadeNode> nodes = new ArrayList<CascadeNode>();

        if(!TextUtils.isEmpty(keywords)){
            for(CascadeNode no : result){

                List<CascadeNode> parentsCachelist = new ArrayList<CascadeNode>();
                List<CascadeNode> childrenCachelist = new ArrayList<CascadeNode>();

                if(no.getText() != null && no.getText().contains(keywords)){
                    // With isSearch false, neither the match nor its relatives are added, so nodes
                    // stays empty and is returned as is.
                    if(isSearch){
                        isSearchNode = true;
                        setSearchNodeIcon(no);
                        nodes.add(no);
                    }
                    /**
                     * 将此Item的所有父级全部添加展开
                     */

                    getNodeParents(no,parentsCachelist,nodes,isSearch,needAllLevacha);

                    /**
                     * 将此Item的所有子级全部添加展开
                     */

                    getNodeChildren(no, childrenCachelist, nodes,isSearch,needAllLevacha);
                }
            }
            if(!nodes.isEmpty()){
                List<CascadeNode> currentNodes = new ArrayList<CascadeNode>();
                List<CascadeNode> rootNodes = getRootNodes(nodes);
                for(CascadeNode no : rootNodes){
                    addFilterNode(nodes,currentNodes,no);
                }

                return currentNodes;
            }
        }else{
            if(result != null){
                for(CascadeNode no : result){
                    if(no.isRoot() || no.isParentExpand()){
                        setNodeIcon(no);
                        nodes.add(no);
                    }
                }
            }
        }

        return nodes;
    }

    /**
     * 单条件，条件为空返回自身，搜索根据text的模糊匹配
     */
    public static List<CascadeNode> searchNodeByName(String keywords, List<CascadeNode> result){
        List<CascadeNode> nodes = new ArrayList<CascadeNode>();
        // An empty or null keyword returns the caller's own list, not a new one.
        if(TextUtils.isEmpty(keywords)){
            return result;
        }else{
            if(result != null){
                for(CascadeNode no : result){
                    if(no.getText() != null && no.getText().contains(keywords)){
                        // Only the direct parent is added, not higher ancestors, and only the
                        // first time that parent is seen.
                        if(no.getParent() != null && !nodes.contains(no.getParent())){
                            nodes.add(no.getParent());
                        }
                        nodes.add(no);
                    }
                }
                return nodes;
            }
        }
        return result;
    }

    /**
     * 建立节点之间的父子关系
     */
    private static List<CascadeNode> convetData2Node(List<CascadeNode> datas)
    {
        CascadeNode root = null;
        CascadeNode node = null;
        int size = datas.size();
        for (int i = 0; i < size; i++)
        {
            root = datas.get(i);
            // Each pair is checked once (j > i), in both directions, so a child may come before or
            // after its parent. If index 0 has id "1" and index 3 has parentid "1", the first
            // branch links them; with the two swapped, the second does.
            for (int j = i + 1; j < size; j++)
            {
                node = datas.get(j);
                // instanceof is false for null, so the else branch guards parentid with its own
                // null check before equals.
                if(node.getParentid() instanceof String){
                    if(node.getParentid().equals(root.getId()))
                    {
                        root.getChildren().add(node);
                        node.setParent(root);
                    }
                    else if(node.getId()!=null && node.getId().equals(root.getParentid()))
                    {
                        node.getChildren().add(root);
                        root.setParent(node);
                    }
                }else{
                    if(node.getParentid() != null && node.getParentid().equals(root.getId()))
                    {
                        root.getChildren().add(node);
                        node.setParent(root);
                    }
                    else if(node.getId() != null && node.getId().equals(root.getParentid()))
                    {
                        node.getChildren().add(root);
                        root.setParent(node);
                    }
                }

            }
        }
        // Returns the same input list, with parent and children set in place.
        return datas;
    }

    /**
     * 获取第一层级的根Node
     */
    public static List<CascadeNode> getRootNodes(List<CascadeNode> datas)
    {

        List<CascadeNode> results = new ArrayList<CascadeNode>();
        for (CascadeNode node : datas)
        {
            // Keeps the input order of the roots.
            if (node.isRoot())
                results.add(node);
        }
        return results;

    }

    /**
     * 把一个节点上的所有的内容都挂上去
     */
    private static void addNode(List<CascadeNode> addNodes, CascadeNode node,
            int defaultExpandLeval, int currentLevel)
    {
        // An OutOfMemoryError on add is printed, and the walk goes on into the children.
        try {
            addNodes.add(node);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // Only nodes flagged as new are expanded here; other nodes keep their expand state.
        if (node.isNewAdd() && defaultExpandLeval >= currentLevel)
        {
            node.setExpand(true);
        }

        if (node.isLeaf())
            return;
        // Children are walked in list order, each one level deeper.
        for (int i = 0; i < node.getChildren().size(); i++)
        {
            addNode(addNodes, (CascadeNode) node.getChildren().get(i), defaultExpandLeval, currentLevel + 1);
        }
    }

    /**
     * 把一个节点上的所有的内容都挂上去
     */
    private static void addFilterNode(List<CascadeNode>resutlist, List<CascadeNode> filterlist, CascadeNode node)
    {
        if(resutlist == null){
            return;
        }
        if(filterlist == null){
            return;
        }
        // Stops at any node that was not gathered, cutting off its whole subtree even if some
        // descendants were gathered.
        if(!resutlist.contains(node)){
            return;
        }
        // A gathered node must also be visible to be emitted; a hidden one is skipped, but its
        // children are still visited.
        if(node.isRoot() || node.isParentExpand()){
            filterlist.add(node);
        }

        if (node.isLeaf())
            return;
        for (int i = 0; i < node.getChildren().size(); i++)
        {
            addFilterNode(resutlist,filterlist, (CascadeNode) node.getChildren().get(i));
        }
    }

    /**
     * 设置目录的图标
     */
    private static void setNodeIcon(CascadeNode node){

        // A node with children gets the expanded or collapsed icon according to its expand flag; a
        // leaf gets -1.
        if (node.getChildren().size() > 0 && node.isExpand())
        {
            node.setIcon(node.getIconExpand());
        } else if (node.getChildren().size() > 0 && !node.isExpand())
        {
            node.setIcon(node.getIconNoExpand());
        } else
        {
            node.setIcon(-1);
        }
    }

    /**
     * Unlike setNodeIcon, this forces a node with children to expand, so it always gets the
     * expanded icon; a leaf gets -1.
     */
    private static void setSearchNodeIcon(CascadeNode node){

        if (node.getChildren().size() > 0)
        {
            node.setIcon(node.getIconExpand());
            node.setExpand(true);
        } else
        {
            node.setIcon(-1);
        }

    }
}
