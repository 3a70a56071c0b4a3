/*
 * Builds the comment timeline for a process instance and submits new comments or added members,
 * using a DetailViewModel for all data and requests. init must run before any other method.
 * refreshData finds the trace group of the current task, turns the reviews and attachments of
 * every trace in that group into time-sorted items, and records the group's other assignees in
 * memberList. sendData and confirmAdded submit through detailVM. On success they reload the detail
 * and call refreshData. getSelections uses memberList to drop members who are already present.
 */
package com.ixrenix.apaas.engine.newapproval.ui.comm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.person.MemberTree
import com.ixrenix.apaas.engine.newapproval.ui.detail.DetailViewModel
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.widget.view.objpicker.bean.Node

import java.text.SimpleDateFormat
import java.util.ArrayList

class CommViewModel : ViewModel() {
    /**
     * Starts as an empty list, so observers get a value before the first refresh.
     */
    private val _list = MutableLiveData<List<CommDataItem>>().apply {
        value = ArrayList()
    }
    val list: LiveData<List<CommDataItem>> = _list

    /**
     * Set only by init; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var detailVM: DetailViewModel

    /**
     * Assignees of the current group, excluding the logged-in user, all pre-checked. refreshData
     * never clears it, so entries persist across refreshes; only a successful confirmAdded empties
     * it.
     */
    val memberList: MutableList<Node> = mutableListOf()

    fun init(detailVM: DetailViewModel) {
        this.detailVM = detailVM
    }

    fun getTitle(): String {
        return detailVM.processInstanceName
    }

    private val commentList: MutableList<CommDataItem> = mutableListOf()
    /**
     * parse throws ParseException when an afTime string does not start with this pattern, which
     * aborts refreshData.
     */
    private var formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    fun refreshData() {
        commentList.clear()
        // If no trace has the detail's taskId, groupId stays empty and only traces whose group
        // equals it are collected.
        var groupId = ""
        detailVM.processDetail.apply {
            for (item in this.processTraces) {
                if (item.taskId == this.taskId) {
                    groupId = item.group
                    break
                }
            }

            for (item in this.processTraces) {
                if (groupId == item.group) {

                    // Requires a loaded account, because the !! throws when accountInfo is null.
                    if (item.assigneeCode.isNotBlank() && item.assigneeCode != UserInfo.accountInfo!!.mbCode) {
                        // The check on keyValue keeps memberList free of duplicates.
                        if (memberList.map { it.keyValue }.contains(item.assigneeCode).not()) {
                            memberList.add(
                                Node().apply {
                                    keyValue = item.assigneeCode
                                    textValue = item.assignee
                                    isChecked = true
                                }
                            )
                        }

                    }

                    item.reviews.forEach { reviews ->
                        commentList.add(
                            CommDataItem(
                                type = COMM_TXT,
                                from = "${item.assignee}(${item.postName})",
                                date = formatter.parse(reviews.afTime).time,
                                content = reviews?.afMsg ?: ""
                            )
                        )
                    }
                    item.attachments.forEach { attachment ->
                        commentList.add(
                            CommDataItem(
                                type = COMM_ATTACHMENT,
                                from = "${item.assignee}(${item.postName})",
                                date = formatter.parse(attachment.afTime).time,
                                content = attachment?.afMsg ?: ""
                            )
                        )
                    }
                }
            }
            // sortedBy is stable, so items with equal times keep trace order, with reviews before
            // attachments. For example, a review at 5 ms and an attachment at 3 ms come out as the
            // attachment first.
            _list.value = commentList.sortedBy { it.date }.toMutableList()
        }
    }

    fun getSelectionList(callback: CompletionCallback<MemberTree>) {
        detailVM.getAddedSelectionList(callback)
    }

    /**
     * A failed submit reaches only the callback's default failHandler, and the list is not
     * refreshed.
     */
    fun sendData(comment: String) {
        detailVM.applyWithComment(comment, object : CompletionCallback<ApplyProcessInstance> {
            override fun successHandler(result: ApplyProcessInstance) {
                detailVM.initData(object : CompletionCallback<ProcessDetail> {
                    override fun successHandler(result: ProcessDetail) {
                        refreshData()
                    }
                })
            }

            override fun failHandler(e: Exception) {
                super.failHandler(e)
            }
        })
    }

    fun permissionAdded(): Boolean {
        return detailVM.permissionAdded()
    }

    /**
     * An empty result means every selected member was already present, so nothing is sent. On
     * success, memberList is cleared so refreshData rebuilds it from the reloaded traces.
     */
    fun confirmAdded(selection: List<Node>) {
        val comment = getSelections(selection)
        if (comment.isNotEmpty())
            detailVM.applyWithCommentAdded(comment, object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(result: ApplyProcessInstance) {
                    memberList.clear()
                    detailVM.initData(object : CompletionCallback<ProcessDetail> {
                        override fun successHandler(result: ProcessDetail) {
                            refreshData()
                        }
                    })
                }
            })
    }

    /**
     * Comma-joins the keys of the selected nodes that are not yet in memberList. For example,
     * existing [A] and selection [A,B,C] give "B,C", because the substring drops the trailing
     * comma.
     */
    private fun getSelections(selection: List<Node>) : String {
        val builder = StringBuilder()
        var preMemberList = memberList.map { it.keyValue }
        selection.filter {
            preMemberList.contains(it.keyValue).not()
        }.forEach {
            builder.append(it.keyValue).append(",")
        }
        return if (builder.length > 0) builder.toString().substring(0, builder.length - 1) else String()
    }
}
