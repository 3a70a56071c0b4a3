/*
 * Describes one tag in a tree: text fields read from a JSON object, a select flag and a page index
 * set by the UI, and links to its parent and children. Nodes are Serializable, so a whole tree can
 * travel through a Bundle.
 */
package com.ixrenix.quarora.tagselect.bean;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class TagSelectNode implements Serializable {
    public String id;// 维度指标的id
    public String key;// 自定义属性的key，按照标签的类型判断
    public String text;//维度或者指标的名称
    public String level;// 层次
    public String parentId;//父id
    public String icon;// 维度或者指标的图标路径
    public String compare; // 维度范围值
    public String dimension;// 	维度值
    public String color = "";// 名称颜色
    public String match_result; //维度选中结果
    public String seq = "";//排序
    public String bgcolor = "";//背景色
    public String iconname = "";//图标名称
    public String idpath;// id路径
    public String namepath;// name路径
    public String regionCode;// 地区编码
    public String name;//选中标签展示的名称
    // 用于标识当前 Node 选中状态
    public boolean select;
    // 用于标识当前 Node 所属树形结构中的 fragment 索引
    public int fragmentIndex;
    /**
     * Neither constructor sets this; callers link it themselves.
     */
    public TagSelectNode parentNode;
    /**
     * Created eagerly, so addChild and sortChildren work on a new node without a null check.
     */
    public TagSelectChildren children = new TagSelectChildren();

    public TagSelectNode() {
    }

    public TagSelectNode(JsonObject object) {
        // Each key that is present is read as a string and each absent key becomes empty;
        // parentId, seq, idpath, namepath, regionCode and name are not read here and keep their
        // field defaults.
        this.id = object.has("id") ? object.get("id").getAsString() : "";
        this.key = object.has("key") ? object.get("key").getAsString() : "";
        this.text = object.has("text") ? object.get("text").getAsString() : "";
        this.level = object.has("level") ? object.get("level").getAsString() : "";
        this.icon = object.has("icon") ? object.get("icon").getAsString() : "";
        this.compare = object.has("compare") ? object.get("compare").getAsString() : "";
        this.dimension = object.has("dimension") ? object.get("dimension").getAsString() : "";
        this.color = object.has("color") ? object.get("color").getAsString() : "";
        this.match_result = object.has("match_result") ? object.get("match_result").getAsString() : "";
        this.bgcolor = object.has("bgcolor") ? object.get("bgcolor").getAsString() : "";
        this.iconname = object.has("iconname") ? object.get("iconname").getAsString() : "";
    }

    public void addChild(TagSelectNode node) {
        children.addChild(node);
    }

    public void sortChildren() {
        // Leaf nodes are skipped; otherwise this node's children and, through them, every deeper
        // level are sorted.
        if (children != null && children.getSize() != 0) {
            children.sortChildren();
        }
    }
}
