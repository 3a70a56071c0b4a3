package com.ixrenix.apaas.android.visitflow.activity

import android.content.Intent
import com.ixrenix.apaas.android.lightform.LightFormActivity
import com.ixrenix.apaas.android.visitflow.VisitLightFormRequestHelper
import com.ixrenix.apaas.android.visitflow.VisitWorkConst
import com.ixrenix.apaas.android.visitflow.VisitWorkNavigation
import com.ixrenix.apaas.android.visitflow.bean.VisitLightFormSkipSubmitBean
import com.ixrenix.apaas.android.visitflow.bean.VisitLightFormSubmitBean
import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.CompletionCallback

/**
 * A visit step whose form is a light form: the page's "complete" submits the step through
 * [VisitLightFormRequestHelper], then the visit moves on to its next step; so does the
 * navigation bar's skip ("跳过", where the step may be skipped) with the reason asked for.
 */
class VisitLightFormActivity : LightFormActivity() {
    private val requestHelper by lazy { VisitLightFormRequestHelper(groupId) }

    override fun finishCompletion(params: Map<String, Any>?, callback: () -> Unit) {
        @Suppress("UNCHECKED_CAST")
        val raw = intent.getSerializableExtra(VisitWorkConst.visitWorkStep) as? Map<String, String>
        if (raw == null) {
            callback.invoke()
            return
        }
        val vws = VisitWorkStepModel(raw)
        val bean = VisitLightFormSubmitBean().apply {
            pageCode = intent.getStringExtra(PAGE_CODE) ?: ""
            collectionid = params?.get("collectionid")?.toString() ?: ""
            submitter = UserInfo.accountInfo?.mbCode ?: ""
            submittername = UserInfo.accountInfo?.userInfoName ?: ""
            submittertime = TrueTimeService.getTrueTime()
            customerid = VisitWorkNavigation.storeInfo?.get("id") ?: ""
            customertype = VisitWorkNavigation.storeInfo?.get("customertype") ?: ""
            customerstatusid = VisitWorkNavigation.visitCustomerStatusId
            setPropertyValueMap()
        }
        requestHelper.submitVisitFlow(vws, bean, false, vws.stepName, object : CompletionCallback<Boolean> {
            override fun successHandler(result: Boolean) {
                callback.invoke()
                VisitWorkNavigation.gotoNextStep(this@VisitLightFormActivity, vws)
            }
        })
    }

    override fun navBarRightMenuClick() {
        startActivityForResult(Intent(this, VisitSkipActivity::class.java), VisitSkipActivity.requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val reason = data?.getStringExtra(VisitSkipActivity.reasonKey)
        @Suppress("UNCHECKED_CAST")
        val raw = intent.getSerializableExtra(VisitWorkConst.visitWorkStep) as? Map<String, String>
        if (requestCode != VisitSkipActivity.requestCode || reason == null || raw == null) return
        val vws = VisitWorkStepModel(raw)
        val bean = VisitLightFormSkipSubmitBean().apply {
            pageCode = intent.getStringExtra(PAGE_CODE) ?: ""
            submitter = UserInfo.accountInfo?.mbCode ?: ""
            submittername = UserInfo.accountInfo?.userInfoName ?: ""
            submittertime = TrueTimeService.getTrueTime()
            customerid = VisitWorkNavigation.storeInfo?.get("id") ?: ""
            customertype = VisitWorkNavigation.storeInfo?.get("customertype") ?: ""
            customerstatusid = VisitWorkNavigation.visitCustomerStatusId
            skipreason = reason
            setPropertyValueMap()
        }
        requestHelper.skipSubmit(vws, bean, false, vws.stepName, object : CompletionCallback<Boolean> {
            override fun successHandler(result: Boolean) {
                runOnUiThread {
                    finish()
                    VisitWorkNavigation.gotoNextStep(this@VisitLightFormActivity, vws)
                }
            }
        })
    }

    override fun onDestroy() {
        requestHelper.cancel()
        super.onDestroy()
    }
}
