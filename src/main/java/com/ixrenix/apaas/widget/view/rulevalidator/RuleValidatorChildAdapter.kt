/*
 * Shows one row per object in split mode (indicatormode "1") or a single combined row otherwise.
 * Each row shows its object names as text chips and holds a nested
 * RuleValidatorIndicatordefinesAdapter for the indicator inputs. setData supplies the Condition
 * and its objects; each bind builds a fresh child adapter from the filtered indicator definitions
 * and the shared ObjectItem list. When the child reports an edit, the value is written into the
 * matching ObjectItem's mValueList. checkResult then recomputes each object's overall
 * mConditionvalue, and the change is forwarded to the listener given to setItemClickListener.
 */
package com.ixrenix.apaas.widget.view.rulevalidator

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.bean.Condition
import com.ixrenix.apaas.widget.bean.Indicatordefine
import com.ixrenix.apaas.widget.bean.ObjectItem
import com.ixrenix.apaas.widget.bean.ObjectValue

/**
 * isModify and isReadOnly are passed unchanged to every child adapter created in onBindViewHolder,
 * where they decide whether each input can be edited.
 */
class RuleValidatorChildAdapter(
    var isModify: Boolean,
    var isReadOnly: Boolean
) : RecyclerView.Adapter<RuleValidatorChildAdapter.RuleValidatorChildAdapterVH>() {
    /**
     * Objects held by this adapter; setData appends without clearing, so each call adds the given
     * objects after any already present.
     */
    private val mList: MutableList<ObjectItem> = mutableListOf()
    private var mData: Condition? = null
    private var itemListener: ItemCallBackListener? = null
    fun setData(data: Condition) {
        this.mData = data
        mList.addAll(data.objects)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RuleValidatorChildAdapterVH {
        return RuleValidatorChildAdapterVH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_rule_validator_child_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RuleValidatorChildAdapterVH, position: Int) {
        val objectname: String
        val iDatas = mutableListOf<Indicatordefine>()
        val objectKey: String
        // Split mode: the row shows one object and only the indicators that define a target for
        // that object's key; mKey on each matching Indicatordefine is overwritten with this key.
        if (mData?.indicatormode == "1") {//分体
            objectname = mList[position].objectname
            objectKey = mList[position].objectkey
            mData?.indicatordefines?.forEach { item ->
                val itemAll = item.targetvalues.find { it.objectkey == objectKey }
                if (itemAll != null) {
                    item.mKey = objectKey
                    iDatas.add(item)
                }
            }
        } else {//合体
            // Combined mode: all object names are joined with trailing spaces, split back into
            // chips below, and the child is built with the key "all".
            objectname = run {
                var re = ""
                mList.forEach { position ->
                    re += position.objectname + " "
                }
                re
            }
            // mData is asserted non-null here, so setData must have been called before this row is
            // bound.
            iDatas.addAll(mData?.indicatordefines!!)
            objectKey = "all"
        }
        val childAdapter = RuleValidatorIndicatordefinesAdapter(isModify, objectKey, isReadOnly)
        holder.rv.layoutManager = NoScrollNoRecycleLayoutManager(holder.itemView.context)
        holder.rv.adapter = childAdapter
        // View type 0 is the default type, and a limit of 0 keeps the nested list from reusing its
        // row views.
        holder.rv.recycledViewPool.setMaxRecycledViews(0, 0)
        // Chips are rebuilt on every bind because the holder may have shown another row before.
        holder.flexLayout.removeAllViews()
        val list = objectname.split(" ")
        list.forEach {
            // Empty pieces left by the trailing or doubled spaces are skipped.
            if (TextUtils.isEmpty(it)) return@forEach
            TextView(holder.itemView.context).apply {
                layoutParams = FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT
                )
                setTextColor(Color.parseColor("#303133"))
                textSize = 14f
                text = "$it  "
                holder.flexLayout.addView(this)
            }
        }
        // The child adapter reads mValueList and appends to it, so every object is given a list
        // before setData.
        mList.forEach { item ->
            if (item.mValueList == null) {
                item.mValueList = mutableListOf()
            }
        }
        childAdapter.setData(iDatas, mList)
        childAdapter.setItemClickListener(childListener)
    }

    private val childListener = object : RuleValidatorIndicatordefinesAdapter.ItemCallBackListener {
        override fun itemModifyClick() {
            itemListener?.itemModifyClick()
        }

        override fun itemConditionvalueChange(
            indicatorid: String, value: String, mKey: String, bool: Boolean
        ) {
            // The edit lands on the object whose objectkey equals the child's key; the "--"
            // placeholder is stored as empty, and an indicator with no entry gets a new
            // ObjectValue.
            mList.find { it.objectkey == (mKey) }?.let { item ->
                item.mValueList?.run {
                    var itemIndicator = find { it.indicatorid == (indicatorid) }
                    val itemValue = if (value == "--") "" else value
                    if (itemIndicator == null) {
                        itemIndicator = ObjectValue(indicatorid, "", itemValue)
                        add(itemIndicator)
                    } else {
                        itemIndicator.value = itemValue
                    }
                }
            }
            // Object results are recomputed before the outer listener is called, so that listener
            // sees the updated flags.
            checkResult()
            itemListener?.itemConditionvalueChange(bool)
        }
    }

    /**
     * Applies the same AND/OR folding as RuleValidatorCalculate.calculateCondition to the objects
     * held here, relying on the per-value flags that the child's checkResult writes.
     */
    fun checkResult() {
        if (mData?.indicatorsExpression?.operator == "1") {
            //且
            mList.forEach { item ->
                val isNotSatisfied =
                    item.mValueList.find { item -> item.mConditionvalue != "1" }
                if (isNotSatisfied != null) {
                    item.mConditionvalue = "0"
                } else {
                    item.mConditionvalue = "1"
                }
            }

        } else {
            //或
            mList.forEach { item ->
                item.mValueList.forEach {
                    val isSatisfied = item.mValueList.find { it.mConditionvalue == "1" }
                    if (isSatisfied != null) {
                        item.mConditionvalue = "1"
                    } else {
                        item.mConditionvalue = "0"
                    }
                }
            }
        }
    }

    class RuleValidatorChildAdapterVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rv: RecyclerView = itemView.findViewById(R.id.rv_rule_validator_mode_child_item)
        var flexLayout: FlexboxLayout = itemView.findViewById(R.id.flex_layout)
    }

    override fun getItemCount(): Int {
        // Split mode shows one row per object in mData, or 1 if objects is null; any other mode,
        // including before setData, shows a single row.
        return if (mData?.indicatormode == "1") {
            mData?.objects?.size ?: 1
        } else {
            1
        }
    }

    interface ItemCallBackListener {
        fun itemConditionvalueChange(bool: Boolean)
        fun itemModifyClick()
    }

    fun setItemClickListener(listener: ItemCallBackListener) {
        this.itemListener = listener
    }
}
