/*
 * Backs a form field for choosing report recipients, shown through a RecipientView. Rows pushed in
 * while no click is loading are taken as the current recipients: they are stored in
 * lastRecipientList and shown as text. A click with an "onclicked" handler sets isLoadingOptions,
 * so rows arriving during that event become the option list instead. On success, a node tree is
 * built off the main thread and a picker opens. The picker's result replaces selectedNodes.
 * fetchValue joins the user ids of selectedNodes, or of lastRecipientList when no nodes exist yet.
 */
package com.ixrenix.quarora.form.viewmodel

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Toast

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.form.model.RecipientViewBean
import com.ixrenix.quarora.util.ApaasUtils

import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

import ixrenix.quarora.workreports.ActivityInnerService
import ixrenix.quarora.workreports.model.RecipientConvertModel
import ixrenix.quarora.workreports.model.RecipientListModel
import ixrenix.quarora.workreports.model.WriteReportModel
import ixrenix.quarora.workreports.recipient.Node
import ixrenix.quarora.workreports.recipient.NodePinyinComparator
import ixrenix.quarora.workreports.recipient.model.RecipientBean
import ixrenix.quarora.workreports.view.ConfirmReipientManager
import ixrenix.quarora.workreports.view.RecipientView

class RecipientViewModel : FormControlViewModel(), SimpleValueProtocol, ComplexValueProtocol, ConstraintCheckProtocol {

    companion object {
        /**
         * No picker result yet. Node marks come from lastRecipientList.
         */
        private const val TYPE_UNSELECT = -1
        /**
         * The picker has returned at least once. Later rebuilds re-mark the nodes from
         * selectedNodes.
         */
        private const val TYPE_RECIPIENT = -2
    }

    private var selectedType = TYPE_UNSELECT

    /**
     * True from the start of the click event until its completion callback. While it is set,
     * updateValueData keeps incoming rows as options instead of treating them as a selection.
     */
    internal var isLoadingOptions = false

    /**
     * Raw option rows keyed by "orgid", "parentorgid", "userid" and similar names.
     * updateSelectedNodes reads them.
     */
    private lateinit var recipientList : List<Map<String, Any?>>
    /**
     * Each updateSelectedOption call appends to this list. writeReport holds the same list object.
     */
    private lateinit var lastRecipientList : MutableList<WriteReportModel.RecipientList>
    private var allRecipientNodes : List<Node<RecipientBean>>? = null
    /**
     * Stays null until a rebuild derives it or a picker returns. Once non-null, fetchValue uses it
     * alone, even when it is empty.
     */
    private var selectedNodes : List<Node<RecipientBean>>? = null
    private var rootNode: Node<RecipientBean>? = null

    private lateinit var writeReport: WriteReportModel
    private lateinit var allRecipientList : CopyOnWriteArrayList<RecipientBean>

    /**
     * Throws ClassCastException if model is not a RecipientViewBean.
     */
    private val theModel: RecipientViewBean get() = model as RecipientViewBean

    override fun clone(): Any {
        return super.clone()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        // The lateinit fields are set before any event runs, since the other methods read them and
        // an unset lateinit throws.
        recipientList = arrayListOf()
        lastRecipientList = arrayListOf()
        allRecipientList = CopyOnWriteArrayList()
        writeReport = WriteReportModel()
        val onClickEvent = getEvent("onclicked")
        execEvent2(getEvent("onload"))

        val clickListener = object : RecipientView.RecipientClickListener {
            override fun onRecipientClick(v: View) {
                onClickEvent?.run {
                    // A missing event or a blank handler makes the click do nothing.
                    if (!handler.isNullOrEmpty()) {
                        isLoadingOptions = true
                        execEvent2(onClickEvent, object: EventCompletionCallback {
                            override fun handler(result: Boolean) {
                                // Cleared before branching, so later updateValue calls count as
                                // selections again.
                                isLoadingOptions = false
                                if (result) {
                                    updateNodesAndJumpActivityTask()
                                } else {
                                    Toast.makeText(context, translate(ApaasUtils.getResourcesString(R.string.error_get_serverdata)), Toast.LENGTH_SHORT).show()
                                }
                            }
                        })
                    }
                }
            }
        }
        val contentView = RecipientView(context, null, 0, clickListener).apply {
            setRecipientView(title, placeholder, isReadonly, isRequired)
            setViewObservable(this@RecipientViewModel)
        }
        // Gives the behavior the shared writeReport, whose lastRecipientList updateSelectedOption
        // later fills.
        behavior?.refresh(FormViewData(writeReport))
        return contentView
    }

