/*
 * Keeps the state of one store visit's work flow in a singleton and moves the user between its
 * steps. A session starts with prepareNewSteps, which loads steps from the offline table
 * pl_visitworkstep and filters them by VisitWorkRule, or with initVistWorkNavigationFormSpu, which
 * builds them from the work model's raw "steps" list; both first clear the previous session
 * through disposeSteps. Each step's workRecord is then filled from today's kx_visit_workrecord
 * rows or from SpuCoreControll.searchVisitWorkStepStatus, and that field drives navigation:
 * gotoNextStep skips steps that already have a record, goLinkNextStep and switchStep jump to a
 * named step, and goNextStep opens a light form, an SPU container or a form page.
 * saveVisitWorkRecord sends a submission and writes the record back locally, and changes are
 * announced through GlobalObservable.
 */
package com.ixrenix.apaas.android.visitflow

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.ixrenix.apaas.android.visitflow.activity.VisitLightFormActivity
import com.ixrenix.apaas.android.visitflow.bean.VisitWorkDataSubmitBean
import com.ixrenix.apaas.android.visitflow.model.VisitWorkModel
import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel
import com.ixrenix.apaas.android.visitflow.model.WorkRecordModel
import com.ixrenix.apaas.android.visitflow.spu.VisitSProductFormActivity
import com.ixrenix.apaas.android.visitflow.spu.putId
import com.ixrenix.apaas.android.visitflow.spu.putStoreName
import com.ixrenix.apaas.android.visitflow.spu.putVisitContentId
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.category.PageProbeManager
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.engine.persistence.ServiceID
import com.ixrenix.apaas.engine.persistence.UIForm
import com.ixrenix.apaas.flylog.probe.sendProbe
import com.ixrenix.apaas.service.sendqueue.SendQueueService
import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.servicese.flyeye.probe.PageLinkProbe
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.GsonUtil
import com.ixrenix.apaas.widget.ActivityNavigation
import com.ixrenix.apaas.widget.showToast
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll
import com.ixrenix.smart.widget.spu.utils.putDataCode
import com.ixrenix.smart.widget.spu.utils.putPageCode
import com.ixrenix.smart.widget.spu.utils.putTitle
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.coroutines.resume
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

object VisitWorkNavigation {

    /**
     * The work whose steps are navigated. It is set by the two session starters and cleared by
     * disposeSteps, and most methods below return early while it is null.
     */
    var visitWorkModel: VisitWorkModel? = null
        private set
    /**
     * Ordered step list of the current session; gotoNextStep, goLinkNextStep and switchStep
     * compare positions in it, so order matters. The offline path orders by seq cast to int, while
     * the SPU path keeps the order of the raw "steps" list. The workRecord held on each entry is
     * mutable state that the lookup and save methods overwrite.
     */
    var visitWorkStepModels: Array<VisitWorkStepModel>? = null
        private set

    /**
     * Set by goNextStep to the step it is about to open, before any page is chosen, so it holds
     * the last step asked for even when no page opens; disposeSteps resets it.
     */
    var unbelievableVisitWorkStep: VisitWorkStepModel? = null
        private set

    /**
     * Store of the current visit; the keys read here are id, customertype, storename and
     * saleareaid. goNextStep copies the whole map into the link parameters of a form page.
     */
    var storeInfo: Map<String, String>? = null
        private set

    /**
     * Read only by searchVisitConfig; disposeSteps does not clear it, so it outlives a session.
     */
    var visitConfigInfoCopy: List<Map<String, String>>? = null

    /**
     * Sent as instanceid by saveVisitWorkRecord and written into locally saved records;
     * disposeSteps resets it to an empty string.
     */
    var visitCustomerStatusId: String = ""

    /**
     * Set only by initVistWorkNavigationFormSpu; disposeSteps leaves it and needpurposeFlag
     * unchanged.
     */
    var purposeids: List<String> = ArrayList()

    /**
     * Optional probe sink; each probe call in this object goes through a safe call, so a null
     * manager simply sends no probes.
     */
    var pageProbeManager: PageProbeManager? = null
        private set

    /**
     * Zero means the visit is not a repeat visit on the same day. When set,
     * refreshVisitWorkStepsRecord drops records older than it and saveVisitWorkRecord sends
     * daymulti as "1".
     */
    var enterDayMultiTimestamp: Long = 0L

    var needpurposeFlag: Boolean = false

    /**
     * prepareNewSteps stores the map it is given, while initVistWorkNavigationFormSpu stores only
     * the nested "__linkparam" entry, which ends up null when that entry is not a map.
     */
    var visitStepListParam: Map<String, Any?>? = null
        private set

    /**
     * Runs synchronously on the caller's thread. The fields must be assigned before
     * initVisitWorkSteps, which reads storeInfo and visitWorkModel, and the record refresh must
     * follow it because it reads the step list that init builds.
     */
    fun prepareNewSteps(storeInfo: Map<String, String>, visitWorkModel: VisitWorkModel, visitStepListParam: Map<String, Any?>?, pageProbeManager: PageProbeManager?) {
        disposeSteps()

        this.storeInfo = storeInfo
        this.visitWorkModel = visitWorkModel
        this.visitStepListParam = visitStepListParam
        this.pageProbeManager = pageProbeManager

        initVisitWorkSteps()
        refreshVisitWorkStepsRecord()

        this.pageProbeManager?.sendCustomProbe("prepareNewSteps")
    }

    /**
     * Starts an SPU-driven session: steps come from the work model itself, and their records are
     * looked up asynchronously while a progress dialog is shown.
     */
    fun initVistWorkNavigationFormSpu(storeInfo: Map<String, String>, visitWorkModel: VisitWorkModel, visitStepListParam: Map<String, Any?>?, pageCode: String, activity: Activity, needpurposeFlag: Boolean, purposeids: List<String>, dayMulti: Boolean, pageProbeManager: PageProbeManager?) {
        disposeSteps()

        // This comes after disposeSteps on purpose, since disposeSteps resets the timestamp to 0;
        // a session that is not a repeat visit keeps 0.
        if (dayMulti) {
            enterDayMultiTimestamp = TrueTimeService.getTime()
        }

        this.needpurposeFlag = needpurposeFlag
        this.purposeids = purposeids
        this.storeInfo = storeInfo
        this.visitWorkModel = visitWorkModel
        // visitStepListParam must be non-null here, as the non-null assertion throws on null.
        this.visitStepListParam = visitStepListParam!!["__linkparam"] as? Map<String, Any?>
        this.pageProbeManager = pageProbeManager

        initVisitWorkStepFormSpu(visitWorkModel)

        // The steps' records are looked up, then the step screen opens (it closes this dialog).
        val steps = visitWorkStepModels ?: return
        // Without steps or a logged-in account the method returns before opening the dialog, so no
        // lookup runs.
        val account = UserInfo.accountInfo ?: return
        ProgressDialog.Continue.open(activity, "\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019")
        GlobalScope.launch {
            // The step condition quotes each id and joins them with commas, so steps 3 and 5 give
            // '3','5'. The lookup runs in GlobalScope and so is not tied to the activity's
            // lifetime.
            initVisitWorkStepRecord(activity, false, visitWorkModel, storeInfo["id"] ?: "", storeInfo["customertype"] ?: "", account,
                steps.joinToString(separator = ",") { "'${it.stepID}'" }, dayMulti, steps)
        }
    }

    /**
     * Opens each step whose seq is exactly the string "1" and that has no record yet; a seq of
     * "01" does not match. With several such steps goNextStep is called once per step.
     */
    fun firstTurnPage(activity: Activity) {
        visitWorkStepModels?.let {
            for (step in it) {
                if ("1" == step.seq) {
                    if (step.workRecord == null) {
                        goNextStep(activity, step)
                    }
                }
            }
        }
    }

