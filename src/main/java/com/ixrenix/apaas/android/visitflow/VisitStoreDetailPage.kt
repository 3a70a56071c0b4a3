/*
 * Shows a store detail form page with a visit button and a miss button below it. After binding,
 * the page listens for data-request notifications. When a successful request with the store bean's
 * defaultFrom code arrives, it keeps the returned record as storeInfo and re-renders the buttons.
 * It then asks SpuCoreControll for the store's visit works and hands the result to
 * InitSpuVisitWorkInfoApply or InitSpuVisitWorkInfoRetry on the UI thread. A click opens a
 * work-choice dialog, the step list page for the only work, or the miss page, each passing
 * storeInfo along.
 */
package com.ixrenix.apaas.android.visitflow

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.DataRequestHandler
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.DataRequestBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.linkParamKey
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.engine.bizuiengine.pageStatusKey
import com.ixrenix.apaas.engine.bizuiengine.pageStatusNew
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.android.visitflow.bean.VisitStoreDetailPageBean
import com.ixrenix.apaas.android.visitflow.model.VisitWorkModel
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll
import com.ixrenix.apaas.widget.OnSafeClickListener


class VisitStoreDetailPage(pageBean: VisitStoreDetailPageBean): FormPage2(pageBean) {

    /**
     * The constructor takes a VisitStoreDetailPageBean, so this cast narrows the base class's
     * pageBean back to that type.
     */
    val storeDetailPageBean: VisitStoreDetailPageBean
        get() = pageBean as VisitStoreDetailPageBean

    /**
     * Only dataSubmitSubscription sets this. While it is null or empty, renderVisitButton hides
     * the whole button container.
     */
    private var storeInfo: Map<String, String>? = null
    /**
     * A non-empty array shows the visit button. With more than one entry, a click opens a choice
     * dialog instead of going straight to the step list.
     */
    var visitWorkModels: Array<VisitWorkModel>? = null

    /**
     * The observer is registered with this page as owner, so unbinding can remove it. The
     * notification's "params" entry is passed on unchecked and filtered in dataSubmitSubscription.
     * completionCallback runs at once, without waiting for any request.
     */
    override fun pageWillRunAfterBinding(completionCallback: () -> Unit) {
        GlobalObservable.addObserver(this, DataRequestHandler.observerKey) {
            dataSubmitSubscription((it as? Map<*, *>)?.get("params"))
        }
        completionCallback()
    }

    override fun unbinding() {
        super.unbinding()
        // Removing the observer here stops a closed page from reacting to later data requests.
        GlobalObservable.deleteObserverWithObserver(this)
    }

    override fun renderPageBody() {
        renderVisitButton()
        super.renderPageBody()
    }

    private lateinit var btnContainer: ViewGroup
    private lateinit var visitBtn: Button
    private lateinit var missBtn: Button
    /**
     * Views come from pageCallback once and are cached in the lateinit fields. If the callback is
     * not a Callback, nothing happens. Both buttons get an OnSafeClickImp, which tells them apart
     * by view identity.
     */
    fun renderVisitButton() {
        val callback = pageCallback as? Callback ?: return
        if (this::btnContainer.isInitialized.not()) {
            btnContainer = callback.getVisitButtonContainer()
        }
        if (this::visitBtn.isInitialized.not()) {
            visitBtn = callback.getVisitButton()
            visitBtn.setOnClickListener(OnSafeClickImp())
        }
        if (this::missBtn.isInitialized.not()) {
            missBtn = callback.getMissButton()
            missBtn.setOnClickListener(OnSafeClickImp())
        }
        // The local copy lets the null check smart-cast the mutable property.
        val storeInfo = storeInfo
        if (storeInfo == null || storeInfo.isEmpty()) {
            btnContainer.visibility = View.GONE
            return
        }
        val visitWorkModels = visitWorkModels
        if (visitWorkModels.isNullOrEmpty().not()) {
            visitBtn.visibility = View.VISIBLE
        } else {
            visitBtn.visibility = View.GONE
        }
        // The miss button depends only on whether a miss page code is configured, not on the
        // loaded works.
        if (storeDetailPageBean.storeDetailBean.missVisitPage.isNotEmpty()) {
            missBtn.visibility = View.VISIBLE
        } else {
            missBtn.visibility = View.GONE
        }
        // These flags can hide a button that would otherwise show, but never force one visible.
        // For example, works loaded and hiddenButtons["visit"] true still gives GONE.
        if (hiddenButtons["visit"] == true) visitBtn.visibility = View.GONE
        if (hiddenButtons["miss"] == true) missBtn.visibility = View.GONE
        // The container collapses when neither button shows, for example with no works loaded and
        // no miss page configured.
        if (visitBtn.visibility == View.GONE && missBtn.visibility == View.GONE) {
            btnContainer.visibility = View.GONE
        } else {
            btnContainer.visibility = View.VISIBLE
        }
    }

