/*
 * Shows a list of rule conditions; each row has a heading, a nested child list of its objects and
 * values, a result badge, and controls to enter and leave an edit mode. setData loads the
 * Conditions. onBindViewHolder then picks each row's visible controls from isReadOnly, the
 * Condition's isEditing flag and its indicator definitions, builds a fresh child adapter, and
 * calls checkResult to derive and store the Condition's mConditionvalue and show the badge. Clicks
 * and child callbacks change isEditing or values on the shared Condition objects, call
 * notifyItemChanged to rebind the row, and report to the outer ItemCallBackListener.
 */
package com.ixrenix.apaas.widget.view.rulevalidator

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.bean.Condition
import com.ixrenix.apaas.widget.bean.ConditionExpression
import com.ixrenix.apaas.widget.bean.Indicatordefine
import com.ixrenix.apaas.widget.bean.ObjectItem
import com.ixrenix.apaas.widget.bean.ObjectValue
import com.ixrenix.apaas.widget.manager.IconDataManager

/**
 * Binds one row per Condition, with a nested list of its objects, a pass/fail badge and
 * modify/confirm/cancel controls. Each row renders in modify mode while its Condition's
 * isEditing is true.
 */
class RuleValidatorAdapter :
    RecyclerView.Adapter<RuleValidatorAdapter.RuleValidatorAdapterVH>() {
    /**
     * Holds the caller's Condition references, not copies, so binding writes isEditing, objects
     * and mConditionvalue back onto the caller's objects.
     */
    private val mList = mutableListOf<Condition>()

    /**
     * A single flag for the whole adapter; every handler that changes it copies it at once into
     * the clicked row's isEditing, which is what binding actually reads.
     */
    private var isModify: Boolean = false
    private var isReadOnly = false
    private var conditionExpression: ConditionExpression? = null

    /**
     * Replaces the rows and the expression whose operator picks the joining label, then redraws
     * every row.
     */
    fun setData(list: MutableList<Condition>, conditionExpression: ConditionExpression?) {
        mList.clear()
        mList.addAll(list)
        this.conditionExpression = conditionExpression
        notifyDataSetChanged()
    }

    //    构造viewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RuleValidatorAdapterVH(
        LayoutInflater.from(parent.context).inflate(R.layout.layout_rule_validator_item, parent, false)
    )

    override fun onBindViewHolder(holder: RuleValidatorAdapterVH, position: Int) {
        val condition = mList[position]
        // The joining label sits between a row and the next one, so the last row hides it; with
        // three conditions, rows 0 and 1 show it. A null expression or operator falls back to "1".
        if (position < mList.size - 1) {
            val operator = conditionExpression?.operator ?: "1"
            if (operator == "1") {
                holder.tvOperator.text = "且同时满足"
            } else {
                holder.tvOperator.text = "或满足"
            }
            holder.tvOperator.visibility = View.VISIBLE
        } else {
            holder.tvOperator.visibility = View.GONE
        }
        // Read-only rows hide modify, confirm and the divider whatever the row's editing state.
        if (!isReadOnly) {
            if (condition.isEditing) {
                holder.layoutModify.visibility = View.GONE
                holder.divider.visibility = View.VISIBLE
                var indicator: Indicatordefine? = null
                // Confirm and cancel are offered only when at least one indicator definition has
                // inputmode "1".
                for (indicatordefine in condition.indicatordefines) {
                    if (indicatordefine.inputmode == "1") {
                        indicator = indicatordefine
                        break
                    }
                }
                if (indicator != null) {
                    holder.layoutModifyConfirm.visibility = View.VISIBLE
                } else {
                    holder.layoutModifyConfirm.visibility = View.GONE
                }
            } else {
                // Outside edit mode, the modify link needs both an object with a non-empty
                // mConditionvalue and an inputmode "1" indicator; when it is hidden, the divider
                // is hidden too.
                var itemHasValue: ObjectItem? = null
                for (objectItem in condition.objects) {
                    if (!TextUtils.isEmpty(objectItem.mConditionvalue)) {
                        itemHasValue = objectItem
                        break
                    }
                }
                if (itemHasValue != null) {
                    var indicator: Indicatordefine? = null
                    for (indicatordefine in condition.indicatordefines) {
                        if (indicatordefine.inputmode == "1") {
                            indicator = indicatordefine
                            break
                        }
                    }
                    if (indicator != null) {
                        holder.layoutModify.visibility = View.VISIBLE
                        holder.divider.visibility = View.VISIBLE
                    } else {
                        holder.layoutModify.visibility = View.GONE
                        holder.divider.visibility = View.GONE
                    }
                } else {
                    holder.divider.visibility = View.GONE
                    holder.layoutModify.visibility = View.GONE
                }
                holder.layoutModifyConfirm.visibility = View.GONE
            }
        } else {
            holder.layoutModify.visibility = View.GONE
            holder.divider.visibility = View.GONE
            holder.layoutModifyConfirm.visibility = View.GONE
        }
        // Confirm keeps the edited values: each value containing a dot is parsed with SafeParser
        // and passed through formatClean, and lastValue is overwritten so a later cancel returns
        // to these values.
        holder.confrim.setOnClickListener {
            for (objectItem in condition.objects) {
                for (objectValue in objectItem.mValueList) {
                    objectValue.isFocus = false
                    if (objectValue.value.contains(".")) {
                        objectValue.value = formatClean(SafeParser.safeToFloat(objectValue.value))
                        objectValue.lastValue = objectValue.value
                    } else {
                        objectValue.value = objectValue.value
                        objectValue.lastValue = objectValue.value
                    }
                }
            }
            isModify = false
            condition.isEditing = isModify
            notifyItemChanged(position)
            itemListener?.itemModifyClick()
            // 隐藏键盘
            val inputManager =
                holder.itemView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The keyboard is dismissed with the row's window token after the row leaves edit
            // mode.
            inputManager.hideSoftInputFromWindow(holder.itemView.windowToken, 0)
        }
        // Cancel restores every value from lastValue, recomputes through RuleValidatorCalculate
        // (calculateItem before calculateCondition) and reruns checkResult, so the badge matches
        // the restored numbers before listeners are told.
        holder.cancel.setOnClickListener {
            for (objectItem in condition.objects) {
                for (objectValue in objectItem.mValueList) {
                    objectValue.isFocus = false
                    objectValue.value = objectValue.lastValue
                }
            }
            RuleValidatorCalculate.calculateItem(condition)
            RuleValidatorCalculate.calculateCondition(condition)
            isModify = false
            condition.isEditing = isModify
            notifyItemChanged(position)
            checkResult(position, holder)
            // Cancel always passes false here, while the child callback forwards whatever flag the
            // child supplies.
            itemListener?.itemConditionvalueChange(false)
            itemListener?.itemModifyClick()
            // 隐藏键盘
            val inputManager =
                holder.itemView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(holder.itemView.windowToken, 0)
        }
        // A new child adapter on each bind takes the row's isEditing and the current isReadOnly values.
        val rvChildAdapter = RuleValidatorChildAdapter(condition.isEditing, isReadOnly)
        holder.rv.layoutManager = NoScrollNoRecycleLayoutManager(holder.itemView.context)
        holder.rv.adapter = rvChildAdapter
        // Allowing zero recycled views for view type 0 means child rows of that type are never
        // pooled for reuse.
        holder.rv.recycledViewPool.setMaxRecycledViews(0, 0)
        // 条件项没有对象时，默认设置为全部
        if (condition.objects.isEmpty()) {
            // The replacement is stored on the Condition itself, so it persists across binds and
            // is in place before setData and checkResult read objects.
            condition.objects = mutableListOf(ObjectItem("all", condition.scopename))
        }
        rvChildAdapter.setData(condition)
        rvChildAdapter.setItemClickListener(object : RuleValidatorChildAdapter.ItemCallBackListener {

            // When the child reports itemModifyClick, this row leaves edit mode. Focus is cleared
            // on every value of the row before it is redrawn, and the outer itemModifyClick is not
            // called.
            override fun itemModifyClick() {
                isModify = false
                condition.isEditing = isModify
                clearFocus(position)
                notifyItemChanged(position)
            }

            // Re-evaluates this row's badge on each value change before passing the flag outward.
            override fun itemConditionvalueChange(bool: Boolean) {
                checkResult(position, holder)
                itemListener?.itemConditionvalueChange(bool)
            }
        })
        //设置结果
        checkResult(position, holder)
        holder.tv.text = condition.conditionname
        holder.tv.paint.isFakeBoldText = true
        // Entering edit mode redraws the row, so the child adapter is rebuilt with isEditing true.
        holder.tvModify.setOnClickListener {
            isModify = true
            condition.isEditing = isModify
            notifyItemChanged(position)
            itemListener?.itemModifyClick()
        }
    }

    /**
     * position must be a valid index into mList.
     */
    fun clearFocus(position: Int) {
        for (objectItem in mList[position].objects) {
            for (objectValue in objectItem.mValueList) {
                objectValue.isFocus = false
            }
        }
    }

    /**
     * Derives the row's result from its objects and writes it to condition.mConditionvalue. The
     * result is "1" when every value of every object has mConditionvalue "1", otherwise "0". For
     * example, objects whose values carry ["1"] and ["1","0"] give "0". If no value is filled in,
     * mConditionvalue is reset to empty and the badge hidden, even when a non-"0" indicator
     * exists.
     */
    fun checkResult(position: Int, holder: RuleValidatorAdapterVH) {
        val condition = mList[position]
        var indicator: Indicatordefine? = null
        for (indicatordefine in condition.indicatordefines) {
            if (indicatordefine.inputmode != "0") {
                indicator = indicatordefine
                break
            }
        }
        // noIndicator is true only when there are no indicator definitions or every one has
        // inputmode "0".
        val noIndicator = indicator == null
        val operator = condition.indicatorsExpression.operator
        var isEmpty = true
        condition.objects.let { objects ->
            if (objects.isNotEmpty()) {
                // isEmpty stays true until one value anywhere is non-blank; the labelled break
                // stops at the first such value.
                loop@ for (objectItem in objects) {
                    val values = objectItem.mValueList
                    if (values.isEmpty()) continue@loop
                    for (objectValue in values) {
                        if (objectValue.value.isNotBlank()) {
                            isEmpty = false
                            break@loop
                        }
                    }
                }
            }
        }
        // With no objects, or with every value blank and no non-"0" indicator, the badge is hidden
        // and mConditionvalue is left unchanged.
        if (condition.objects.isNotEmpty() && (!isEmpty || !noIndicator)) {
            var itemResult = "1"
            var itemHasResult: ObjectItem? = null
            for (objectItem in condition.objects) {
                // Objects with an empty value list are skipped, so they never make the result "0".
                if (objectItem.mValueList.isNotEmpty()) {
                    var itemN: ObjectValue? = null
                    for (objectValue in objectItem.mValueList) {
                        if (objectValue.mConditionvalue == "1") {
                            continue
                        } else {
                            itemN = objectValue
                            break
                        }
                    }
                    if (itemN != null) {
                        itemHasResult = objectItem
                        break
                    } else {
                        continue
                    }
                }
            }
            if (itemHasResult != null) {
                itemResult = "0"
            }
            if (isEmpty) {
                condition.mConditionvalue = ""
                holder.layoutResult.visibility = View.GONE
            } else {
                condition.mConditionvalue = itemResult
                setResult(itemResult, holder)
            }
        } else {
            holder.layoutResult.visibility = View.GONE
        }
    }

    /**
     * Any result other than "1", including an empty string, renders the failing style.
     */
    fun setResult(result: String, holder: RuleValidatorAdapterVH) {
        if (result == "1") {
            val icon = IconDataManager.getIcon(
                holder.itemView.context,
                "checkmark",
                holder.itemView.context.getColor(R.color.green),
                16
            )
            holder.iv.setImageBitmap(icon)
            holder.tvItemResult.text = "达标"
            holder.tvItemResult.setTextColor(Color.parseColor("#09AA57"))
            holder.layoutResult.setBackgroundResource(R.drawable.bg_rule_item_qualified)
        } else {
            val icon = IconDataManager.getIcon(
                holder.itemView.context,
                "close",
                holder.itemView.context.getColor(R.color.red),
                16
            )
            holder.iv.setImageBitmap(icon)
            holder.tvItemResult.text = "不达标"
            holder.tvItemResult.setTextColor(Color.parseColor("#F43F4F"))
            holder.layoutResult.setBackgroundResource(R.drawable.bg_rule_item_unqualified)
        }
        holder.layoutResult.visibility = View.VISIBLE
    }

    //    数量
    override fun getItemCount() = mList.size

    /**
     * Looks up each child view of the row layout once, when the holder is created.
     */
    class RuleValidatorAdapterVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rv: RecyclerView = itemView.findViewById(R.id.rv_rule_validator_mode_item)
        var iv: ImageView = itemView.findViewById(R.id.iv_rule_item_result)
        var tvModify: TextView = itemView.findViewById(R.id.tv_modify_rule_item)
        var tvOperator: TextView = itemView.findViewById(R.id.tv_rule_item_operator)
        var tv: TextView = itemView.findViewById(R.id.tv_rule)
        var tvItemResult: TextView = itemView.findViewById(R.id.tv_rule_item_result)
        var layoutResult: LinearLayout = itemView.findViewById(R.id.layout_rule_item_result)
        var layoutModify: LinearLayout = itemView.findViewById(R.id.layout_modify)
        var layoutModifyConfirm: LinearLayout = itemView.findViewById(R.id.layout_modify_confirm)
        var cancel: TextView = itemView.findViewById(R.id.tv_modify_rule_item_cancel)
        var confrim: TextView = itemView.findViewById(R.id.tv_modify_rule_item_confirm)
        var divider: View = itemView.findViewById(R.id.divider)
    }

    /**
     * Takes effect on the next bind, since no redraw is requested here.
     */
    fun setReadOnly(readOnly: Boolean) {
        isReadOnly = readOnly
    }

    // 联动的接口 变量
    private var itemListener: ItemCallBackListener? = null

    /**
     * itemConditionvalueChange carries the flag from a child value change, or false after cancel.
     * itemModifyClick fires when a row enters edit mode, confirms or cancels.
     */
    interface ItemCallBackListener {
        fun itemConditionvalueChange(bool: Boolean)
        fun itemModifyClick()
    }

    // 联动的方法 设置
    fun setItemClickListener(listener: ItemCallBackListener) {
        this.itemListener = listener
    }

}
