/*
 * Lists the approvals the current user started by filling in the base list activity's layout,
 * title, empty text, date-filter label, detail flow type and adapter mode. Each page request goes
 * to approvalManager.getMineList. Detail screens are opened for a result, so a successful return
 * reloads the list with the filter values the base class currently holds.
 */
package com.ixrenix.apaas.engine.newapproval.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.model.existprocess.ProcessList
import com.ixrenix.apaas.engine.newapproval.ui.base.BaseApprovalListActivity
import com.ixrenix.apaas.utils.CompletionCallback

class ApprovalMineListActivity : BaseApprovalListActivity() {
    companion object {
        fun startThis(context: Context) {
            val intent = Intent(context, ApprovalMineListActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.newapproval_activity_minelist
    }

    override fun getPageTitle(): String {
        return "我发起的审批"
    }

    override fun getEmptyTips(): String {
        return resources.getString(R.string.no_approvaled_data)
    }

    override fun getDateSearchTitle(): String {
        return "发起时间"
    }

    override fun getDetailFlowType(): String {
        return "1"
    }

    /**
     * The paging index and filter strings are forwarded unchanged and in the same order, and the
     * callback receives the ProcessList page or the failure.
     */
    override fun loadData(
        pageIndex: Int,
        queryStr: String,
        beginDate: String,
        endDate: String,
        types: String,
        status: String,
        callback: CompletionCallback<ProcessList>
    ) {
        approvalManager.getMineList(
            pageIndex,
            queryStr,
            beginDate,
            endDate,
            types,
            status,
            callback
        )
    }

    override fun startDetailActivity(intent: Intent) {
        startActivityForResult(intent, 4369)
    }

    /**
     * The request code is not checked, so any child activity that ends with RESULT_OK triggers a
     * reload, while a cancelled result leaves the list as it is. The refresh reuses the current
     * query, dates, types and status, so the active search is kept.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            //审批结果提交成功后，刷新当前页
            refresh(queryStr, beginDate, endDate, types, status)
        }
    }

    override fun getAdapterMode(): Int {
        return 0
    }
}
