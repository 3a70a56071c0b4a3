/*
 * Backs a work-report form control. It loads a report template and previously used recipients
 * through engine events, shows them in a WriteWorkReportView, lets the user pick recipients from
 * an organisation tree, and submits the report. Event results come back through
 * updateValue(UpdateValue, ...). That method either fills the report model via updateData or,
 * while requestReceiver is set, stores the organisation rows that updateSelectNodes turns into a
 * recipient tree. Outgoing payloads are built by fetchValue(GetterMixture) from type and
 * submitModel. initView must run first, since it creates the models that later methods dereference
 * with !!.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.view.View
import android.widget.Toast
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.form.model.WriteWorkReportBean
import com.ixrenix.quarora.util.ApaasUtils
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import ixrenix.quarora.workreports.ActivityInnerService
import ixrenix.quarora.workreports.model.RecipientConvertModel
import ixrenix.quarora.workreports.model.WriteReportModel
import ixrenix.quarora.workreports.recipient.Node
import ixrenix.quarora.workreports.recipient.NodePinyinComparator
import ixrenix.quarora.workreports.recipient.model.RecipientBean
import ixrenix.quarora.workreports.view.WriteWorkReportView

class WriteWorkReportViewModel : FormControlViewModel(), SimpleValueProtocol, ComplexValueProtocol {
    /**
     * Template type sent as templettype. It starts at TYPE_UNSELECT and is changed by setModel or
     * by an expression value of "1", "2" or "3".
     */
    private var type: Int = TYPE_UNSELECT

    /**
     * Stays -1 until the user confirms a selection in the recipient picker, after which it is
     * TYPE_RECIPIENT. It decides how updateSelectNodes pre-selects tree nodes.
     */
    private var selectType = -1
    /**
     * Rows of the latest accepted event result. updateSelectNodes reads organisation rows from it,
     * and updateData uses its size to find the last row.
     */
    private var resultList: List<Map<String, Any?>>? = null
    /**
     * Recipients parsed from organisation rows. It is a copy-on-write list because
     * updateSelectNodes fills it off the main thread.
     */
    private var allRecipientList: CopyOnWriteArrayList<RecipientBean>? = null
    var mContext: Context? = null
    private var allRecipientNodes: List<Node<RecipientBean>>? = null
    private var selectNodes: List<Node<RecipientBean>>? = null
    private var rootNode: Node<RecipientBean>? = null
    private var writeReport: WriteReportModel? = null
    private var lastRecipientList: MutableList<WriteReportModel.RecipientList>? = null
    private var submitModel: WriteReportModel.SubmitReportModel? = null
    /**
     * Set just before getAllRecipient runs, so that the next event result is treated as the
     * organisation list instead of report data.
     */
    private var requestReceiver = false

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        // Casts the model without a check, so this control expects a WriteWorkReportBean; any
        // other bean type throws.
        type = (model as WriteWorkReportBean).workReportType
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        this.mContext = context
        // Fresh models are created here, before the events fire, so that result handling and
        // fetchValue find them non-null.
        writeReport = WriteReportModel()
        allRecipientList = CopyOnWriteArrayList()
        lastRecipientList = mutableListOf()
        submitModel = WriteReportModel.SubmitReportModel()
        execEvent2(getEvent("getWorkReportTemplate"))
        execEvent2(getEvent("getLastRecipient"))

        return WriteWorkReportView(context, type, object : WriteWorkReportView.WriteReportListener {
            override fun submitNewReport(submitReportModel: WriteReportModel.SubmitReportModel) {
                submitModel = submitReportModel
                // The submitted model is stored before the event runs, so that fetchValue, which
                // builds payloads from submitModel, returns these fields.
                execEvent2(getEvent("submitDailyWorkReport"))
            }

            override fun onRecipientClick(view: View) {
                // The flag must be set before the event runs, because the result arrives through
                // updateValue, which checks it.
                requestReceiver = true
                execEvent2(getEvent("getAllRecipient"), object : EventCompletionCallback {
                    override fun handler(result: Boolean) {
                        if (!result) {
                            val resourcesString: String =
                                ApaasUtils.getResourcesString(R.string.error_get_serverdata)
                            Toast.makeText(mContext, translate(resourcesString), Toast.LENGTH_SHORT).show()
                        } else {
                            // On success resultList holds the organisation rows, so the tree can
                            // be built and the picker opened.
                            updateNodesAndJumpActivityTask()
                        }
                    }
                })
            }
        }) as FormViewBehavior<*>
    }


    private fun updateNodesAndJumpActivityTask() {
        // Tree building moves off the main thread if needed. The picker starts on the main thread
        // only after the nodes are ready.
        Dispatcher.threadIfNeed {
            updateSelectNodes()
            Dispatcher.mainIfNeed {
                jumpActivity()
            }
        }
    }

    /**
     * Synchronized so that overlapping calls rebuild the shared list and node fields one at a
     * time.
     */
    @Synchronized
    private fun updateSelectNodes() {
        // If no org-tree rows have arrived, the tree is rebuilt from the recipients kept from the
        // previous call.
        if (resultList != null && resultList!!.any { it.containsKey("parentorgid") }) {
            allRecipientList!!.clear()
            val allRecipientMap = resultList!!
            // Only rows carrying parentorgid become recipients; rows without it are skipped.
            // Missing or non-string values become null fields.
            for (allRecipientMapIndex in allRecipientMap.indices) {
                val currentMapObj: Map<String, Any?> = allRecipientMap[allRecipientMapIndex]
                if (currentMapObj.containsKey("parentorgid")) {
                    val recipientBean = RecipientBean()
                    recipientBean.organId = currentMapObj["orgid"] as? String
                    recipientBean.parentOrganId = currentMapObj["parentorgid"] as? String
                    recipientBean.userid = currentMapObj["userid"] as? String
                    recipientBean.avator = currentMapObj["photo"] as? String
                    recipientBean.name = currentMapObj["username"] as? String
                    recipientBean.station = currentMapObj["positionname"] as? String
                    recipientBean.organName = currentMapObj["orgname"] as? String
                    recipientBean.fullName = currentMapObj["fullorgname"] as? String
                    recipientBean.type = currentMapObj["type"] as? String
                    recipientBean.pinyin = currentMapObj["pinyin"] as? String
                    allRecipientList!!.add(recipientBean)
                }
            }
        }
        val recipientListModel =
            RecipientConvertModel.getRootNodeAndNodeList(allRecipientList)
        rootNode = recipientListModel.rootNode
        allRecipientNodes = recipientListModel.allNodeList
        // With no picker result yet, nodes are pre-selected from the last recipients loaded by
        // updateData. After a pick, the previous selection is reapplied to the rebuilt nodes.
        if (selectType == -1) {
            RecipientConvertModel.updateSelectNodesByLastSelect(lastRecipientList, allRecipientNodes)
        } else if (selectType == TYPE_RECIPIENT) {
            RecipientConvertModel.updateSelectNodes(selectNodes, allRecipientNodes)
        }
        // The selection is read back from the tree, so selectNodes refers to the rebuilt node
        // objects.
        selectNodes = RecipientConvertModel.getSelectNodes(rootNode)
    }

    companion object {
        /**
         * TYPE_UNSELECT is the initial value of type.
         */
        private const val TYPE_UNSELECT = -1
        private const val TYPE_RECIPIENT = 2
    }

    private fun jumpActivity() {
        // The callback runs when the picker returns a selection. It marks the selection as
        // user-made, sorts it and pushes it into the view, then asks the view to update its
        // recipient text.
        ActivityInnerService.startInnerActivity(
            getContext(),
            allRecipientNodes,
            selectNodes,
            rootNode,
            { list ->
                selectType = TYPE_RECIPIENT
                selectNodes = updateSelectNodes(list!!)
                (getView(context) as WriteWorkReportView).setOrganSelectRecipientId(selectNodes)
                (getView(context) as WriteWorkReportView).setOrganSelectedRecipient(selectNodes)
                (getView(context) as WriteWorkReportView).setSelectType(selectType)
                (getView(context) as WriteWorkReportView).tvRecipientSetText()
            }, "", ""
        )
    }

    /**
     * Sorts the given list in place with NodePinyinComparator and returns the same list object,
     * not a copy.
     */
    private fun updateSelectNodes(node: MutableList<Node<RecipientBean>>): MutableList<Node<RecipientBean>> {
        Collections.sort(node, NodePinyinComparator())
        return node
    }

    /**
     * Splits rows by content. A row with workreportsummary fills the previous report's id, plan
     * and summary, using empty strings for missing values. A row without parentorgid is taken as a
     * previous recipient.
     */
    private fun updateData(mapList: List<Map<String, Any?>>) {
        for (mapListIndex in mapList.indices) {
            val currentMap: Map<String, Any?> = mapList[mapListIndex]
            if (currentMap.containsKey("workreportsummary")) {
                writeReport!!.reportId = (currentMap["workreportid"] as? String) ?: ""
                writeReport!!.lastplan = (currentMap["workreportplan"] as? String) ?: ""
                writeReport!!.preSummary = (currentMap["workreportsummary"] as? String) ?: ""
            } else if (!currentMap.containsKey("parentorgid")) {
                val recipientList = WriteReportModel.RecipientList()
                recipientList.userid = currentMap["userid"] as? String

                val username = if (currentMap["username"] != null)
                    currentMap["username"].toString() else ""
                val orgName = if (currentMap["orgname"] != null)
                    currentMap["orgname"].toString() else ""
                val positionName = if (currentMap["position"] != null)
                    currentMap["position"] as? String else ""

                // Non-empty parts are joined with "-". For example, username A, an empty orgname
                // and position B give "A-B".
                val nameStationList = arrayListOf<String>()
                if (username.isNotEmpty()) {
                    nameStationList.add(username)
                }
                if (orgName.isNotEmpty()) {
                    nameStationList.add(orgName)
                }
                if (!positionName.isNullOrEmpty()) {
                    nameStationList.add(positionName)
                }
                recipientList.nameStation = nameStationList.joinToString("-")
                // Entries accumulate across calls; only initView replaces the list.
                lastRecipientList!!.add(recipientList)
                // The list is attached to the report when the row index equals resultList's last
                // index. This matches because callers set resultList to the same rows first; a
                // single map gives index 0 and size 1.
                if (null != resultList && mapListIndex == resultList!!.size - 1) {
                    writeReport!!.lastRecipientList = lastRecipientList
                }
            }
        }
    }

    /**
     *  表达式赋值
     */
    override fun updateValue(value: Any?, setterPropertyMixture: SetterPropertyMixture?) {
        // Non-null values are converted with toString before the type check.
        updateValue(setterPropertyMixture?.component, value?.toString())
    }

    /**
     *  表达式取值
     */
    override fun fetchValue(getterPropertyMixture: GetterPropertyMixture?): String {
        // Expressions always read an empty string from this control.
        return ""
    }


    private fun updateValue(component: String?, value: String?) {
        if (value != null) {
            // Any value other than "1", "2" or "3" leaves type unchanged.
            when (value) {
                "1" -> type = 1
                "2" -> type = 2
                "3" -> type = 3
            }

        }
    }


    /**
     *  执行事件赋值
     */
    override fun updateValue(value: UpdateValue, setterMixture: SetterMixture?) {
        // Only map results are handled. The payload sits under the setter's keyName, or under an
        // empty key when no setter is given.
        if (!value.dataIsMap()) return
        val mapValue = value.convertToMap() ?: return

        val key = setterMixture?.keyName ?: ""
        val obj = mapValue[key]
        val updateValue = UpdateValue(obj)
        // The flag is cleared by the first event result after it is set. Only a non-empty list is
        // stored as recipients.
        if (requestReceiver) {
            requestReceiver = false
            // If the result is not a list or is empty, updateSelectNodes works from the previous
            // resultList.
            val resultList = updateValue.convertToList() ?: return
            if (resultList.isEmpty()) return
            this.resultList = resultList
        } else {
            if (updateValue.dataIsMap()) {
                val currentMap = updateValue.convertToMap()
                if (currentMap != null) {
                    // A single map is stored as a one-row list so that updateData's last-row check
                    // against resultList holds.
                    resultList = listOf(currentMap)
                    updateData(mutableListOf(currentMap))
                }
            }

            if (updateValue.dataIsList()) {
                val currentList = updateValue.convertToList() ?: return
                // An empty or non-list result returns before the refresh, so the view keeps its
                // current data.
                if (currentList.isEmpty()) return
                resultList = currentList
                updateData(currentList)
            }

            // The view is redrawn with the report model after a map result or a non-empty list.
            behavior?.refresh(FormViewData(writeReport))
        }
    }

    /**
     *  执行事件取值
     */
    override fun fetchValue(getterMixture: GetterMixture?): FetchedValue {

        val returnMap = mutableMapOf<String, Any>()
        val mapData = mutableMapOf<String, Any>()
        // type is sent as text: for example, 2 becomes "2", and while unselected it is "-1".
        mapData["templettype"] = "$type"

        // Report fields default to empty strings. Until a report is submitted, the blank
        // submitModel from initView yields empty values.
        if (null != submitModel) {
            mapData["workreportid"] = submitModel!!.workreportid ?: ""
            mapData["workreportsummary"] = submitModel!!.workreportsummary ?: ""
            mapData["workreportplan"] = submitModel!!.workreportplan ?: ""
            mapData["workreporttype"] = submitModel!!.workreporttype ?: ""
            mapData["timerange"] = submitModel!!.timerange ?: ""
            mapData["sendUserList"] = submitModel!!.sendUserList ?: ""
        }
        val key = getterMixture?.keyName ?: ""
        // The payload is placed under the getter's keyName, or under an empty key when no getter
        // is given.
        returnMap[key] = mapData
        return FetchedValue(returnMap)
    }
}
