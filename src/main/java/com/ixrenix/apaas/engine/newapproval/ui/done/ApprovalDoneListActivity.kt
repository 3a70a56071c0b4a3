/*
 * Supplies the done-list variant of a shared approval list screen. Each override hands the base
 * activity its layout, title, empty-state text, date-filter label, detail flow type and adapter
 * mode, and loadData sends page queries to approvalManager.getDoneList. Detail screens are opened
 * for a result, and a RESULT_OK return reloads the list with the current filters.
 */
package com.ixrenix.apaas.engine.newapproval.ui.done

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.model.existprocess.ProcessList
import com.ixrenix.apaas.engine.newapproval.ui.base.BaseApprovalListActivity
import com.ixrenix.apaas.utils.CompletionCallback

class ApprovalDoneListActivity : BaseApprovalListActivity() {
    companion object{
        fun startThis(context: Context) {
            val intent = Intent(context, ApprovalDoneListActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int = R.layout.newapproval_activity_donelist

    override fun getPageTitle(): String = "已办"

    override fun getEmptyTips(): String = resources.getString(R.string.no_approvaled_data)

    override fun getDateSearchTitle(): String = "处理时间"

    override fun getDetailFlowType(): String = "1"

    override fun loadData(
        pageIndex: Int,
        queryStr: String,
        beginDate: String,
        endDate: String,
        types: String,
        status: String,
        callback: CompletionCallback<ProcessList>
    ) {
        approvalManager.getDoneList(pageIndex, queryStr, beginDate, endDate, types, status, callback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the flag is already in place while the base class runs its
        // own setup.
        isLimited = true
        super.onCreate(savedInstanceState)
    }

    override fun startDetailActivity(intent: Intent) {
        // onActivityResult does not check this request code, so any RESULT_OK result triggers the
        // refresh.
        startActivityForResult(intent, 4369)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // Reuses the query text, date range, types and status held by the base class, so the
            // reloaded list keeps the user's filters.
            refresh(queryStr, beginDate, endDate, types, status)
        }
    }

    override fun getAdapterMode(): Int = 2
}