    override fun updateValue(values: UpdateValue, setterMixture: SetterMixture?) {
        if (!values.dataIsMap()) {
            return
        }
        // The property list must be non-empty, which also guarantees that setterMixture is
        // non-null for the !! below. A null keyName looks up the "" key.
        if (!setterMixture?.properties.isNullOrEmpty()) {
            val map = values.convertToMap() ?: return
            val value = UpdateValue(map[setterMixture?.keyName ?: ""])
            updateValueData(value, setterMixture!!.properties)
        }
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        var ids = ""
        selectedNodes?.run {
            // A null userid adds an empty segment, so ids "a", null, "c" give "a,,c".
            for (i: Int in selectedNodes!!.indices) {
                val data = selectedNodes!![i].data
                if (data != null) {
                    val temp: String = data.userid ?: ""
                    ids += temp
                    if (i != selectedNodes!!.size - 1) {
                        ids += ","
                    }
                }
            }
        }
        selectedNodes?.run {
            // Returns here whenever selectedNodes is non-null, even when it is empty and ids is
            // "".
            return ids
        }
        // This fallback is reached only while no node selection exists.
        lastRecipientList.run {
            for (i in 0 until size) {
                val recipient = lastRecipientList[i]
                val temp: String = recipient.userid ?: ""
                ids += temp
                if (i != lastRecipientList.size - 1) {
                    ids += ","
                }
            }
        }
        return ids
    }

    private fun updateValueData(values: UpdateValue, properties: List<SetterPropertyMixture>) {
        if (values.dataIsList()) {
            val list = values.convertToList() ?: return
            // Non-list or empty data leaves the current state untouched.
            if (list.isEmpty()) {
                return
            }
            if (isLoadingOptions) {
                recipientList = list
                return
            }
            updateSelectedOption(list, properties)
            updateView()
        }
    }

    private fun updateSelectedOption(values: List<Map<String, Any?>>, properties: List<SetterPropertyMixture>) {
        // component name -> key name in the data rows
        val keyMap = LinkedHashMap<String?, String?>()
        for (mixture in properties) {
            keyMap[mixture.component] = mixture.keyName
        }
        values.forEach { map ->
            val recipientList = WriteReportModel.RecipientList()
            recipientList.userid = map[keyMap["userid"]] as? String ?: ""
            val userName = (map[keyMap["username"]] as? String).let {
                if (it.isNullOrEmpty()) {
                    ""
                } else {
                    it
                }
            }
            val orgName = (map[keyMap["orgname"]] as? String).let {
                if (it.isNullOrEmpty()) {
                    ""
                } else {
                    "-$it"
                }
            }
            val position = (map[keyMap["positionname"]] as? String).let {
                if (it.isNullOrEmpty()) {
                    ""
                } else {
                    "-$it"
                }
            }
            // For username "u", orgname "o" and positionname "p" the result is "u-o-p". With
            // orgname missing it is "u-p".
            recipientList.nameStation = "${userName}${orgName}${position}"
            lastRecipientList.add(recipientList)
        }
        writeReport.lastRecipientList = lastRecipientList
    }

    private fun updateView() {
        behavior ?: return
        // A non-empty node selection takes priority over the raw previous list.
        if (!selectedNodes.isNullOrEmpty()) {
            updateViewWithSelectModel(selectedNodes!!)
            return
        }

        writeReport.lastRecipientList ?: return
        var content = ""
        for (i in 0 until writeReport.lastRecipientList.size) {
            // At most 15 names are shown, followed by "...". Twenty entries give names 0 to 14,
            // comma-separated, then "...", while the count passed is still 20.
            if(i > 15){
                continue
            }else if(i==15){
                content += "..."
            }else if(i == 14 || i == writeReport.lastRecipientList.size - 1){
                content += writeReport.lastRecipientList[i].nameStation
            } else {
                content += "${writeReport.lastRecipientList[i].nameStation},"
            }
        }
        (behavior as? RecipientView)?.setRecipientText(content, writeReport.lastRecipientList.size)
    }

    /**
     * 更新数据并且跳转页面
     */
    internal fun updateNodesAndJumpActivityTask() {
        (context as? Activity)?.run {
            // The dialog opens only for an Activity context, but it is closed in every case.
            ProgressDialog.Continue.open(this, translate(ApaasUtils.getResourcesString(R.string.upload_data_waiting)))
        }
        // The tree is built off the main thread. Closing the dialog and opening the picker happen
        // back on the main thread, and only after the build.
        Dispatcher.threadIfNeed {
            updateSelectedNodes()
            Dispatcher.main {
                ProgressDialog.Continue.close()
                jumpToActivity()
            }
        }
    }