    // Expects [request bean, success flag, response data map]
    private fun dataSubmitSubscription(anyInfo: Any?) {
        // Every guard below drops a notification that does not fit the expected shape, without any
        // message.
        if (anyInfo !is Array<*>) {
            return
        }
        if (anyInfo.size != 3) {
            return
        }
        val req = anyInfo[0]
        val suc = anyInfo[1]
        val dataMap = anyInfo[2]
        if (req !is DataRequestBean) {
            return
        }
        if (suc != true) {
            return
        }
        if (dataMap !is Map<*, *>) {
            return
        }
        // Only the request that loads this page's store record is acted on. Other requests on the
        // same observer key pass by.
        if (storeDetailPageBean.storeDetailBean.defaultFrom != req.code) {
            return
        }
        // The first setter's name is the key under which the response holds the store record.
        val lastRequestName = req.setter.first().name
        if (lastRequestName.isEmpty()) {
            return
        }
        // A list gives its first record, as the page's setters take it. A missing or non-map entry
        // sets storeInfo to null, which hides the whole button container on the next render.
        val storeInfo = dataMap[lastRequestName].let { if (it is List<*>) it.firstOrNull() else it } as? Map<String, String>
        // The record is stored before rendering so the button check sees it.
        this.storeInfo = storeInfo
        renderVisitButton()
        // Works are loaded only when a record was found.
        if (storeInfo != null) {
            initSpuVisitWorkInfo(storeInfo)
        }
    }

    /** The store's visit works come from the visit server; the button shows once they arrive. */
    private fun initSpuVisitWorkInfo(storeInfo: Map<String, String>) {
        // This runs for each new record and each retry. Results are posted to the UI thread before
        // views are touched, and they are dropped if the page has no activity by then.
        InitSpuVisitWorkInfoOpenProgress(this).run()
        SpuCoreControll.initVisitWorkList(storeInfo, object : SpuCoreControll.SpuRequestCallBack {
            override fun onSuccess(result: ArrayList<Map<String, String>>) {
                activity?.runOnUiThread { InitSpuVisitWorkInfoApply(result, this@VisitStoreDetailPage).run() }
            }

            override fun onFailed(error: Exception) {
                activity?.runOnUiThread { InitSpuVisitWorkInfoRetry(this@VisitStoreDetailPage).run() }
            }
        })
    }

    /**
     * Does nothing without an activity or a loaded store. The positive button reruns the load with
     * the current storeInfo.
     */
    fun showRetryDialog() {
        val activity = activity ?: return
        val storeInfo = storeInfo ?: return
        MaterialDialog.Builder(activity).title("提示").content("加载失败，请重试")
            .positiveText("再试一次").negativeText("取消")
            .onPositive { _, _ -> initSpuVisitWorkInfo(storeInfo) }
            .show()
    }

    /**
     * renderVisitButton reads only the keys "visit" and "miss"; other codes are stored but have no
     * effect.
     */
    private val hiddenButtons = mutableMapOf<String, Boolean>()

    /** VisitWork.setVisitButtonHidden: code "visit" or "miss", flag "1" hides and "0" shows the button. */
    fun setVisitButtonHidden(code: String, flag: String) {
        // Any flag other than "1" counts as shown, for example "0" or "true".
        hiddenButtons[code] = flag == "1"
        renderVisitButton()
    }

    /** Goes on with the store's last unfinished visit, as the visit start does. */
    fun visitLast(activity: Activity, objects: Map<String, Any>) {
        // Returns silently when no store has loaded. The new VisitQuick receives this page's
        // cached work list.
        val quick = VisitQuick(activity, storeInfo ?: return, null)
        quick.visitWorkModels = visitWorkModels
        quick.visitLast(activity, objects)
    }