    /**
     * Returns false only when some step with seq "1" has no record. A null list, or a list without
     * a seq "1" step, yields true.
     */
    fun firstWorkRecordStatus(): Boolean {
        var canTurnPage = true

        visitWorkStepModels?.let {
            for (step in it) {
                if ("1" == step.seq) {
                    if (step.workRecord == null) {
                        canTurnPage = false
                    }
                }
            }
        }
        return canTurnPage
    }

    /**
     * Replaces the step list, then reloads records in online mode with no activity, so no dialog
     * is shown and no page is finished.
     */
    fun restWorkSteps(list: Array<VisitWorkStepModel>) {
        this.visitWorkStepModels = list
        findVisitWorkStepRecord(null, true)
    }

    /**
     * The update is posted right after the list is cleared, so observers that read
     * visitWorkStepModels on this event see null. visitConfigInfoCopy, purposeids and
     * needpurposeFlag are not reset here.
     */
    fun disposeSteps() {
        visitWorkStepModels = null
        GlobalObservable.postUpdate(VisitWorkConst.stepStatusUpdated, null)

        storeInfo = null
        visitWorkModel = null
        visitStepListParam = null
        unbelievableVisitWorkStep = null
        pageProbeManager = null
        enterDayMultiTimestamp = 0L
        visitCustomerStatusId = ""
    }

    // 转义 SQL 字符串字面量中的单引号
    private fun escapeSql(value: Any?): String = value.toString().replace("'", "''")

