/*
 * Starts a normal customer visit or a lost-visit entry for one store, given as a string map read
 * by its "id" and "customertype" keys. A static entry point replaces the current instance.
 * Callback-based SpuCoreControll requests are then awaited in a GlobalScope coroutine, and the
 * visit status rows are stored in VisitWorkNavigation.visitConfigInfoCopy, where searchVisitConfig
 * and isDayMulti read every switch. After loading, gotoStartVisit chooses between the old
 * last-visit check and the complete-visit check, which may show dialogs about visits paused at
 * other customers. The flow ends by opening a visit step list through VisitWorkNavigation, another
 * store's form page, or the lost-visit form.
 */
package com.ixrenix.apaas.android.visitflow

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixrenix.apaas.android.visitflow.model.VisitWorkModel
import com.ixrenix.apaas.android.visitflow.spu.VisitDownTimerManager
import com.ixrenix.apaas.android.visitflow.spu.VisitSProductFormActivity
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.category.PageProbeManager
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll
import com.ixrenix.smart.widget.spu.utils.putPageCode
import com.ixrenix.smart.widget.spu.utils.putQuery
import com.ixrenix.smart.widget.spu.utils.putTitle
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Holds the Activity only through a WeakReference, so every UI step first asks activityAlive and
 * stops quietly once the page is gone; storeInfo is read for "id" and "customertype", and
 * pageProbeManager is passed through to the step list page.
 */
class VisitQuick(activity: Activity, private var storeInfo: Map<String, String>, private val pageProbeManager: PageProbeManager?){

    /** 拜访配置信息 */
    internal var visitWorkModels : Array<VisitWorkModel>? = null

    /** 逻辑模块所在的Activity */
    private val activity: WeakReference<Activity> = WeakReference(activity)

    /** 用途 id */
    private var purposeids = mutableListOf<String>()

    /** 标识是否需要梳理拜访用途 **/
    private var needpurposeFlag = false

    /** 标识是否在拜访计划范围内 **/
    private var inVisitFlag = true


    companion object {

        /**
         * Only the most recent instance is kept here; coroutines and callbacks started by an
         * earlier instance keep their own reference and still run to the end.
         */
        private var visitQuick: VisitQuick? = null

        fun startVisit(activity: Activity, storeInfo: Map<String, String>, pageProbeManager:PageProbeManager?) = init(activity, storeInfo, pageProbeManager).startVisit()

        fun startLostVisit(activity: Activity, storeInfo: Map<String, String>, pageProbeManager:PageProbeManager?) = init(activity, storeInfo, pageProbeManager).startLostVisit()

        /**
         * Clears the previous instance before building a new one, so each start works on fresh
         * flags, purpose ids and activity reference.
         */
        private fun init(activity: Activity, storeInfo: Map<String, String>, pageProbeManager:PageProbeManager?): VisitQuick {
            this.deinit()
            visitQuick = VisitQuick(activity, storeInfo,pageProbeManager)
            return visitQuick!!
        }

        private fun deinit() {
            visitQuick = null
        }

        /**
         * gotoLastStoreDetailPage compares against this value to add a "storeid" entry next to
         * "id" in the page query.
         */
        val STORE_CUSTOMER: Int = 1
        val CHANNEL_CUSTOMER: Int = 2
    }

    /**
     * The permission check runs before any loading; the callback passed as next runs only after
     * initVisitData has handed it to finishVisitData or failVisitData.
     */
    fun startVisit() {
        val activity = activityAlive() ?: return
        if (!SpuCoreControll.checkPermission(SpuCoreControll.VISIT_MODULE_KEY)) {
            TipDialog.showTip(activity, "提示", "当前API仅支持新访销，请升级新访销")
            return
        }

        initVisitData(next = {
            // 有走访数据跳转步骤列表页；无走访数据提示用户刷新页面
            if (!visitWorkModels.isNullOrEmpty() == true) {
                gotoStartVisit()
            } else {
                TipDialog.showTip(activity, "提示", "该客户拜访配置已更新，请刷新页面")
            }
        })
    }

