/*
 * Shows a work report detail page. Each time the view will display, the "getWorkReportDetail"
 * event runs. The engine then pushes data through updateValue: a map fills the report header, and
 * a list fills the added-content or comment list. Every update refreshes the view with the one
 * shared detail model. When the user submits a comment, the listener stores it and runs
 * "submitComment" and then "refreshComment", while fetchValue passes the stored comment's id and
 * text to the engine. Pull-to-refresh runs "refreshComment" and stops the spinner when the event
 * finishes.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import ixrenix.quarora.workreports.model.WorkReportDetailModel
import ixrenix.quarora.workreports.view.WorkReportDetailView

class WorkReportDetailViewModel : FormViewModel(), ComplexValueProtocol {

    /**
     * One model is mutated in place across updates and handed to the view on each refresh.
     */
    private val detail = WorkReportDetailModel()
    private var submitCommentBean: WorkReportDetailModel.detailComment = WorkReportDetailModel.detailComment()
    private var requestTimes: Int = 0

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return WorkReportDetailView(context, listener)
    }

    override fun viewWillDisplay() {
        execEvent2(getEvent("getWorkReportDetail"))
    }

    override fun updateValue(value: UpdateValue, setterMixture: SetterMixture?) {
        // The outer value must be a map. The setter's keyName selects the inner value, which is
        // either a map (the header) or a list (added content or comments).
        if (!value.dataIsMap()) return
        val cm = value.convertToMap()?.get(setterMixture?.keyName)
        val detailMap = UpdateValue(cm)
        if (detailMap.dataIsMap()) {
            val detailData = detailMap.convertToMap() ?: return
            // Any field that is not a String becomes null through as?.
            detail.detailId = detailData["workreportid"] as? String
            detail.detailAvator = detailData["createopphoto"] as? String
            detail.detailName = detailData["createopname"] as? String
            detail.detailCreateTime = detailData["timerange"] as? String
            detail.detailType = detailData["workreporttype"] as? String
            detail.detailSummary = detailData["workreportsummary"] as? String
            detail.detailPlan = detailData["workreportplan"] as? String
            detail.detailReceiver = detailData["senduserlist"] as? String
            refreshView()
            return
        }else if(detailMap.dataIsList()){
            val list = detailMap.convertToList() ?: return
            // An empty list returns without a refresh, so the existing lists are kept.
            if(list.isEmpty()) return
            // Only the first row decides which list is cleared. If the first row is added content,
            // comment rows later in the same list are appended to the old comments without
            // clearing them. Rows with neither key are skipped.
            if(list[0].containsKey("addedcontent")){
                detail.addList.clear()
            }
            if(list[0].containsKey("commentuserphoto")){
                detail.commentList.clear()
            }
            list.forEach {
                if(it.containsKey("addedcontent")){
                    val add = WorkReportDetailModel.detailAdd()
                    add.addtext = it["addedcontent"] as? String
                    add.addtime = it["createtime"] as? String
                    detail.addList.add(add)
                }else if(it.containsKey("commentuserphoto")){
                    val comment = WorkReportDetailModel.detailComment()
                    comment.commentAvator = it["commentuserphoto"] as? String
                    comment.commentName = it["commentusername"] as? String
                    comment.commentText = it["commentcontent"] as? String
                    comment.commentTime = it["createtime"] as? String
                    detail.commentList.add(comment)
                }
            }
        }
        refreshView()
    }

    private fun refreshView(){
        // Before the view exists, updates are kept in detail and appear on the next refresh.
        val behavior = behavior ?:return
        behavior.refresh(FormViewData(detail))
    }

    override fun fetchValue(getterMixture: GetterMixture?): FetchedValue {
        val result: MutableMap<String, Any?> = mutableMapOf()
        // Produces {keyName: {workreportid: commentId, commentcontent: commentText}} from the last
        // submitted comment, or from the default empty bean before any submit.
        submitCommentBean.let {
            result[getterMixture?.keyName ?: ""] = mapOf<String,Any?>(
                "workreportid" to it.commentId,
                "commentcontent" to it.commentText
            )
        }
        return FetchedValue(result as Map<String, Any>)
    }

    private val listener: WorkReportDetailView.WorkReportDetailListener = object : WorkReportDetailView.WorkReportDetailListener{
        override fun submitComment(submit: WorkReportDetailModel.detailComment) {
            submitCommentBean = submit
            // "refreshComment" runs after the submit completes, whether the result is true or
            // false.
            execEvent2(getEvent("submitComment"), object : EventCompletionCallback{
                override fun handler(result: Boolean) {
                    execEvent2(getEvent("refreshComment"))
                }
            })
        }

        override fun refreshAdd(swipeReLayout: SwipeRefreshLayout) {
            val event = getEvent("refreshComment")
            // Without a "refreshComment" event the spinner stops at once. Otherwise it stops when
            // the event completes.
            if(event == null){
                swipeReLayout.isRefreshing = false
                return
            }
            execEvent2(event, object : EventCompletionCallback{
                override fun handler(result: Boolean) {
                    swipeReLayout.isRefreshing = false
                }
            })
        }
    }
}