    /**
     * Builds the step list from the offline step table for the current work, keeping only active
     * steps (status '1') whose date window covers today's midnight and whose rules pass for the
     * store.
     */
    private fun initVisitWorkSteps() {
        val storeInfo = this.storeInfo ?: return
        val visitWorkModel = this.visitWorkModel ?: return

        // Offline / local data
        val time = Calendar.getInstance()
        // TrueTimeService time is used rather than the device clock, then truncated to local
        // midnight.
        time.timeInMillis = TrueTimeService.getTime()
        time.set(Calendar.HOUR_OF_DAY, 0)
        time.set(Calendar.MINUTE, 0)
        time.set(Calendar.SECOND, 0)
        time.set(Calendar.MILLISECOND, 0)// 当天 00:00:00 000
        val starttimeEndAt = time.timeInMillis
        // A step passes when each bound is empty or covers midnight. The comparison uses midnight,
        // not the current time, so a step whose starttime is 10:00 today fails starttime <=
        // midnight and is left out until tomorrow, while one whose endtime is 08:00 today still
        // passes.
        val sql = "select * from pl_visitworkstep where workid = '${escapeSql(visitWorkModel.workID)}' and status = '1' and ((starttime = '' and endtime = '') " +
                "or (starttime <= $starttimeEndAt and endtime = '') " +
                "or (starttime = '' and endtime >= $starttimeEndAt) or (starttime <= $starttimeEndAt and endtime >= $starttimeEndAt)) " +
                "order by cast(seq as int)"
        // A failed query counts as no data: the method returns with the list still null from
        // disposeSteps and posts no update.
        val result = try {
            OfflineData.execSelectSQL(sql)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: return
        // Each row is read as a string map; VisitWorkRule.caleRule decides per step against
        // storeInfo whether it applies to this store.
        val list = result.map{
            VisitWorkStepModel(it as Map<String, String>)
        }.filter{
            val isPassed = VisitWorkRule.caleRule(storeInfo, it.rules)
            isPassed
        }.toTypedArray()
        visitWorkStepModels = list
        GlobalObservable.postUpdate(VisitWorkConst.stepStatusUpdated, null)

        pageProbeManager?.sendCustomProbe("initVisitWorkSteps", mutableMapOf("sql" to sql, "result" to list))
    }

    /**
     * Loads records and gives all steps one shared record, the same object for each. With no
     * records found, that record is null and every step's workRecord is cleared.
     */
    fun initVisitWorkStepRecord(activity: Activity?, isOnline: Boolean, dayMultiCheck: Boolean) {
        val storeInfo = this.storeInfo ?: return
        val userInfo = UserInfo.accountInfo ?: return
        val visitWorkModel = this.visitWorkModel ?: return
        val visitWorkSteps = visitWorkStepModels
        if(visitWorkSteps.isNullOrEmpty()) return

        val stepidCondition = visitWorkSteps.joinToString(separator = ",") {
            "'${it.stepID}'"
        }
        val customerId = storeInfo["id"] ?: ""
        val customerType = storeInfo["customertype"] ?: ""

        // The dialog is opened and closed through runOnUiThread because the method may be called
        // off the main thread; with a null activity no dialog or toast appears.
        activity?.runOnUiThread {
            ProgressDialog.Continue.open(activity, "\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019")
        }

        GlobalScope.launch {
            var targetRecord: WorkRecordModel? = null
            val recordList = searchStepRecord(activity, isOnline, visitWorkModel.workID, customerId, customerType, userInfo.mbCode, stepidCondition)

            if (recordList.isNotEmpty()) {
                val recordModels = recordList.map{
                    WorkRecordModel(it as Map<String, String>)
                }

                // With dayMultiCheck the first record whose stepid parses to 1 is chosen, so "1"
                // and "01" both match and "a" does not; otherwise the first record returned is
                // used.
                targetRecord = if(dayMultiCheck) {
                    recordModels.firstOrNull{ it.stepID.toLongOrNull() == 1L}
                } else {
                    recordModels[0]
                }
            }

            var existRecord = false
            // In online mode existRecord is read from each step's previous workRecord before the
            // assignment on the next line replaces it, so swapping these two lines would compare
            // against the new record instead.
            visitWorkSteps.forEach {
                if(isOnline) {
                    existRecord = existRecord || (it.workRecord != null)
                }
                it.workRecord = targetRecord
            }

            activity?.runOnUiThread {
                ProgressDialog.Continue.close()

                // Online, a step that already held a record means the store was visited: the user
                // gets a toast and the activity closes.
                if(isOnline && existRecord) {
                    activity.showToast("开始调访错误，您已拜访该门店")
                    activity.finish()
                }
            }
        }
    }

    /**
     * Reloads records and matches them to steps by stepid. A step without a matching record is set
     * to null, dropping any record it held, unlike refreshVisitWorkStepsRecord, which keeps the
     * old one.
     */
    fun findVisitWorkStepRecord(activity: Activity?, isOnline: Boolean) {
        val storeInfo = this.storeInfo ?: return
        val userInfo = UserInfo.accountInfo ?: return
        val visitWorkModel = this.visitWorkModel ?: return
        val visitWorkSteps = visitWorkStepModels
        if(visitWorkSteps.isNullOrEmpty()) return

        val stepidCondition = visitWorkSteps.joinToString(separator = ",") {
            "'${it.stepID}'"
        }
        val customerId = storeInfo["id"] ?: ""
        val customerType = storeInfo["customertype"] ?: ""

        activity?.runOnUiThread {
            ProgressDialog.Continue.open(activity, "\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019")
        }

        GlobalScope.launch {
            val records = searchStepRecord(activity, isOnline, visitWorkModel.workID, customerId, customerType, userInfo.mbCode, stepidCondition).map { WorkRecordModel(it) }
            // Each step takes its own record; the last start node's record closes the page below.
            visitWorkSteps.forEach { step -> step.workRecord = records.firstOrNull { it.stepID == step.stepID } }
            // Only the record of the last step that isStartNode matters here; when that step has
            // one, the given activity is finished once the dialog closes.
            val targetRecord: WorkRecordModel? = visitWorkSteps.findLast { it.isStartNode() }?.workRecord

            activity?.runOnUiThread {
                ProgressDialog.Continue.close()
                targetRecord?.let {
                    activity.finish()
                }
            }
        }
    }

    /**
     * Builds steps from the work model's raw "steps" list, turning each value into a string and
     * null values into empty strings. A missing or empty list leaves visitWorkStepModels null and
     * posts nothing, since disposeSteps has already posted the empty state.
     */
    private fun initVisitWorkStepFormSpu(visitWorkModel: VisitWorkModel) {
        val visitWorkSteps = (visitWorkModel.raw as Map<String, Any>)["steps"] as List<Map<String, Any?>>?
        if(visitWorkSteps == null || visitWorkSteps.isEmpty()) return

        visitWorkStepModels = visitWorkSteps.map {
            val map = mutableMapOf<String, String>()
            for (key in it.keys) {
                map[key] = it[key]?.toString() ?: ""
            }
            VisitWorkStepModel(map)
        }.toTypedArray()

        GlobalObservable.postUpdate(VisitWorkConst.stepStatusUpdated, null)
    }

    /**
     * Wraps the SpuCoreControll callback in a suspend call and returns normalized record maps; the
     * caller stays suspended until the callback runs.
     */
    @SuppressLint("SimpleDateFormat")
    internal suspend fun searchStepRecord(activity: Activity?, isOnline: Boolean, workID: String, id: String, customertype: String, mbcode: String, stepid: String): ArrayList<Map<String, String>> {
        return suspendCancellableCoroutine { cancellableContinuation ->
            SpuCoreControll.searchVisitWorkStepStatus(isOnline, workID, id, customertype, mbcode, stepid, SpuCoreControll.SpuVisitRecordCallBack { records ->
                val result = ArrayList<Map<String, String>>()

                // A null record list from the callback yields an empty result.
                records?.forEach { item ->
                    var visittime: Long = TrueTimeService.getTime()
                    try {
                        // visittime becomes epoch milliseconds: a numeric text such as
                        // "1700000000000" is kept, text in yyyy-MM-dd HH:mm:ss form is parsed in
                        // the device's time zone, and an empty or unparsable value falls back to
                        // the current true time.
                        if (!item["visittime"].isNullOrEmpty()) {
                            visittime = item["visittime"]!!.toLong()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()

                        try {
                            var date: Date? = null
                            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

                            if (item["visittime"].isNullOrEmpty()) {
                                date = Date()
                            } else {
                                date = formatter.parse(item["visittime"])
                            }

                            date?.let {
                                visittime = it.time
                            }
                        } catch (ex2: Exception) {
                            ex2.printStackTrace()
                        }
                    }

                    // Source keys are renamed on the way: text becomes visitcontent and classcom
                    // becomes classCom; missing keys become empty strings, and visittime is stored
                    // as the decimal text of the computed long.
                    result.add(
                            mapOf(
                                    "recordid" to (item["recordid"] ?: ""),
                                    "recorddate" to (item["recorddate"] ?: ""),
                                    "userid" to (item["userid"] ?: ""),
                                    "customerid" to (item["customerid"] ?: ""),
                                    "visittime" to "$visittime",
                                    "visitcontent" to (item["text"] ?: ""),
                                    "remark" to (item["remark"] ?: ""),
                                    "customertype" to (item["customertype"] ?: ""),
                                    "visitcontentid" to (item["visitcontentid"] ?: ""),
                                    "workid" to (item["workid"] ?: ""),
                                    "classCom" to (item["classcom"] ?: ""),
                                    "stepid" to (item["stepid"] ?: ""),
                                    "mbcode" to (item["mbcode"] ?: ""),
                                    "mbdepartname" to (item["mbdepartname"] ?: ""),
                                    "changeExePermission" to (item["changeExePermission"] ?: ""),
                                    "casecode" to (item["casecode"] ?: ""),
                                    "visitcustomerstatusid" to (item["visitcustomerstatusid"] ?: ""),
                                    "skipreason" to (item["skipreason"] ?: ""),
                                    "visitstatus" to (item["visitstatus"] ?: "")
                            )
                    )
                }

                // The result is handed back only while the coroutine is still active, so a
                // cancelled caller is not resumed.
                if (cancellableContinuation.isActive) cancellableContinuation.resume(result)
            })
        }
    }

    /**
     * Returns the visitContentID of the earliest of today's records for this user, store, work and
     * steps; rows are sorted by visittime descending, so the last element is the earliest. An
     * empty string means missing state, a failed query or no records.
     */
    private fun findeLastVisitWorkStepsRecord(): String {
        val storeInfo = this.storeInfo ?: return ""
        val userInfo = UserInfo.accountInfo ?: return ""
        val visitWorkModel = this.visitWorkModel ?: return ""
        val visitWorkSteps = visitWorkStepModels
        if(visitWorkSteps.isNullOrEmpty()) return ""

        val stepidCondition = visitWorkSteps.joinToString(separator = ",") {
            "'${escapeSql(it.stepID)}'"
        }
        val customerId = storeInfo["id"] ?: ""

        // Offline / local data
        val now = TrueTimeService.getTime()
        val time = Calendar.getInstance()
        time.timeInMillis = now
        time.set(Calendar.HOUR_OF_DAY, 0)
        time.set(Calendar.MINUTE, 0)
        time.set(Calendar.SECOND, 0)
        time.set(Calendar.MILLISECOND, 0)// 当天 00:00:00 000
        val starttime = time.timeInMillis

        // Adding one day and truncating gives tomorrow's midnight, so at 15:30 the window is today
        // 00:00 to tomorrow 00:00, both ends inclusive.
        time.timeInMillis = now + 24 * 60 * 60 * 1000
        time.set(Calendar.HOUR_OF_DAY, 0)
        time.set(Calendar.MINUTE, 0)
        time.set(Calendar.SECOND, 0)
        time.set(Calendar.MILLISECOND, 0)
        val endtime = time.timeInMillis
        val sql = "select * from kx_visit_workrecord where userid = '${escapeSql(userInfo.mbCode)}' and customerid = '${escapeSql(customerId)}' and visittime >= $starttime and visittime <= $endtime " +
                "and workid = '${escapeSql(visitWorkModel.workID)}' and stepid in ($stepidCondition) order by cast(visittime as int) desc"
        val result = try {
            OfflineData.execSelectSQL(sql)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: return ""
        val recordModels = result.map {
            WorkRecordModel(it as Map<String, String>)
        }
        if(recordModels.isNotEmpty()) {
            return recordModels[recordModels.size - 1].visitContentID
        }
        return ""
    }

    /**
     * Synchronously reloads today's offline records for the current user, store, work and steps
     * and assigns them to steps by stepid.
     */
    private fun refreshVisitWorkStepsRecord() {
        val storeInfo = this.storeInfo ?: return
        val userInfo = UserInfo.accountInfo ?: return
        val visitWorkModel = this.visitWorkModel ?: return
        val visitWorkSteps = visitWorkStepModels
        if(visitWorkSteps.isNullOrEmpty()) return

        val stepidCondition = visitWorkSteps.joinToString(separator = ",") {
            "'${escapeSql(it.stepID)}'"
        }
        val customerId = storeInfo["id"] ?: ""

        // Offline / local data
        val now = TrueTimeService.getTime()
        val time = Calendar.getInstance()
        time.timeInMillis = now
        time.set(Calendar.HOUR_OF_DAY, 0)
        time.set(Calendar.MINUTE, 0)
        time.set(Calendar.SECOND, 0)
        time.set(Calendar.MILLISECOND, 0)// 当天 00:00:00 000
        val starttime = time.timeInMillis

        time.timeInMillis = now + 24 * 60 * 60 * 1000
        time.set(Calendar.HOUR_OF_DAY, 0)
        time.set(Calendar.MINUTE, 0)
        time.set(Calendar.SECOND, 0)
        time.set(Calendar.MILLISECOND, 0)
        val endtime = time.timeInMillis
        val sql = "select * from kx_visit_workrecord where userid = '${escapeSql(userInfo.mbCode)}' and customerid = '${escapeSql(customerId)}' and visittime >= $starttime and visittime <= $endtime " +
                "and workid = '${escapeSql(visitWorkModel.workID)}' and stepid in ($stepidCondition) order by cast(visittime as int) desc"
        val result = try {
            OfflineData.execSelectSQL(sql)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: return
        var recordModels = result.map {
            WorkRecordModel(it as Map<String, String>)
        }.toList()

        // Repeat-visit filtering: records before the entry time are dropped, then records before
        // the latest start-node record are dropped too. With entry at 100 and records start@120,
        // B@110, B@130, the first filter keeps all three and the second keeps start@120 and B@130.
        // This needs at least one step with isStartNode, since first throws otherwise.
        if(visitWorkModel.realMatch && enterDayMultiTimestamp > 0L) {
            recordModels = recordModels.filter {
                it.visitTime.toLong() >= enterDayMultiTimestamp
            }
            val startTime: Long? = visitWorkSteps.first {
                it.isStartNode()
            }.let {
                it.stepID
            }.let { startStepID ->
                recordModels.filter {
                    it.stepID == startStepID
                }.maxByOrNull {
                    it.visitTime.toLong()
                }
            }?.let {
                it.visitTime.toLong()
            }
            if(startTime != null) {
                recordModels = recordModels.filter {
                    it.visitTime.toLong() >= startTime
                }
            }
        }

        // The offline table lags the server until its next download, so a record known already stays.
        visitWorkSteps.forEach { step ->
            step.workRecord = recordModels.firstOrNull{
                it.stepID == step.stepID
            } ?: step.workRecord
        }

        pageProbeManager?.sendCustomProbe("refreshVisitWorkStepsRecord", mutableMapOf("sql" to sql, "result" to recordModels))
    }

    /**
     * findVisitWorkStepRecord launches its lookup and returns at once, so this event is posted
     * when the lookup starts rather than when the step records have been reassigned.
     */
    fun refreshSpuStepStatus(traceParams: Map<String, Any?>? = null) {
        findVisitWorkStepRecord(null, false)
        GlobalObservable.postUpdate(VisitWorkConst.stepStatusUpdated_fromspu, traceParams)
    }

    /**
     * The offline refresh is synchronous, so observers of this event read records that are already
     * updated.
     */
    fun refreshStepStatus(traceParams: Map<String, Any?>? = null) {
        refreshVisitWorkStepsRecord()
        GlobalObservable.postUpdate(VisitWorkConst.stepStatusUpdated, traceParams)
    }

    /**
     * Completes a submission from the record already held by the step whose stepid equals
     * inputBizData["stepid"], adds store and session fields, sends it, then mirrors it locally.
     * The stepid match uses equals against a String, so a numeric stepid such as 3 does not match
     * "3" and none of the record fields get copied.
     */
    fun saveVisitWorkRecord(inputBizData: MutableMap<String, Any?>, isQueue: Boolean, visitStepStatus: String, actionName: String) {
        visitWorkStepModels?.forEach {
            it.workRecord?.let { workRecord ->
                if (workRecord.stepID == inputBizData["stepid"]) {
                    // visitcontentid and casecode are overwritten from the record, whereas
                    // workrecordid, workid and customerstatusid are filled only when the caller
                    // left them null.
                    inputBizData["visitcontentid"] = workRecord.visitContentID
                    if (inputBizData["workrecordid"] == null) {
                        inputBizData["workrecordid"] = workRecord.recordID
                    }
                    if (inputBizData["workid"] == null) {
                        inputBizData["workid"] = workRecord.workID
                    }

                    if (inputBizData["customerstatusid"] == null) {
                        // A blank status id such as spaces is sent as an empty string.
                        inputBizData["customerstatusid"] = if (workRecord.visitcustomerstatusid.isBlank()) {
                            ""
                        } else {
                            workRecord.visitcustomerstatusid
                        }
                    }

                    // A submittertime that is missing, null or empty counts as absent and is taken
                    // from the record's visit time, or from the current true time when that is
                    // empty too.
                    val hasSubmittertime = if (inputBizData.containsKey("submittertime")) {
                        val submittertime = (inputBizData["submittertime"] ?: "")
                        !TextUtils.isEmpty(submittertime.toString())
                    } else {
                        false
                    }
                    if (!hasSubmittertime) {
                        if(!TextUtils.isEmpty(workRecord.visitTime)){
                            inputBizData["submittertime"] = workRecord.visitTime
                        } else {
                            inputBizData["submittertime"] = TrueTimeService.getTrueTime()
                        }

                    }

                    if(workRecord.visitStatus == WorkRecordModel.VisitStatusType.SKIP){
                        inputBizData["skipreason"] = workRecord.skipreason
                    }

                    inputBizData["casecode"] = workRecord.caseCode

                    if(inputBizData["actualvisitid"] == null){
                        inputBizData["actualvisitid"] = ""
                    }
                }

            }
        }

        // An empty status is sent as the number 2; any other value is sent as the given string.
        inputBizData["execstatus"] = if(TextUtils.isEmpty(visitStepStatus)){ 2 } else visitStepStatus
        // Requires a logged-in account, since the non-null assertion throws without one.
        inputBizData["submitter"] = UserInfo.accountInfo!!.mbCode
        inputBizData["customerid"] = storeInfo?.get("id") ?: ""
        inputBizData["customertype"] = storeInfo?.get("customertype") ?: ""
        inputBizData["instanceid"] = visitCustomerStatusId

        inputBizData["daymulti"] = if(enterDayMultiTimestamp > 0L) {
            "1"
        } else {
            "0"
        }

        // Queued submissions go through SendQueueService to the saveVisitWorkRecord endpoint;
        // otherwise SpuCoreControll sends it directly. The local write below runs in both cases,
        // whatever the send result.
        if(isQueue){
            SendQueueService.addTask(actionName, SpuCoreControll.smartCenter() + "/api/customervisit/" + SpuCoreControll.moduleVersion + "/visitworkexecute/saveVisitWorkRecord", inputBizData, arrayListOf())
        }else{
            SpuCoreControll.saveVisitWorkRecord(inputBizData as Map<String, Any>)
        }

        saveVisitWorkRecordToDB(inputBizData)
    }

    private fun saveVisitWorkRecordToDB(inputBizData: Map<String, Any?>) {
        // A step submitted the first time takes the record just sent, as the server keeps it, so
        // the step list and the next step see it before the tables' next download.
        visitWorkStepModels?.firstOrNull { it.stepID == inputBizData["stepid"] && it.workRecord == null }?.workRecord = WorkRecordModel(mapOf(
            "recordid" to ServiceID.getID(), "recorddate" to SimpleDateFormat("yyyy-MM-dd").format(Date(TrueTimeService.getTime())),
            "userid" to "${inputBizData["submitter"]}", "customerid" to "${inputBizData["customerid"]}", "customertype" to "${inputBizData["customertype"]}",
            "visittime" to "${inputBizData["submittertime"] ?: ""}".ifEmpty { TrueTimeService.getTrueTime() }, "visitcontent" to "${inputBizData["visitcontent"] ?: ""}",
            "workid" to (visitWorkModel?.workID ?: ""), "stepid" to "${inputBizData["stepid"]}", "casecode" to "${inputBizData["casecode"] ?: ""}",
            "visitcustomerstatusid" to visitCustomerStatusId, "visitstatus" to WorkRecordModel.VisitStatusType.VISITED.value))
        // One map and one list are created for the call; the matching step's record fields are
        // copied into them below.
        val workRecordData = mutableMapOf<String, String>()

        val result = ArrayList<Map<String, String>>()

        visitWorkStepModels?.forEach {
            it.workRecord?.let { workRecord ->
                if (workRecord.stepID == inputBizData["stepid"]) {
                    workRecordData["recordid"] = workRecord.recordID
                    workRecordData["recorddate"] = workRecord.recordDate
                    workRecordData["userid"] = workRecord.userID
                    workRecordData["customerid"] = workRecord.customerID
                    workRecordData["visittime"] = workRecord.visitTime
                    workRecordData["visitcontent"] = workRecord.visitContent
                    workRecordData["remark"] = workRecord.remark
                    workRecordData["customertype"] = workRecord.customerType
                    workRecordData["visitcontentid"] = workRecord.visitContentID
                    workRecordData["workid"] = workRecord.workID
                    workRecordData["stepid"] = workRecord.stepID
                    workRecordData["casecode"] = workRecord.caseCode
                    workRecordData["visitstatus"] = workRecord.visitStatus.value
                    workRecordData["skipreason"] = workRecord.skipreason
                    // The session's current status id is stored, not the one on the record.
                    workRecordData["visitcustomerstatusid"] = visitCustomerStatusId
                    result.add(workRecordData)
                    SpuCoreControll.saveVisitWorkRecordToDB(result)
                    // The store's step list reads the offline table, which holds it until its next download.
                    try { OfflineData.insertOrReplaceObject("kx_visit_workrecord", workRecordData + ("id" to workRecord.recordID)) } catch (e: Exception) { e.printStackTrace() }
                }
            }
        }

        // Reloads records so the steps reflect the row just written, and notifies observers.
        refreshSpuStepStatus()
    }

    /**
     * Opens the given step directly, without the skipping and end checks of gotoNextStep.
     */
    fun gotoFirstStep(activity: Activity, currentVisitWorkStep: VisitWorkStepModel) {
        pageProbeManager?.sendCustomProbe("gotoFirstStep", mutableMapOf("currentVisitWorkStep" to currentVisitWorkStep.raw))

        goNextStep(activity, currentVisitWorkStep)
    }

    /**
     * Leaves the current step and opens the next step without a record, or returns to a list page
     * when none remains or a required step is still open.
     */
    fun gotoNextStep(activity: Activity, currentVisitWorkStep: VisitWorkStepModel, param: Map<String, String>? = null) {
        val settings = currentVisitWorkStep.settings
        val isReturnList = settings?.firstOrNull {
            it.key == VisitWorkStepModel.Setting.KeyType.ISRETURNLIST
        }?.value ?: ""
        // With ISRETURNLIST "1" the user goes back to the step list or the visit list page and no
        // further step opens.
        if (isReturnList == "1") {
            if (SpuCoreControll.checkPermission(SpuCoreControll.VISIT_MODULE_KEY)) {
                ActivityNavigation.finishToActivity("VisitStepFormActivity")
            } else {
                FormPageNavigation.finishToPageByPageType(VisitWorkConst.visitListPageType)
            }
            return
        }

        pageProbeManager?.sendCustomProbe("gotoNextStep", mutableMapOf("currentVisitWorkStep" to currentVisitWorkStep.raw, "param" to (param ?: emptyMap())))

        val workSteps = visitWorkStepModels ?: return
        val index = workSteps.indexOfFirst { it.stepID == currentVisitWorkStep.stepID }
        if (index == -1) {
            return
        }

        val type = param?.get("type") ?: ""
        val pageCode = param?.get("pageCode") ?: ""
        val pageCount = param?.get("pageCount") ?: ""

        // 跳过已拜访步骤
        var newIndex = index
        // Skips following steps that already have a record. With five steps, current index 1,
        // steps 2 and 3 recorded and step 4 not, newIndex moves from 1 to 3 and step 4 opens next.
        while (newIndex + 1 < workSteps.size && workSteps[newIndex + 1].workRecord != null) {
            newIndex++
        }
        // 后续步骤都已拜访时，索引移到最后一个步骤之后
        if (newIndex + 1 >= workSteps.size) {
            // When every following step is recorded, newIndex lands on the last index and this
            // moves it one further, so the end probe reports a position past the list, e.g. 5 for
            // five steps.
            newIndex++
        }

        // 后续没有未拜访的步骤
        if (newIndex + 1 >= workSteps.size) {
            // With no page parameters, the target is the store detail page when all steps have
            // records, else the visit list page; the permission path instead returns to
            // VisitStepFormActivity and closes one more activity when all are done.
            if(pageCode.isEmpty() && pageCount.isEmpty()) {
                val uncompletedSteps = workSteps.filter { it.workRecord == null }// 未完成步骤
                val targetPageType =
                        if (uncompletedSteps.isEmpty()) VisitWorkConst.storeDetailPageType else VisitWorkConst.visitListPageType
                if (SpuCoreControll.checkPermission(SpuCoreControll.VISIT_MODULE_KEY)) {
                    ActivityNavigation.finishToActivity("VisitStepFormActivity")
                    if (uncompletedSteps.isEmpty()) {
                        ActivityNavigation.finishActivityCount(1)
                    }
                } else {
                    val isFinish = FormPageNavigation.finishToPageByPageType(targetPageType)
                    if (!isFinish) {
                        FormPageNavigation.finishPage()
                    }
                }
            } else {
                // Explicit parameters need a type: with a pageCode it returns to that page, with a
                // pageCount it closes that many pages, and a non-numeric count becomes 0.
                if(type.isNotEmpty() && pageCode.isNotEmpty()) {
                    FormPageNavigation.finishToPage(pageCode)
                } else {
                    if(type.isNotEmpty() && pageCount.isNotEmpty()) {
                        FormPageNavigation.finishPageCount(pageCount.toIntOrNull() ?: 0)
                    }
                }
            }

            pageProbeManager?.sendCustomProbe("endNextStep", mutableMapOf("index" to newIndex))
            return
        }

        val nextVisitWorkStep = workSteps[newIndex + 1]

        // 下一步是最后一个阶段且为结束节点时，检查强制拜访未完成步骤
        if (newIndex + 1 == workSteps.size - 1 && nextVisitWorkStep.isEndNode()) {
            val uncompletedSteps = workSteps.filter { it.isMustDo() && it.workRecord == null && it != nextVisitWorkStep }  // 未完成强制拜访步骤
            if (uncompletedSteps.isNotEmpty()) {
                if (SpuCoreControll.checkPermission(SpuCoreControll.VISIT_MODULE_KEY)) {
                    val isFinishVisitStepPage = ActivityNavigation.finishToActivity("VisitStepFormActivity")
                        if (!isFinishVisitStepPage) {
                            // Light and SPU forms were started with startActivity in goNextStep
                            // rather than as form pages, so finishPage is not called for them
                            // here.
                            if(!currentVisitWorkStep.isSProductForm() && !currentVisitWorkStep.isLightForm()) {
                                FormPageNavigation.finishPage()
                            }
                        }
                } else {
                    val isFinish = FormPageNavigation.finishToPageByPageType(VisitWorkConst.visitListPageType)
                    if (!isFinish) {
                        FormPageNavigation.finishPage()
                    }
                }

                pageProbeManager?.sendCustomProbe("endNextStep")
                return
            }
        }

        // The current page is closed first and the next step opened afterwards.
        if (SpuCoreControll.checkPermission(SpuCoreControll.VISIT_MODULE_KEY)) {
            val isFinishVisitStepPage = ActivityNavigation.finishToActivity("VisitStepFormActivity")
            if (!isFinishVisitStepPage) {
                if(!currentVisitWorkStep.isSProductForm() && !currentVisitWorkStep.isLightForm()) {
                    FormPageNavigation.finishPage()
                }
            }
        } else {
            val isFinish = FormPageNavigation.finishToPageByPageType(VisitWorkConst.visitListPageType)
            if (!isFinish) {
                FormPageNavigation.finishPage()
            }
        }

        goNextStep(activity, nextVisitWorkStep)
    }

    /**
     * Closes the page of the given step with the same rules gotoNextStep uses before opening
     * another step.
     */
    private fun finishLinkPage(vws: VisitWorkStepModel){
        if (SpuCoreControll.checkPermission(SpuCoreControll.VISIT_MODULE_KEY)) {
            val isFinishVisitStepPage = ActivityNavigation.finishToActivity("VisitStepFormActivity")
            if (!isFinishVisitStepPage) {
                if(!vws.isSProductForm() && !vws.isLightForm()) {
                    FormPageNavigation.finishPage()
                }
            }
        } else {
            val isFinish = FormPageNavigation.finishToPageByPageType(VisitWorkConst.visitListPageType)
            if (!isFinish) {
                FormPageNavigation.finishPage()
            }
        }
    }

    /**
     * Returns from the flow with the end-of-flow logic of gotoNextStep, without skipping or
     * opening any step; the probe is still sent under the name gotoNextStep and reports the
     * current index.
     */
    fun goReturnStep(activity: Activity, currentVisitWorkStep: VisitWorkStepModel, param: Map<String, String>? = null) {
        pageProbeManager?.sendCustomProbe("gotoNextStep", mutableMapOf("currentVisitWorkStep" to currentVisitWorkStep.raw, "param" to (param ?: emptyMap())))

        val workSteps = visitWorkStepModels ?: return
        val index = workSteps.indexOfFirst { it.stepID == currentVisitWorkStep.stepID }
        if (index == -1) {
            return
        }

        val type = param?.get("type") ?: ""
        val pageCode = param?.get("pageCode") ?: ""
        val pageCount = param?.get("pageCount") ?: ""

        if(pageCode.isEmpty() && pageCount.isEmpty()) {
            val uncompletedSteps = workSteps.filter { it.workRecord == null }// 未完成步骤
            val targetPageType =
                    if (uncompletedSteps.isEmpty()) VisitWorkConst.storeDetailPageType else VisitWorkConst.visitListPageType
            if (SpuCoreControll.checkPermission(SpuCoreControll.VISIT_MODULE_KEY)) {
                ActivityNavigation.finishToActivity("VisitStepFormActivity")
                if (uncompletedSteps.isEmpty()) {
                    ActivityNavigation.finishActivityCount(1)
                }
            } else {
                val isFinish = FormPageNavigation.finishToPageByPageType(targetPageType)
                if (!isFinish) {
                    FormPageNavigation.finishPage()
                }
            }
        } else {
            if(type.isNotEmpty() && pageCode.isNotEmpty()) {
                FormPageNavigation.finishToPage(pageCode)
            } else {
                if(type.isNotEmpty() && pageCount.isNotEmpty()) {
                    FormPageNavigation.finishPageCount(pageCount.toIntOrNull() ?: 0)
                }
            }
        }

        pageProbeManager?.sendCustomProbe("endNextStep", mutableMapOf("index" to index))
        return
    }

    /**
     * Jumps to the step named in configBean and falls back to gotoNextStep when the jump is
     * refused or fails. return@link leaves only the run block and reaches that fallback, while a
     * plain return, including a null step list, leaves the whole method without it.
     */
    fun goLinkNextStep(activity: Activity, vws: VisitWorkStepModel, configBean: VisitWorkDataSubmitBean.StepLinkBean, param: Map<String, String>? = null, switchParam: Map<String, String>? = null) {
        run link@{
            try {
                val stepName = configBean.stepname
                val flowName = configBean.flowname

                val workSteps = visitWorkStepModels ?: return
                // A current light or SPU step, or a missing work model, cannot link and takes the
                // normal next step.
                if (vws.isLightForm() || vws.isSProductForm() || visitWorkModel == null) {
                    return@link
                }

                val index = workSteps.indexOfFirst { it.stepID == vws.stepID }
                // The target step must match the step name and the flow name must equal the work
                // name or be "switchpage"; otherwise the normal next step is taken.
                val configStep = workSteps.firstOrNull { step ->
                    step.stepName == stepName
                            && (flowName == visitWorkModel?.workName || flowName == "switchpage")
                } ?: return@link
                // 目标是最后一个阶段时，检查强制拜访未完成步骤
                val configIndex = workSteps.indexOfFirst { it.stepID == configStep.stepID }

                // Jumping to the last step while another required step lacks a record takes the
                // normal next step instead.
                if (configIndex + 1 >= workSteps.size) {
                    val uncompletedSteps = workSteps.filter { it.isMustDo() && it.workRecord == null && it != configStep }  // 未完成强制拜访步骤
                    if(uncompletedSteps.isNotEmpty()) {
                        gotoNextStep(activity, vws, param)
                        return
                    }
                }

                if(index == configIndex) {
                    return@link
                }

                //是否允许多次提交
                val isMultipleSubmit = configStep.settings?.firstOrNull {
                    it.key == VisitWorkStepModel.Setting.KeyType.MULTIPLESUBMIT
                }?.value ?: "0"
                val isPermission = SpuCoreControll.checkPermission(SpuCoreControll.VISIT_MODULE_KEY)

                // 是否允许回访
                val canchange = !isPermission && !configStep.isStartNode() && (!configStep.isEndNode() || configStep.workRecord == null) && visitWorkModel != null && visitWorkModel!!.isRevisit
                val letTheGo = !isPermission && configStep.workRecord != null && configStep.workRecord?.visitStatus == WorkRecordModel.VisitStatusType.VISITED && isMultipleSubmit == "0" && !canchange
                // 已拜访且不允许多次提交，不跳转到该阶段
                if (letTheGo) {
                    return@link
                }

                // When steps run in order, a backward jump goes straight to the target, while a
                // forward jump opens the first step without a record between the current one and
                // the target. With current index 1, target 4 and step 2 unrecorded, step 2 opens.
                if(visitWorkModel!!.isExeBySeq) {
                    if (index > configIndex) { //逆流
                        finishLinkPage(vws)
                        goNextStep(activity, configStep, switchParam)
                        return
                    } else {
                        for(i in index + 1..configIndex){
                            val model = workSteps[i]
                            if (model.workRecord == null) {
                                finishLinkPage(vws)
                                goNextStep(activity, model, switchParam)
                                return
                            }
                        }
                        finishLinkPage(vws)
                        goNextStep(activity, configStep, switchParam)
                        return
                    }
                } else {
                    finishLinkPage(vws)
                    goNextStep(activity, configStep, switchParam)
                    return
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        gotoNextStep(activity, vws, param)
    }

    /**
     * 尝试跳转到指定的拜访阶段
     * @param vws 当前拜访阶段
     * @param stepName 拜访阶段名称
     * @param switchParam 参数
     * @return true 表示已跳转到对应的页面
     */
    fun switchStep(activity: Activity, vws: VisitWorkStepModel, stepName: String, switchParam: Map<String, String>? = null): Boolean {
        // Tries the same jump as goLinkNextStep, returning whether a page opened instead of
        // falling back to the next step, and without checking the flow name.
        val param = mutableMapOf<String, String>()
        val config = VisitWorkDataSubmitBean.StepLinkBean()
        config.stepname = stepName
        config.flowname = "switchpage"
        try {
            val workSteps = visitWorkStepModels ?: return false
            if (vws.isLightForm() || vws.isSProductForm() || visitWorkModel == null) {
                return false
            }

            val index = workSteps.indexOfFirst { it.stepID == vws.stepID }
            val configStep = workSteps.firstOrNull { step ->
                step.stepName == stepName
            } ?: return false
            // 目标是最后一个阶段时，检查强制拜访未完成步骤
            val configIndex = workSteps.indexOfFirst { it.stepID == configStep.stepID }

            if (configIndex + 1 >= workSteps.size) {
                val uncompletedSteps = workSteps.filter { it.isMustDo() && it.workRecord == null && it != configStep }  // 未完成强制拜访步骤
                if(uncompletedSteps.isNotEmpty()) {
                    return false
                }
            }

            if(index == configIndex) {
                return false
            }

            //是否允许多次提交
            val isMultipleSubmit = configStep.settings?.firstOrNull {
                it.key == VisitWorkStepModel.Setting.KeyType.MULTIPLESUBMIT
            }?.value ?: "0"
            val isPermission = SpuCoreControll.checkPermission(SpuCoreControll.VISIT_MODULE_KEY)

            // 是否允许回访
            val canchange = !isPermission && !configStep.isStartNode() && (!configStep.isEndNode() || configStep.workRecord == null) && visitWorkModel != null && visitWorkModel!!.isRevisit
            val letTheGo = !isPermission && configStep.workRecord != null && configStep.workRecord?.visitStatus == WorkRecordModel.VisitStatusType.VISITED && isMultipleSubmit == "0" && !canchange
            // 已拜访且不允许多次提交，不跳转到该阶段
            if (letTheGo) {
                return false
            }

            if(visitWorkModel!!.isExeBySeq) {
                if (index > configIndex) { //逆流
                    finishLinkPage(vws)
                    goNextStep(activity, configStep, switchParam)
                    return true
                } else if(workSteps[configIndex-1].workRecord != null){ //上一个节点必须已完成拜访
                    finishLinkPage(vws)
                    goNextStep(activity, configStep, switchParam)
                    return true
                }
            } else {
                finishLinkPage(vws)
                goNextStep(activity, configStep, switchParam)
                return true
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Opens the page for a step: the light form activity, the SPU container, or a form page whose
     * code comes from getPageCode. An empty page code opens nothing.
     */
    private fun goNextStep(activity: Activity, currentVisitWorkStep: VisitWorkStepModel, param: Map<String, String>? = null) {
        unbelievableVisitWorkStep = currentVisitWorkStep
        if (currentVisitWorkStep.isLightForm()) {
            recordLink("\u8f7b\u8868\u5355", mapOf<String, Any>())
            gotoLightFormActivity(activity, currentVisitWorkStep)
        } else if (currentVisitWorkStep.isSProductForm()) {
            recordLink("SPU\u5bb9\u5668", mapOf<String, Any>())
            gotoSProductFormActivity(activity, currentVisitWorkStep)
        } else {
            val pageCode = getPageCode(currentVisitWorkStep)
            if (pageCode.isEmpty()) {
                return
            }
            // Store fields go in first and the caller's param second, so a param key overrides a
            // store key of the same name.
            val linkParam = mutableMapOf<String, String>()
            linkParam.putAll(storeInfo ?: mapOf())
            linkParam.putAll(param ?: mapOf())

            // With the visit permission, a step that has a record passes its state on: SKIP gives
            // __pagestatus 1; MULTIPLESUBMIT "1" adds nothing; "0", the default when the setting
            // is missing, gives view status 3 with record ids; "2" gives 2 with the record id; any
            // other value gives 1.
            if (SpuCoreControll.checkPermission(SpuCoreControll.VISIT_MODULE_KEY)) {
                val multipleSubmit = currentVisitWorkStep.settings?.firstOrNull {
                    it.key == VisitWorkStepModel.Setting.KeyType.MULTIPLESUBMIT
                }?.value ?: "0"

                currentVisitWorkStep.workRecord?.let {
                    if (it.visitStatus == WorkRecordModel.VisitStatusType.SKIP) {
                        linkParam["__pagestatus"] = "1"
                    } else if (multipleSubmit != "1") {
                        linkParam["customerstatusid"] = it.visitcustomerstatusid
                        linkParam["visitcontentid"] = it.visitContentID
                        linkParam["visitcontent"] = it.visitContent
                        if (multipleSubmit == "0") {
                            linkParam["__pagestatus"] = "3"
                            linkParam["recordid"] = it.recordID
                            linkParam["customerid"] = it.customerID
                            linkParam["visittime"] = it.visitTime
                            linkParam["collectionid"] = it.visitContentID
                        }else if(multipleSubmit == "2") {
                            linkParam["__pagestatus"] = "2"
                            linkParam["recordid"] = it.recordID
                        } else {
                            linkParam["__pagestatus"] = "1"
                        }
                    }
                }
            }

            // The form page receives the link parameters under __linkparam, together with the
            // probe group id, the raw step under the step key and the step name as title.
            val linkParamTest = mapOf("__linkparam" to linkParam, "fromgroupid" to (pageProbeManager?.groupId
                    ?: ""), VisitWorkConst.visitWorkStep to currentVisitWorkStep.raw, "title" to currentVisitWorkStep.stepName)
            recordLink(pageCode, linkParamTest)

            FormPageActivityEntry.start(activity, pageCode, linkParamTest, pageProbeManager?.groupInfo)
        }
    }

    /**
     * Without the visit permission the edit page is used. With it, the edit page is used when
     * there is no record, the record is SKIP, or MULTIPLESUBMIT is "1" or "2"; otherwise the view
     * page is used, so a visited step without the setting opens its view page.
     */
    private fun getPageCode(stepModel: VisitWorkStepModel): String {
        var targetPageCode = stepModel.getEditPageCode()?.toString() ?: ""
        if (SpuCoreControll.checkPermission(SpuCoreControll.VISIT_MODULE_KEY)) {
            stepModel.workRecord?.let {
                if (it.visitStatus == WorkRecordModel.VisitStatusType.SKIP) {
                    targetPageCode = stepModel.getEditPageCode()?.toString() ?: ""
                } else {
                    val isMultipleSubmit = stepModel.settings?.firstOrNull {
                        it.key == VisitWorkStepModel.Setting.KeyType.MULTIPLESUBMIT
                    }?.value ?: "0"
                    targetPageCode = if (isMultipleSubmit == "1" || isMultipleSubmit == "2") {
                        stepModel.getEditPageCode()?.toString() ?: ""
                    } else {
                        stepModel.getViewPageCode()?.toString() ?: ""
                    }
                }
            } ?: run {
                targetPageCode = stepModel.getEditPageCode()?.toString() ?: ""
            }
        }

        return targetPageCode
    }

    /**
     * Needs a uimap entry of type "litheform"; without one nothing is started.
     */
    private fun gotoLightFormActivity(activity: Activity, vws: VisitWorkStepModel) {
        val pageData = vws.uimap.firstOrNull {
            it.type == "litheform"
        } ?: return

        val intent = Intent(activity, VisitLightFormActivity::class.java)
        intent.putExtra(VisitWorkConst.visitWorkStep, LinkedHashMap(vws.raw))
        intent.putExtra("PAGE_CODE", pageData.code)
        intent.putExtra("TITLE", vws.stepName)

        // With the permission, SKIP and unvisited states open editing with status 2, and VISITED
        // opens view for "0", editing with 6 for "1" or modify with 5 for "2". A VISITED record
        // with any other setting value adds no page type or status.
        if (SpuCoreControll.checkPermission(SpuCoreControll.VISIT_MODULE_KEY)) {
            vws.workRecord?.let {
                val multipleSubmit = vws.settings?.firstOrNull {
                    it.key == VisitWorkStepModel.Setting.KeyType.MULTIPLESUBMIT
                }?.value ?: "0"
                if (it.visitStatus == WorkRecordModel.VisitStatusType.SKIP) {
                    intent.putExtra("VISITSTEPSTATUS", "2")
                    intent.putExtra("PAGE_TYPE", "Editing")
                } else if (it.visitStatus == WorkRecordModel.VisitStatusType.VISITED) {
                    if (multipleSubmit == "0") { //不授权多次提交，查看页
                        intent.putExtra("PAGE_TYPE", "VIEW")
                        intent.putExtra("IS_READONLY", true)
                        intent.putExtra("VISITCONTENTID", it.visitContentID)
                    } else if (multipleSubmit == "1") {
                        intent.putExtra("VISITSTEPSTATUS", "6")
                        intent.putExtra("PAGE_TYPE", "Editing")
                    } else if (multipleSubmit == "2") {
                        intent.putExtra("VISITSTEPSTATUS", "5")
                        intent.putExtra("PAGE_TYPE", "MODIFY")
                        intent.putExtra("VISITRECORDID", it.recordID)
                        intent.putExtra("VISITCONTENTID", it.visitContentID)
                        intent.putExtra("VISITCUSTOMERSTATUSID", it.visitcustomerstatusid)
                    }

                } else {
                    intent.putExtra("VISITSTEPSTATUS", "2")
                    intent.putExtra("PAGE_TYPE", "Editing")
                }
            } ?: run {
                intent.putExtra("VISITSTEPSTATUS", "2")
                intent.putExtra("PAGE_TYPE", "Editing")
            }

        } else {
            intent.putExtra("PAGE_TYPE", "Editing")
        }

        // VISITSTEPSTATUS is null when none was set above.
        if (showSkipBtn(vws, intent.getStringExtra("VISITSTEPSTATUS"))) {
            intent.putExtra("NAV_RIGHT_TEXT", "\u8df3\u8fc7")
            intent.putExtra("IS_VISIT_WORK", true)
        }

        // The probe carries every extra set so far, with null values turned into empty strings.
        pageProbeManager?.groupInfo?.let {
            intent.putExtra("fromgroupid", it.groupId)

            val param = mutableMapOf<String, Any>()
            val extras = intent.extras
            extras?.let {
                it.keySet().forEach { key ->
                    param[key] = it[key] ?: ""
                }
            }
            sendProbe(PageLinkProbe(it.groupId, it.pageCode, it.pageName, "", "", "", "VisitLightFormActivity", param))
        }

        activity.startActivity(intent)
    }

    /**
     * Needs a uimap entry of type "1001" and a current storeInfo; the edit and view page and data
     * codes are non-null asserted, so the step must define the ones its state selects.
     */
    private fun gotoSProductFormActivity(activity: Activity, vws: VisitWorkStepModel) {
        val pageData = vws.uimap.firstOrNull {
            it.type == "1001" //spu 特殊类型
        } ?: return
        val param = mutableMapOf<String, Any?>()

        val intent = Intent(activity, VisitSProductFormActivity::class.java)
        if (SpuCoreControll.checkPermission(SpuCoreControll.VISIT_MODULE_KEY)) {
            vws.workRecord?.let {
                val multipleSubmit = vws.settings?.firstOrNull {
                    it.key == VisitWorkStepModel.Setting.KeyType.MULTIPLESUBMIT
                }?.value ?: "0"
                if (it.visitStatus == WorkRecordModel.VisitStatusType.SKIP) {
                    intent.putPageCode(vws.getEditPageCode()!!)
                    intent.putDataCode(vws.getEditDataCodeForm()!!)
                    intent.putExtra("VISITSTEPSTATUS", "2")
                    param["__pagestatus"] = "1"
                } else if (it.visitStatus == WorkRecordModel.VisitStatusType.VISITED) {
                    if (multipleSubmit == "0") { //不授权多次提交，查看页
                        param["__pagestatus"] = "3"
                        intent.putPageCode(vws.getViewPageCode()!!)
                        intent.putDataCode(vws.getViewDataCodeForm()!!)
                        intent.putVisitContentId(it.visitContentID)
                    } else if (multipleSubmit == "1") {
                        param["__pagestatus"] = "1"
                        intent.putPageCode(vws.getEditPageCode()!!)
                        intent.putDataCode(vws.getEditDataCodeForm()!!)
                        intent.putExtra("VISITSTEPSTATUS", "6")
                    } else if (multipleSubmit == "2") {
                        param["__pagestatus"] = "2"
                        var pageCode = vws.getEditPageCode()!!
                        intent.putExtra("VISITRECORDID", it.recordID)
                        intent.putExtra("VISITCUSTOMERSTATUSID", it.visitcustomerstatusid)
                        intent.putVisitContentId(it.visitContentID)
                        // Modify mode swaps the add page for its edit page, e.g. x-app-add-form
                        // becomes x-app-edit-form.
                        if (pageCode.contains("app-add")) {
                            pageCode = pageCode.replace("app-add", "app-edit")
                        }
                        intent.putPageCode(pageCode)
                        intent.putExtra("VISITSTEPSTATUS", "5")
                        intent.putDataCode(vws.getEditDataCodeForm()!!)
                    }
                }
            } ?: run {
                param["__pagestatus"] = "1"
                intent.putPageCode(vws.getEditPageCode()!!)
                intent.putDataCode(vws.getEditDataCodeForm()!!)
                intent.putExtra("VISITSTEPSTATUS", "2")
            }
        } else {
            intent.putPageCode(vws.getEditPageCode()!!)
            intent.putDataCode(vws.getEditDataCodeForm()!!)
        }
        intent.putTitle(vws.stepName)
        // A missing store key turns into the text null through toString.
        intent.putId(storeInfo!!["id"].toString())
        intent.putStoreName(storeInfo!!["storename"].toString())

        param["customerid"] = storeInfo!!["id"].toString()
        param["customertype"] = storeInfo!!["customertype"].toString()
        param["customername"] = storeInfo!!["storename"].toString()
        param["saleareaid"] = storeInfo!!["saleareaid"].toString()
        param["workid"] = vws.workID
        param["stepid"] = vws.stepID
        param["stepname"] = vws.stepName
        param["casecode"] = vws.caseCode
        param["visittime"] = vws.workRecord?.visitTime ?: ""
        param["recordid"] = vws.workRecord?.recordID ?: ""
        param["visitcontentid"] = vws.workRecord?.visitContentID ?: ""
        param["visitcontent"] = vws.workRecord?.visitContent ?: ""
        param["clienttype"] = "app"
        param["isdebugger"] = if (Tracing.isOn().not()) "" else "1"
        // All collected values, including __pagestatus, are passed as one JSON string; isdebugger
        // is "1" only while tracing is on.
        intent.putExtra("VISITINSTOREPARAMS", GsonUtil.gsonString(param))
        intent.putExtra(VisitWorkConst.visitWorkStep, LinkedHashMap(vws.raw))

        if (showSkipBtn(vws, intent.getStringExtra("VISITSTEPSTATUS"))) {
            intent.putExtra("NAV_RIGHT_TEXT", "\u8df3\u8fc7")
            intent.putExtra("IS_VISIT_WORK", true)
        }

        pageProbeManager?.groupInfo?.let {
            intent.putExtra("fromgroupid", it.groupId)

            val param1 = mutableMapOf<String, Any>()
            val extras = intent.extras
            extras?.let {
                it.keySet().forEach { key ->
                    param1[key] = it[key] ?: ""
                }
            }
            sendProbe(PageLinkProbe(it.groupId, it.pageCode, it.pageName, "", "", "", "VisitSProductFormActivity", param1))
        }

        activity.startActivity(intent)
    }

    /**
     * Shows skip only for an ordered work's optional other-node step that is neither a start nor
     * an end node. With the visit permission, the step must also have no record and a status other
     * than "0".
     */
    private fun showSkipBtn(visitWorkStep: VisitWorkStepModel?, visitStatus: String?): Boolean {
        val data = visitWorkModel
        if(data != null && visitWorkStep != null) {
            if (SpuCoreControll.checkPermission(SpuCoreControll.VISIT_MODULE_KEY) && visitWorkStep.workRecord != null) {
                return false
            }
            if (visitWorkStep.isStartNode()) { //开始节点
                return false
            }

            if (visitWorkStep.isEndNode()) { //结束节点
                return false
            }

            if (!data.isExeBySeq) { //不按顺序执行，不显示跳过
                return false
            }

            if (!visitWorkStep.isOtherNode) { //非其他节点，不显示跳过
                return false
            }

            if (visitWorkStep.isMustDo()) { //必做步骤，不显示跳过
                return false
            }

            if (SpuCoreControll.checkPermission(SpuCoreControll.VISIT_MODULE_KEY)) {
                if(visitStatus == "0"){
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Returns the context of the first entry whose dataid equals key, or an empty string when that
     * entry has no context. Entries with an empty dataid are passed over, and a null result means
     * no entry matched or the list is unset.
     */
    fun searchVisitConfig(key: String): String? {
        visitConfigInfoCopy?.let {
            if (it.isNotEmpty()) {
                for (visitConfig in it) {
                    if (!TextUtils.isEmpty(visitConfig["dataid"].toString())) {
                        if (visitConfig["dataid"] == key) {
                            return visitConfig["context"] ?: ""
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Sends a link probe with the target page title looked up by code; a code with no page index,
     * such as the fixed labels used for light and SPU forms, gets an empty title. Errors are
     * printed and ignored.
     */
    internal fun recordLink(toPageCode: String, params: Map<String, Any?>){
        try {
            val toIndex = UIForm.getPageIndex(toPageCode)
            val toPageName = toIndex?.title ?: ""
            pageProbeManager?.sendCustomProbe("link", mutableMapOf("params" to params, "topagecode" to toPageCode, "topageame" to toPageName))
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}