    /**
     * Same gate as startVisit, but the load fetches only the visit status rows, with no work list
     * and no plan check.
     */
    fun startLostVisit() {
        val activity = activityAlive() ?: return
        if (!SpuCoreControll.checkPermission(SpuCoreControll.VISIT_MODULE_KEY)) {
            TipDialog.showTip(activity, "提示", "当前API仅支持新访销，请升级新访销")
            return
        }

        initLostVisitData(next = {
            // 未开启关闭失访配置且不是指定的客户类型时跳转失访页，否则提示用户刷新页面
            if (!searchVisitConfig(SpuCoreControll.VISIT_CLOSE_CONFIG_KEY) && !storeInfo["customertype"].equals("1722144740876619776")) {
                gotoMissPage()
            } else {
                TipDialog.showTip(activity, "提示", "该客户拜访配置已更新，请刷新页面")
            }
        })
    }

    /**
     * Returns null when the Activity was collected, is finishing or is destroyed; each dialog,
     * toast and navigation step depends on this check.
     */
    fun activityAlive(): Activity? {
        val activity = this.activity.get() ?: return null
        return if (activity.isFinishing || activity.isDestroyed) null else activity
    }

    /**
     * The order matters: the prepare step runs on the main thread first, then the work list and
     * status requests run in sequence on the coroutine, and only then is the result posted back to
     * Main.
     */
    private fun initVisitData(next: () -> Unit) {
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                prepareVisitData(this@VisitQuick)
            }
            try {
                val result = initVisitWorkList()
                // The status rows become the config copy, and the switch lookups below read that
                // copy, so they must run after the assignment at the next step.
                val statusData = handleStoreVisitStatus()
                if (statusData.isEmpty()) {
                    // With no rows every searchVisitConfig call returns false, so the timer
                    // switches are left as they were and inVisitFlag keeps its current value.
                    VisitWorkNavigation.visitConfigInfoCopy = null
                }else{
                    VisitWorkNavigation.visitConfigInfoCopy = statusData
                    VisitDownTimerManager.visitTimeCheck = searchVisitConfig(SpuCoreControll.VISIT_DURATION_SWITCH)
                    VisitDownTimerManager.visitTimeOutCheck = searchVisitConfig(SpuCoreControll.VISIT_OVERTIME_SWITCH)
                    // The plan check is a third awaited request, made only when the out-of-route
                    // switch is on; otherwise the store counts as inside the plan.
                    inVisitFlag = if(searchVisitConfig(SpuCoreControll.VISIT_OUTROUTE_VISIT_SWITCH)) {checkInVisitPlan() } else true
                }
                withContext(Dispatchers.Main) {
                    finishVisitData(result, this@VisitQuick, next)
                }
            } catch (ex: Exception) {
                withContext(Dispatchers.Main) {
                    failVisitData(this@VisitQuick, next)
                }
            }
        }
    }

    /**
     * The status rows go straight to finishLostVisitData; unlike initVisitData, this method does
     * not write visitConfigInfoCopy itself.
     */
    private fun initLostVisitData(next: () -> Unit) {
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                prepareLostVisitData(this@VisitQuick)
            }
            try {
                val statusData = handleStoreVisitStatus()
                withContext(Dispatchers.Main) {
                    finishLostVisitData(this@VisitQuick, statusData, next)
                }
            } catch (ex: Exception) {
                withContext(Dispatchers.Main) {
                    failLostVisitData(this@VisitQuick, next)
                }
            }
        }
    }

    /**
     * 加载失败时弹出重试对话框，根据 isLoseVisit 重新加载拜访数据或失访数据
     */
    internal fun showRetryDialog(isLoseVisit: Boolean, next: () -> Unit) {
        // The retry restarts the whole load with the same next callback, choosing the lost-visit
        // load when isLoseVisit is true.
        val activity = activityAlive() ?: return
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("提示")
        builder.setMessage("加载失败，请重试")
        builder.setPositiveButton("再试一次") { _, _ ->
            if (!isLoseVisit) {
                initVisitData(next)
            }else {
                initLostVisitData(next)
            }
        }
        builder.setNegativeButton("取消") { dialog, _ ->
            dialog.dismiss()
        }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Suspends the coroutine until the callback built from the continuation resumes it, either
     * with the list or with an exception.
     */
    suspend fun initVisitWorkList(): ArrayList<Map<String, String>> = suspendCancellableCoroutine { continuation ->
        SpuCoreControll.initVisitWorkList(storeInfo,initVisitWorkListCallBack(continuation))
    }

    /**
     * A missing "id" or "customertype" is sent as the text "null", because toString is called on
     * the nullable lookup.
     */
    suspend fun handleStoreVisitStatus(): ArrayList<Map<String, String>> = suspendCancellableCoroutine { continuation ->
        SpuCoreControll.handleStoreVisitStatus(storeInfo["id"].toString(),storeInfo["customertype"].toString(),handleStoreVisitStatusCallBack(continuation))
    }

    suspend fun checkInVisitPlan(): Boolean = suspendCancellableCoroutine { continuation ->
        SpuCoreControll.checkInVisitPlan(storeInfo["customertype"].toString(), storeInfo["id"].toString(), checkInVisitPlanCallBack(continuation))
    }

    /**
     * Called after loading; returns without a message when the work models are null or empty.
     */
    fun gotoStartVisit() {
        val activity = activityAlive() ?: return
        val workInfos = visitWorkModels
        if(workInfos.isNullOrEmpty()) return

        //线外拜访的拜访方式都是 realMatch=false的，如果都是线外的，默认执行最后一次拜访接口
        val isAllRealMach = workInfos.filter { !it.realMatch}
        if(isAllRealMach.size == workInfos.size){
            //最后一次拜访获取拜访梳理的拜访用途
            parseLastVisitInfo()
        }
        else{
            if(!inVisitFlag) {
                // This lambda returns the positive button type; after the tip the method returns,
                // so no visit starts.
                TipDialog.showTip(activity, "提示", "当前门店不在当日拜访计划范围内，不支持线外拜访", "确定", null, null) {
                    TipDialog.ButtonType.POSITIVE
                }
                return
            }
            //如果有一个是 realMatch=true 的，完整拜访开关打开时走完整拜访逻辑，否则走老拜访逻辑
            if (searchVisitConfig(SpuCoreControll.VISIT_COMPLETELY_SWITCH)){
                parseLastVisitStore()
            }else{
                //老拜访的逻辑
                parseLastVisitInfo()
            }
        }
    }

    //完整拜访的逻辑
    private fun parseLastVisitStore() {
        // Opens a progress dialog and asks SpuCoreControll for the last unfinished visit across
        // stores; the finally block closes it on both success and failure.
        val activity = activityAlive() ?: return
        ProgressDialog.Continue.open(activity, "加载中，请稍候")
        SpuCoreControll.handleLastVisitStore(object : SpuCoreControll.SpuLastVisitStoreCallBack {
            override fun onSuccess(objects: Map<String, Any>) {
                try {
                    if (objects.isNotEmpty()) {
                        // An "error" key marks a failed call. The throw goes to the catch, which
                        // logs it and shows a toast, and the finally still closes the progress dialog.
                        if (objects.containsKey("error")) {
                            throw Exception("接口超时或者异常")
                        }
                        // Only an explicit false skips the unfinished-visit check; true, a missing
                        // key or a value of another type all go to getVisitRecBeforeNewLastVisit.
                        val hasunfinished = objects["hasunfinished"]
                        if (hasunfinished == false) {
                            // 直接进行最后一次走访信息的处理
                            parseLastVisitInfo()
                        } else {
                            //有未结束的拜访，先查询最后一次拜访信息，判断是否为1次性拜访
                            getVisitRecBeforeNewLastVisit(objects)
                        }
                    } else {
                        //处理接口返回Map为空的情况
                        parseLastVisitInfo()
                    }
                } catch (e: Exception) {
                    // The toast is shown only if the Activity is still alive, but it uses the
                    // activity captured when this method started.
                    activityAlive()?.runOnUiThread {
                        Toast.makeText(activity,"处理拜访信息异常,请稍后再试",Toast.LENGTH_SHORT).show()}
                    e.printStackTrace()
                } finally {
                    activityAlive()?.runOnUiThread {
                        ProgressDialog.Continue.close()
                    }
                }
            }
        })
    }

    /**
     * The presence of "allow_pause" chooses the handling: absent leads to the old last-visit
     * check, present leads to the paused-visit rules; a value that is not Boolean makes the cast
     * throw into the caller's catch.
     */
    private fun afterGetStoreVisitStatus(objects: Map<String, Any>, workInfo:Map<String, Any>) {
        val allow_pause = if (objects.containsKey("allow_pause")) objects["allow_pause"] as Boolean else null
        if (allow_pause == null) {
            parseOldLastVisit(objects, workInfo)
        } else {
            parseNewLastVisit(objects, workInfo)
        }
    }

    /**
     * completeCheckData is the unfinished-visit answer from handleLastVisitStore, and the objects
     * in the callback are the last work info for this store; both are passed on to
     * afterGetStoreVisitStatus.
     */
    private fun getVisitRecBeforeNewLastVisit(completeCheckData: Map<String, Any>) {
        val activity = activityAlive() ?: return
        //当日多次拜访的开关
        val isDayMulti = isDayMulti()
        activity.runOnUiThread {
            ProgressDialog.Continue.open(activity, "加载中，请稍候")
        }
        SpuCoreControll.handleLastVisitWorkInfo(
            storeInfo["id"].toString(), storeInfo["customertype"].toString(),
            isDayMulti, object : SpuCoreControll.SpuLastVisitStoreCallBack {
                override fun onSuccess(objects: Map<String, Any>) {
                    try {
                        // 如果判定为1次性拜访且已拜访，直接处理最后一次拜访信息
                        if (isOneTimeVisitAndVisited(isDayMulti, objects)) {
                            parseLastVisitInfo(objects)
                        } else {
                            afterGetStoreVisitStatus(completeCheckData, objects)
                        }
                    }catch (e: Exception) {
                        activityAlive()?.runOnUiThread {
                            Toast.makeText(activity,"处理拜访信息异常,请稍后再试",Toast.LENGTH_SHORT).show()}
                        e.printStackTrace()
                    } finally {
                        activityAlive()?.runOnUiThread {
                            ProgressDialog.Continue.close()
                        }
                    }
                }
            })
    }

    /**
     * Applies the paused-visit rules in order: a customer type outside the complete-visit list,
     * pause not allowed, no paused customers or a zero limit, and finally the current store
     * already being paused each end the check early.
     */
    private fun parseNewLastVisit(objects: Map<String, Any>, workInfo:Map<String, Any>) {
        //客户类型不在完整拜访列表中时直接处理最后一次拜访信息
        if (!isInCompleteVisitList()) {
            parseLastVisitInfo(workInfo)
            return
        }
        if (objects["allow_pause"] == false) {
            parseOldLastVisit(objects, workInfo)
            return
        }
        // These casts expect the server types exactly, a Long limit, a String of type names and a
        // list of maps; any mismatch throws into the catch of getVisitRecBeforeNewLastVisit.
        val pause_limit = objects["pause_limit"] as Long
        val customer_types = objects["customer_types"] as String
        val paused_visiting_customers = objects["paused_visiting_customers"] as List<Map<String,Any>>

        // With no paused customers or a limit of 0, the old last-visit handling is used.
        if (paused_visiting_customers.isNullOrEmpty() || pause_limit == 0L) {
            parseOldLastVisit(objects, workInfo)
            return
        }
        // If this store is one of the paused customers, its visit simply continues with the work
        // info already fetched.
        for (item in paused_visiting_customers) {
            val customerId = item["customerid"].toString()
            if(storeInfo["id"] == customerId) {
                parseLastVisitInfo(workInfo)
                return
            }
        }
        // Read only after the early returns, and it decides below whether the user may pause
        // others to start this store.
        val can_pause = objects["can_pause"] as Boolean

        // One paused customer gets a plain confirm dialog with no radio list: the positive button
        // opens that customer's page, and the negative button pauses it and starts this store.
        if(paused_visiting_customers.size ==1) {
            val item = paused_visiting_customers[0]
            val customerId = item["customerid"].toString()
            if(storeInfo["id"] == customerId) {
                parseLastVisitInfo(workInfo)
            }else{
                val activity = activityAlive() ?: return
                activity.runOnUiThread {
                    // A non-String name shows as empty text inside the brackets instead of failing
                    // the cast.
                    val customerName = if (item["customername"] is String) item["customername"] else ""
                    val messageContent = translate("【$customerName】正在拜访中，开始新客户的拜访，将会暂停【$customerName】的拜访。")
                    val dialog = createSelectionDialogWithXmlLayout(
                        context = activity,
                        title = translate("温馨提示"),
                        tips = messageContent,
                        listData = arrayListOf(),
                        positiveText = translate("跳转拜访"),
                        negativeText = translate("开始新客户拜访"),
                        positiveClick = {
                            val pageCode = if (item["pagecode"] is String) item["pagecode"] as String else ""
                            gotoLastStoreDetailPage(activity, customerId, pageCode, STORE_CUSTOMER)
                        },
                        negativeClick = {
                            pauseAndVisitNew(workInfo = workInfo)
                        },
                        dismissTips = translate("取消")
                    )
                    dialog.show()
                }

            }
        }
        else {
            val activity = activityAlive() ?: return
            activity.runOnUiThread {
                // For example, with pause_limit 2 and two paused customers the text ends
                // "最多可同时拜访2个此类客户，当前已同时拜访着2个客户：".
                val messageContent = if (can_pause) {
                    "$customer_types"+ "的拜访规则为：需要完整拜访，最多可同时拜访"+ "$pause_limit"+ "个此类客户，当前已同时拜访着" + paused_visiting_customers.size + "个客户："
                } else {
                    translate("${customer_types}的拜访规则为：需要完整拜访，当前最多可同时拜访${pause_limit}个此类客户，需要先完成以下拜访中客户的拜访(执行签退)：").toString()
                }
                val dialog = createSelectionDialogWithXmlLayout(
                    context = activity,
                    tips = messageContent,
                    listData = paused_visiting_customers,
                    title = translate("温馨提示"),
                    positiveText = translate("跳转拜访"),
                    negativeText = if(can_pause) "开始新客户拜访" else null,
                    positiveClick = { customerId ->
                        val model = paused_visiting_customers.firstOrNull { it["customerid"] == customerId }!!
                        val pageCode = if (model["pagecode"] === "") "" else model["pagecode"].takeIf { it is String } as String?
                        gotoLastStoreDetailPage(activity, model["customerid"] as String, pageCode ?: "", STORE_CUSTOMER)
                    },
                    negativeClick = {if(can_pause) pauseAndVisitNew(workInfo = workInfo)},
                    dismissTips = translate("取消")
                )
                dialog.show()
            }
        }
    }

    /**
     * 创建带有自定义 XML 布局的选择弹窗
     * @param context 上下文（如 Activity）
     * @param title 弹窗标题
     * @param tips 提示文字
     * @param listData 选择列表数据（Map<String, Any> 列表，需包含 "customername" 和 "customerid" 字段）
     * @param positiveText 确定按钮文字
     * @param negativeText 否定按钮文字，为空时不显示
     * @param positiveClick 点击确定的回调（返回选中的 customerid）
     * @param negativeClick 点击否定按钮的回调（返回选中的 customerid）
     * @param dismissTips 不为空时显示取消按钮
     * @param onDismiss 点击取消按钮的回调
     * @return 配置好的 MaterialDialog 实例（未显示）
     */
    private fun createSelectionDialogWithXmlLayout(
        context: Activity,
        title: String,
        tips: String,
        listData: List<Map<String, Any>>,
        positiveText: String,
        negativeText: String? = null, // 否定按钮可选
        positiveClick: (String?) -> Unit, // 直接返回选中的 customerid
        negativeClick: ((String?) -> Unit)? = null, // 直接返回选中的 customerid
        dismissTips: String? = null,
        onDismiss: (() -> Unit)? = null
    ): MaterialDialog {
        // 加载自定义 XML 布局
        val customView = LayoutInflater.from(context)
            .inflate(R.layout.tips_content_select_pause_stores, null)
        // Both views are looked up by id in the inflated layout, so that layout must contain them.
        val tvTipContent = customView.findViewById<TextView>(R.id.tv_tips_content)
        val rgTipContent = customView.findViewById<RadioGroup>(R.id.rg_tips_content_select_pause_stores)
        tvTipContent.text = tips

        // 存储选中的 customerid
        var selectedCustomerId: String? = if (listData.isNotEmpty()) listData[0]["customerid"].toString() else null

        // 动态添加 RadioButton
        for ((index, item) in listData.withIndex()) {
            val customerName = item["customername"].toString()
            val itemCustomerId = item["customerid"].toString()

            // 创建 RadioButton
            val radioButton = RadioButton(context).apply {
                // Each button's view id equals its row index, 0 to n−1, which lets check(0) below
                // select the first row and fire its listener.
                id = index
                text = customerName
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
                setPadding(4, 4, 4, 4)

                // 监听选中状态
                setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        // Only the checked button writes the id, so the value always matches the
                        // current choice; with an empty list it stays null and the callbacks
                        // receive null.
                        selectedCustomerId = itemCustomerId
                    }
                }
            }
            // 添加到 RadioGroup
            rgTipContent.addView(radioButton)
        }
        // 默认选中第一个
        rgTipContent.check(0)

        // autoDismiss(false) means the dialog closes only because each handler below calls dismiss
        // after running its callback.
        val builder = MaterialDialog.Builder(context)
            .title(title)
            .customView(customView, false)
            .canceledOnTouchOutside(true)
            .autoDismiss(false)
            .positiveText(translate(positiveText))
            .onPositive { dialog, _ ->
                positiveClick(selectedCustomerId) // 返回选中的 customerid
                dialog.dismiss()
            }
        // The negative button is added only when negativeText is given; its callback is optional.
        if (negativeText!=null) {
            builder.negativeText(translate(negativeText))
                .onNegative { dialog, _ ->
                    negativeClick?.invoke(selectedCustomerId)
                    dialog.dismiss()
                }
        }
        // dismissTips only turns the grey neutral button on; the button text is always the
        // translated "取消", whatever value is passed.
        if (dismissTips!=null) {
            builder.neutralColor(Color.GRAY)
                .neutralText(translate("取消"))
                .onNeutral { dialog, _ ->
                    onDismiss?.invoke()
                    dialog.dismiss()
                }
        }
        return builder.build()
    }

    /**
     * workInfo may be null, in which case parseLastVisitInfo fetches it again before going on.
     */
    private fun parseOldLastVisit(objects: Map<String, Any>, workInfo:Map<String, Any>?=null) {
        // 老的最后一次拜访是否有未结束的拜访数据
        if (objects["hasunfinished"] == true) {
            // 有未结束的拜访，如果未结束的拜访数据是当前门店，则继续走访
            val customerId = objects["customerid"].toString()
            // The unfinished visit belongs to this store, so that visit continues instead of
            // warning the user.
            if (storeInfo["id"] == customerId) {
                parseLastVisitInfo(workInfo)
            } else {
                // 根据接口返回结果提示用户是否要跳转回上次门店
                val activity = activityAlive() ?: return
                activity.runOnUiThread {
                    // A missing or non-String customername shows as an empty store name in the
                    // prompt.
                    val alertString = "门店\"" + (if (objects["customername"] is String) objects["customername"] else "").toString() + "\"还未结束拜访，是否跳转拜访？"
                    val dialog = createSelectionDialogWithXmlLayout(
                        context = activity,
                        title = translate("温馨提示"),
                        positiveText = "确定",
                        tips = translate(alertString),
                        listData = arrayListOf(),
                        positiveClick = {
                            val pagecode = if (objects["pagecode"] is String) objects["pagecode"] as String else ""
                            gotoLastStoreDetailPage(activity, customerId, pagecode, STORE_CUSTOMER)
                        },
                        dismissTips = translate("取消")
                    )
                    // This dialog has a positive button and a cancel button but no negative one,
                    // so the user cannot start this store while the other store is still
                    // unfinished.
                    dialog.show()
                }
            }
        } else {
            parseLastVisitInfo(workInfo)
        }
    }

    /*
    跳转失访页面
     */
    private fun gotoMissPage() {
        // Opens the lost-visit form page with its fixed page code and title, and the store id and
        // type as the query.
        val activity = activityAlive() ?: return

        val intent : Intent = Intent(activity, VisitSProductFormActivity::class.java)

        intent.putPageCode(SpuCoreControll.VISIT_MISS_PAGECODE)

        intent.putTitle("失访")

        // clienttype is always "app"; missing store values are sent as the text "null".
        val query = mutableMapOf<String, String>()
        query["clienttype"] = "app"
        query["customerid"] = storeInfo["id"].toString()
        query["customertype"] = storeInfo["customertype"].toString()

        intent.putQuery(query)

        activity.startActivity(intent)
    }

    /**
     * Shown when more than one work flow exists; the list rows keep the order of visitWorkModels.
     */
    private fun presentVisitStepChoiceList(activity: Activity, storeInfo: Map<String, String>, visitWorkModels: Array<VisitWorkModel>) {
        val visitStepModels = visitWorkModels.map { it.workName }

        MaterialDialog.Builder(activity).title("请选择拜访流程")
            .titleGravity(GravityEnum.CENTER)
            .negativeText("取消")
            .canceledOnTouchOutside(false)
            .theme(Theme.LIGHT)
            .contentColor(Color.BLACK)
            .items(visitStepModels)
            .itemsColor(Color.BLACK)
            .itemsCallbackSingleChoice(-1) { dialog, _, which, _ ->
                dialog.dismiss()
                // which is the row index, so it selects the model at the same position; -1 above
                // means no row starts selected.
                gotoVisitStepListPage(activity, storeInfo, visitWorkModels[which])
                true
            }
            .show()
    }

    private fun gotoVisitStepListPage(activity: Activity, storeInfo: Map<String, String>, visitWorkModel: VisitWorkModel) {
        // 构造跳转参数
        val linkParam = mutableMapOf<String, String>()
        // The step list receives a copy of every store field, and that copy also becomes the
        // "__linkparam" query entry.
        linkParam.putAll(storeInfo)

        val query = mutableMapOf(
            "metaName" to "__linkparam",
            "__linkparam" to linkParam,
            VisitWorkConst.visitWork to visitWorkModel.raw
        )
        //初始化拜访步骤列表
        try {
            // Any exception from building the step list is shown to the user with an exception
            // alert and not rethrown.
            VisitWorkNavigation.initVistWorkNavigationFormSpu(linkParam, visitWorkModel, query, "", activity,needpurposeFlag,purposeids,isDayMulti(),pageProbeManager)
        }catch (e:Exception) {
            activity.showExceptionAlert(e)
        }
    }

    /**
     * An "error_code" in the answer shows that code as an error; otherwise this store's visit
     * continues with the work info fetched before the pause.
     */
    private fun pauseAndVisitNew(workInfo:Map<String, Any>) {
        SpuCoreControll.pauseLastVisitStore(object : SpuCoreControll.SpuLastVisitStoreCallBack {
            override fun onSuccess(objects: Map<String, Any>) {
                if(objects.containsKey("error_code")) {
                    val activity = activityAlive() ?: return
                    activity.runOnUiThread {
                        TipDialog.showError(activity, objects["error_code"].toString())
                    }
                } else {
                    parseLastVisitInfo(workInfo)
                }
            }
        })
    }

    /**
     * Expects "needpurpose" and "hadvisitedinfo" to be nested maps; a failed cast throws to the
     * caller, which in parseLastVisitInfo only prints it.
     */
    internal fun visitLast(activity: Activity, objects: Map<String, Any>) {
        val needpurposeMap = objects["needpurpose"] as Map<String,Any>
        needpurposeFlag = needpurposeMap["needpurpose"].toString() == "1"
        val hadvisitedinfoMap = objects["hadvisitedinfo"] as Map<String,Any>
        val hadvisitflag = hadvisitedinfoMap["hadvisitflag"]
        val workid = hadvisitedinfoMap["workid"].toString()

        // A missing or null purposeids entry prints as "null", and the list is then cleared
        // instead of replaced.
        if(hadvisitedinfoMap["purposeids"].toString() != "null")
            purposeids = hadvisitedinfoMap["purposeids"] as ArrayList<String>
        else
            purposeids.clear()

        // Example: hadvisitflag true and workid "w1" opens every model whose workID is "w1", so no
        // match opens nothing; otherwise the user picks a flow.
        if (hadvisitflag as Boolean && hadvisitflag == true && workid != "null" && !TextUtils.isEmpty(workid)) {
            // 上次存在走访信息并且走访过，直接跳转进入上次的拜访流程
            val result = visitWorkModels!!.filter { it.workID==workid }
            result.forEach { visitWorkModel ->
                gotoVisitStepListPage(activity, storeInfo, visitWorkModel)
            }
        } else {
            // 上次没有走访信息，直接选择拜访流程
         slectVisitWorkCommonMethod(activity)
        }

    }

    /**
     * 处理最后一次拜访信息，workInfo 为空时先查询最后一次拜访的工作信息
     * @param workInfo 可能不存在的最后一次拜访任务的工作信息--接口处理过
     */
    private fun parseLastVisitInfo(workInfo:Map<String, Any>?=null) {
        // Everything runs on the UI thread. With workInfo the last visit is handled at once under
        // a progress dialog; without it the info is requested first and handed to
        // parseLastVisitCallBack.
        val activity = activityAlive() ?: return
        activity.runOnUiThread {
            if(workInfo!=null) {
                ProgressDialog.Continue.open(activity, "加载中，请稍候")
                try {
                    // 已有最后一次的走访信息，直接处理
                    visitLast(activity, workInfo)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    activityAlive()?.runOnUiThread {
                        ProgressDialog.Continue.close()
                    }
                }
             } else {
                ProgressDialog.Continue.open(activity, "加载中，请稍候")
                SpuCoreControll.handleLastVisitWorkInfo(
                    storeInfo["id"].toString(), storeInfo["customertype"].toString(),
                    isDayMulti(), parseLastVisitCallBack(this))
            }
        }
    }


    /**
     * Store customers get the id under both "id" and "storeid"; any exception while starting the
     * page is shown as an alert.
     */
    private fun gotoLastStoreDetailPage(activity: Activity, customerId: String, pagecode: String, customerType: Int) {
        try {
            val query = HashMap<String, String>()
            query["id"] = customerId
            if (customerType == STORE_CUSTOMER) {
                query["storeid"] = customerId
            }
            FormPageActivityEntry.start(activity, pagecode, query)
        } catch (e: Exception) {
            activity.showExceptionAlert(e)
        }
    }

    /**
     * Requires at least one work model: with two or more the user chooses from a dialog, and with
     * exactly one it opens directly.
     */
    private fun slectVisitWorkCommonMethod(activity: Activity){
        if (visitWorkModels!!.size > 1) {
            presentVisitStepChoiceList(activity, storeInfo, visitWorkModels!!)
        } else {
            gotoVisitStepListPage(activity, storeInfo, visitWorkModels!!.first())
        }
    }

    /**
     * Finds the first row whose dataid equals key; the switch counts as on only if its context
     * prints as "1", so a missing copy, a missing row or any other value gives false.
     */
    fun searchVisitConfig(key:String) : Boolean{
        if(VisitWorkNavigation.visitConfigInfoCopy.isNullOrEmpty()) return false
        val result = VisitWorkNavigation.visitConfigInfoCopy!!.firstOrNull{ !TextUtils.isEmpty(it["dataid"].toString()) && it["dataid"]  == key}
        return if(result == null) {
            false
        }else{
            //context 为 1 表示开关打开
            !TextUtils.isEmpty(result["context"].toString()) && result["context"].toString() == "1"
        }
    }

    /**
     * The main day-multi switch must be on; an extension row can only turn it off. Example: switch
     * "1" with an extension context "" or "1" gives true, with "0" gives false, and with no
     * extension row the main switch alone decides.
     */
    fun isDayMulti() : Boolean{
        val switchOpen = searchVisitConfig(SpuCoreControll.VISIT_DAYMULTI_SWITCH)
        if(VisitWorkNavigation.visitConfigInfoCopy.isNullOrEmpty()) return switchOpen
        val result = VisitWorkNavigation.visitConfigInfoCopy!!.firstOrNull{ it["dataid"]  == SpuCoreControll.VISIT_DAYMULTI_SWITCH_EXTEND}
        return if(result == null) {
            switchOpen
        }else{
            switchOpen && (result["context"] == "" || result["context"] == "1")
        }
    }

    //非当日多次拜访并且已经拜访过（status 为 3）时返回 true
    private fun isOneTimeVisitAndVisited(isDayMulti:Boolean, workInfo:Map<String, Any>): Boolean {
        // Only a Long 3 counts as visited, so an Int 3 or a String "3" gives false; a failed cast
        // is printed and also gives false.
        return try {
            val hadvisitedinfoMap = workInfo["hadvisitedinfo"] as Map<String,Any>
            // 直接判断 status 是否为 3
            val isVisited = hadvisitedinfoMap["status"] != null && hadvisitedinfoMap["status"] == 3L
            !isDayMulti && isVisited
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * The customer type is matched as text against the JSON list read from the config.
     */
    private fun isInCompleteVisitList(): Boolean {
        val completeVisitTypeList = getCompleteVisitCustomerType()
        return completeVisitTypeList.contains(storeInfo["customertype"].toString())
    }

    /**
     * 获取完整拜访的客户类型 支持该功能的客户类型
     * */
    private fun getCompleteVisitCustomerType(): List<String> {
        // The config value must be a JSON array of strings; a parse error from Gson is not caught
        // here and goes up to the caller.
        val jsonResult = VisitWorkNavigation.searchVisitConfig("competely.visit.cusotmer.types")
        if(!jsonResult.isNullOrEmpty()) {
            Log.d("complete_visit_type",jsonResult)
            val dataList: List<String> = Gson().fromJson(jsonResult, object : TypeToken<List<String>>() {}.type)
            return dataList
        } else {
            return listOf()
        }
    }

    /**
     * 是否允许暂停拜访
     * */
    private fun getCanPauseSwitch() : Boolean {
        val jsonResult = VisitWorkNavigation.searchVisitConfig("paused.visit.allow")
        if(!jsonResult.isNullOrEmpty()) {
            Log.d("allow_visit_pause",jsonResult)
            return jsonResult == "1"
        } else {
            return false
        }
    }

}
