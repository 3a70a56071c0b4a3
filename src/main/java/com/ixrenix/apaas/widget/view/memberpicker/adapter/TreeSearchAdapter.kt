/*
 * Binds a list of Node search results into checkbox rows, each showing a sex icon, name,
 * department, job number, phone and position. Which of those fields appear depends on a
 * display-setting JSON string given at construction. setNodes supplies the list,
 * setMultiSelectAble picks the mode, and setNodeCheckListener receives each checkbox click after
 * the node's isChecked flag has been updated. In single-select mode nodeCheckMap remembers the
 * checked node so that the next click can uncheck it. setNodes fills that map from nodes that are
 * already checked, but only if single-select mode is in effect at that moment, so the mode should
 * be set before the list.
 */
package com.ixrenix.apaas.widget.view.memberpicker.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.manager.SelectionIconHelper
import com.ixrenix.apaas.widget.view.memberpicker.MemberPickerUtil
import com.ixrenix.apaas.widget.view.memberpicker.bean.Node
import com.ixrenix.apaas.widget.view.memberpicker.listener.NodeCheckListener

import java.util.LinkedHashMap

class TreeSearchAdapter(private val displaySetting: String) : RecyclerView.Adapter<TreeSearchAdapter.SearchViewHolder>() {
    private var nodes: List<Node>? = null
    private var nodeCheckListener: NodeCheckListener? = null
    private var multiSelectAble = false
    /**
     * Used only in single-select mode; its keys are the nodes currently marked checked, and the
     * Boolean values are always true.
     */
    private var nodeCheckMap: MutableMap<Node, Boolean> = LinkedHashMap()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_search_memberpicker, parent, false)
        return SearchViewHolder(v)
    }

    /**
     * Reads the node at position and parses displaySetting again on every bind. Sex and position
     * are shown when the setting is null or unparseable, or when their key is "1"; department, job
     * number and phone need their key to be exactly "1".
     */
    private fun setIconAndText(holder: SearchViewHolder, position: Int) {
        val node = nodes?.get(position)
        val sex = node?.sex
        val name = node?.name
        val orgStructName = node?.orgStructName
        val jobNum = node?.jobNumber
        val phoneNumber = node?.phoneNumber
        val positionName = node?.positionName
        //设置人员显示相关信息
        val jsonObject = MemberPickerUtil.convertToJsonObject(displaySetting)
        //显示性别
        val showSex =
            if (jsonObject == null || jsonObject.get("sex")?.asString == "1") {
                View.VISIBLE
            } else {
                View.GONE
            }
        holder.sex.visibility = showSex
        // With a null sex the image is cleared. Any non-null value other than "1" gets the female
        // icon.
        sex?.let {
            if (it == "1") {
                holder.sex.setImageBitmap(
                    IconDataManager.getInternalIcon(
                        holder.view.context,
                        "male",
                        Color.BLUE,
                        15
                    )
                )
            } else {
                holder.sex.setImageBitmap(
                    IconDataManager.getInternalIcon(
                        holder.view.context,
                        "female",
                        Color.RED,
                        15
                    )
                )
            }
        } ?: holder.sex.setImageDrawable(null)
        //显示人员名称
        holder.userName.setText(translate(name ?: ""))
        //显示部门信息
        val showOrgName =
            if (jsonObject != null && jsonObject.get("orgstructname") != null && "1" == jsonObject.get("orgstructname").asString) {
                // Unlike sex and position, this stays hidden when the setting cannot be parsed.
                View.VISIBLE
            } else {
                View.GONE
            }
        holder.orgName.visibility = showOrgName
        // Text is set even when the view is hidden, so a recycled row never keeps the previous
        // node's value.
        holder.orgName.text = translate("部门：" + (orgStructName ?: ""))
        //显示工号
        val showJobNumber =
            if (jsonObject != null && jsonObject.get("jobnumber") != null && "1" == jsonObject.get("jobnumber").asString) {
                View.VISIBLE
            } else {
                View.GONE
            }
        holder.jobNum.visibility = showJobNumber
        holder.jobNum.text = translate("工号： " + (jobNum ?: ""))
        //显示电话
        val showPhone =
            if (jsonObject != null && jsonObject.get("phonenumber") != null && "1" == jsonObject.get("phonenumber").asString) {
                View.VISIBLE
            } else {
                View.GONE
            }
        holder.phoneNum.visibility = showPhone
        holder.phoneNum.text = translate("电话：" + (phoneNumber ?: ""))
        //设置职位可见性
        val showPositionname =
            if (jsonObject == null || jsonObject.get("positionname")?.asString == "1") {
                View.VISIBLE
            } else {
                View.GONE
            }
        holder.posName.visibility = showPositionname
        holder.posName.text = translate("职位：" + (positionName ?: ""))
    }

    /**
     * The click listener captures the bind-time position, and holder.cb.isChecked is read after
     * the click has already toggled the box, so it holds the new state.
     */
    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        setIconAndText(holder, position)
        SelectionIconHelper.applyTo(holder.cb, multiSelectAble)
        holder.cb.isChecked = nodes?.get(position)?.isChecked ?: false
        holder.cb.setOnClickListener {
            nodes?.get(position)?.let { node ->
                if (multiSelectAble) {
                    // In multi-select mode only this node's flag changes, so no other row needs
                    // redrawing.
                    node.isChecked = holder.cb.isChecked
                } else {
                    setSingleChecked(node, holder.cb.isChecked)
                }
                nodeCheckListener?.check(node, holder.cb.isChecked)
            }
        }
    }

    override fun getItemCount(): Int {
        return nodes?.size ?: 0
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list. Entries already in
     * nodeCheckMap from an earlier list are kept.
     */
    fun setNodes(nodes: List<Node>?) {
        this.nodes = nodes
        if (!multiSelectAble) {
            nodes?.forEach {
                if (it.isChecked) {
                    nodeCheckMap[it] = true
                }
            }
        }
    }

    fun setNodeCheckListener(nodeCheckListener: NodeCheckListener) {
        this.nodeCheckListener = nodeCheckListener
    }

    fun setMultiSelectAble(multi: Boolean) {
        multiSelectAble = multi
    }

    /**
     * Example: the map holds {A}, and the user checks B. A.isChecked becomes false, the map is
     * cleared and becomes {B}, and B.isChecked becomes true. With an empty map, the node is added
     * only when it is being checked.
     */
    private fun setSingleChecked(data: Node, isChecked: Boolean) {
        if (nodeCheckMap.isEmpty()) {
            if (isChecked) {
                nodeCheckMap[data] = true
            }
            data.isChecked = isChecked
        } else {
            for (node in nodeCheckMap) {
                node.key.isChecked = false
            }
            nodeCheckMap.clear()
            nodeCheckMap[data] = true
            data.isChecked = isChecked
        }
        // Redraws every row so that the previously checked node's box is shown as cleared.
        notifyDataSetChanged()
    }

    /**
     * Looks up each child view once, when the holder is created. This adapter never sets icon.
     */
    class SearchViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        var cb: CheckBox
        var userName: TextView
        var icon: ImageView
        var sex: ImageView
        var orgName: TextView
        var jobNum: TextView
        var phoneNum: TextView
        var posName: TextView

        init {
            cb = itemView.findViewById(R.id.cb_select_tree)
            userName = itemView.findViewById(R.id.id_treenode_user_name)
            icon = itemView.findViewById(R.id.icon)
            sex = itemView.findViewById(R.id.sex)
            orgName = itemView.findViewById(R.id.id_treenode_orgstructname)
            jobNum = itemView.findViewById(R.id.id_treenode_jobnumber)
            phoneNum = itemView.findViewById(R.id.id_treenode_phonenumber)
            posName = itemView.findViewById(R.id.id_treenode_positionname)
        }
    }
}