    private fun gotoMissPage(activity: Activity, storeInfo: Map<String, String>) {
        val params = mutableMapOf<String, Any>()
        params.putAll(storeInfo)
        // The status key is set after the store fields, so it overrides any store field with the
        // same name.
        params[pageStatusKey] = pageStatusNew
        try {
            // A failure to start the page is shown as an alert instead of being thrown.
            FormPageActivityEntry.start(activity, storeDetailPageBean.storeDetailBean.missVisitPage, mutableMapOf(linkParamKey to params))
        } catch (e: Exception) {
            activity.showExceptionAlert(e)
        }
    }

    private fun presentVisitStepChoiceList(
        activity: Activity, storeInfo: Map<String, String>,
        visitWorkModels: Array<VisitWorkModel>,
    ) {
        // The item order matches visitWorkModels, so which in onSelection indexes the chosen work
        // directly.
        val list = visitWorkModels.map { it.workName }
        MaterialDialog.Builder(activity)
            .title("请选择拜访流程")
            .titleGravity(GravityEnum.CENTER)
            .negativeText("取消")
            .canceledOnTouchOutside(false)
            .theme(Theme.LIGHT)
            .contentColor(Color.BLACK)
            .items(list)
            .itemsColor(Color.BLACK)
            .itemsCallbackSingleChoice(
                -1,
                object : MaterialDialog.ListCallbackSingleChoice {
                    override fun onSelection(
                        dialog: MaterialDialog,
                        itemView: View,
                        which: Int,
                        text: CharSequence,
                    ): Boolean {
                        // The dialog is dismissed explicitly, and returning true accepts the
                        // selection.
                        dialog.dismiss()
                        gotoVisitStepListPage(activity, storeInfo, visitWorkModels[which])
                        return true
                    }
                },
            ).show()
    }

    private fun gotoVisitStepListPage(
        activity: Activity, storeInfo: Map<String, String>,
        visitWorkModel: VisitWorkModel,
    ) {
        val params = mutableMapOf<String, Any>()
        params.putAll(storeInfo)
        // The form's current property values are added after the store fields, so a property whose
        // key matches a store field wins.
        params.putAll((dataVMSet.readVM {
            ValueFetcher.fetchPropertiesValue(
                uiFlyCodePage,
                it,
                storeDetailPageBean.storeDetailBean.properties.map { propertyBean -> GetterPropertyMixture(propertyBean) })
        }!!).bizData)
        // The target page finds the params under the bean's name, which is also passed as
        // metaName.
        val name = storeDetailPageBean.storeDetailBean.name
        val extra = mutableMapOf<String, Any>()
        extra["metaName"] = name
        extra[name] = params
        // The chosen work travels as its raw data, which the step list reads.
        extra[VisitWorkConst.visitWork] = visitWorkModel.raw
        try {
            FormPageActivityEntry.start(activity, storeDetailPageBean.storeDetailBean.pageCode, extra)
        } catch (e: Exception) {
            activity.showExceptionAlert(e)
        }
    }

    /**
     * The host view must implement this; otherwise renderVisitButton does nothing.
     */
    interface Callback: FormPage2Callback {
        fun getVisitButtonContainer(): ViewGroup
        fun getVisitButton(): Button
        fun getMissButton(): Button
    }

    inner class OnSafeClickImp: OnSafeClickListener() {
        override fun onSafeClick(v: View) {
            // Clicks are ignored until a store record has loaded and while the page has no
            // activity.
            if (storeInfo == null) {
                return
            }
            val activity = activity ?: return
            if (v == visitBtn) {
                // With no works nothing happens, one work goes straight to its step list, and
                // several open the choice dialog.
                if (visitWorkModels.isNullOrEmpty()) {
                    return
                }
                if (visitWorkModels!!.size > 1) {
                    presentVisitStepChoiceList(activity, storeInfo!!, visitWorkModels!!)
                } else {
                    gotoVisitStepListPage(activity, storeInfo!!, visitWorkModels!!.first())
                }
            } else if (v == missBtn) {
                gotoMissPage(activity, storeInfo!!)
            }
        }
    }
}