    /**
     * Synchronized so that two overlapping clicks cannot clear and refill allRecipientList, or
     * swap the tree, at the same time.
     */
    @Synchronized
    private fun updateSelectedNodes() {
        recipientList.run {
            //线程同步，确保只有一个线程去更新部门所有员工的信息
            allRecipientList.clear()

            for (i in 0 until size) {
                // Only rows that carry a "parentorgid" key become tree members. Other rows are
                // dropped.
                if (this[i].containsKey("parentorgid")) {
                    val recipientBean: RecipientBean = RecipientBean()
                    recipientBean.organId = this[i]["orgid"] as? String
                    recipientBean.parentOrganId = this[i]["parentorgid"] as? String
                    recipientBean.userid = this[i]["userid"] as? String
                    recipientBean.avator = this[i]["photo"] as? String
                    recipientBean.name = this[i]["username"] as? String
                    recipientBean.station = this[i]["positionname"] as? String
                    recipientBean.positionID = this[i]["position"] as? String
                    recipientBean.organName = this[i]["orgname"] as? String
                    recipientBean.fullName = this[i]["fullorgname"] as? String
                    recipientBean.type = this[i]["type"] as? String
                    recipientBean.pinyin = this[i]["pinyin"] as? String
                    allRecipientList.add(recipientBean)
                }
            }

            // The tree is rebuilt from scratch on every click, so marks are reapplied below.
            val nodeAndNodeList: RecipientListModel = RecipientConvertModel.getRootNodeAndNodeList(allRecipientList)
            rootNode = nodeAndNodeList.rootNode
            allRecipientNodes = nodeAndNodeList.allNodeList

            // After a picker result, the earlier nodes are re-marked in the new tree. Before one,
            // the marks come from the pushed recipients.
            when(selectedType) {
                TYPE_RECIPIENT -> {
                    RecipientConvertModel.updateSelectNodes(selectedNodes, allRecipientNodes)
                }
                TYPE_UNSELECT -> {
                    RecipientConvertModel.updateSelectNodesByLastSelect(lastRecipientList, allRecipientNodes)
                }
            }

            // Before any picker result, when prior recipients exist, the selection is read back
            // from the tree and reordered to match lastRecipientList.
            if (lastRecipientList.isNotEmpty() && selectedType == TYPE_UNSELECT) {
                selectedNodes = RecipientConvertModel.getSelectNodes(rootNode)
                selectedNodes = RecipientConvertModel.updateSelectNodesOrder(selectedNodes, lastRecipientList)
            }
        }
    }

    private fun jumpToActivity() {
        // A skipType of 1 opens the inner picker. Any other value, including a null view, opens
        // the confirm screen.
        if ((getView(context) as? RecipientView)?.skipType == 1) {
            ActivityInnerService.startInnerActivity(context,
                allRecipientNodes, selectedNodes, rootNode,
                {
                    it?.run {
                        selectedType = TYPE_RECIPIENT
                        // needorder "2" keeps the picker's order. Any other value sorts by pinyin.
                        selectedNodes = if (theModel.needorder.equals("2")) {
                            it
                        } else {
                            updateSelectNodes(it)
                        }
                        updateViewWithSelectModel(selectedNodes ?: emptyList())
                    }
                }, "", "")
        } else {
            // selectedNodes stays null until an earlier picker result or a restored previous
            // value; an empty list is passed in that case.
            ConfirmReipientManager.startActivity(context, isReadonly, selectedNodes ?: arrayListOf(), {
                it?.run {
                    selectedType = TYPE_RECIPIENT
                    // An empty result clears the selection as is. A non-empty one is sorted.
                    selectedNodes = if (it.isEmpty()) {
                        it
                    } else {
                        updateSelectNodes(it)
                    }
                    updateViewWithSelectModel(selectedNodes ?: emptyList())
                }
            })
        }
    }

    /**
     * 根据数据更新界面
     */
    private fun updateViewWithSelectModel(nodeList: List<Node<RecipientBean>>) {
        // Does nothing when there is no activity. The view is fetched again for each call.
        activity?.run {
            (getView(this) as? RecipientView)?.setOrganSelectRecipientId(nodeList)
            (getView(this) as? RecipientView)?.setOrganSelectedRecipient(nodeList)
            (getView(this) as? RecipientView)?.setSelectType(selectedType)
            (getView(this) as? RecipientView)?.tvRecipientSetText()
        }
    }

    /**
     * Sorts the given list in place with NodePinyinComparator and returns the same list, so the
     * list must be mutable at runtime.
     */
    private fun updateSelectNodes(node: List<Node<RecipientBean>>): List<Node<RecipientBean>>{
        //设置默认排序
        Collections.sort(node, NodePinyinComparator())
        return node
    }

    /**
     * The per-property setter is ignored. Only the UpdateValue overload above changes state.
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
    }

}
