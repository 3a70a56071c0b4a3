/*
 * Coordinates customer-visit execution for one logged-in user. It opens a per-user local database,
 * creates its tables, and stores module definitions, store-to-work mappings and visit step records
 * there; it also sends POST requests to a portal address read from the last login record. State
 * lives in object-level fields: initModuleProtocolManager sets spuDbMaster and
 * moduleProtocolManager, checkPermission sets moduleVersion, and smartCenter caches the base
 * address in smartCenterURL. Call initModuleProtocolManager before any database method, because
 * they dereference spuDbMaster with !!, and call checkPermission before requests so moduleVersion
 * fills the version segment of each API path. Request methods do their work inside
 * Dispatcher.thread and report through callback interfaces, usually through onSuccess even when
 * the request fails.
 */
package com.ixrenix.smart.engine.web.corecontroll

import android.text.TextUtils
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpRequest
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpException
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.smart.engine.web.db.ModifyTableType
import com.ixrenix.smart.engine.web.db.SpuDbMaster
import com.ixrenix.smart.engine.web.db.SpuDbOpenHelper
import com.ixrenix.smart.engine.web.db.SpuDbValue
import com.ixrenix.smart.engine.web.db.TableColumn
import com.ixrenix.smart.engine.web.db.modifyTable
import com.ixrenix.smart.engine.web.moduleprotocol.EvnConfig
import com.ixrenix.smart.engine.web.moduleprotocol.ModuleProtocolManager
import java.text.SimpleDateFormat
import java.util.Calendar
import org.json.JSONException
import org.json.JSONObject

object SpuCoreControll {

    /**
     * Module, page and configuration keys. Within this object only VISIT_MODULE_KEY and
     * VISIT_PLAN_MODULE_KEY are interpolated into request paths. handleStoreVisitStatus writes the
     * same texts as VISIT_MODULE_KEY and VISIT_DAYMULTI_SWITCH_EXTEND as literals, so a change
     * here must be mirrored there.
     */
    val VISIT_MODULE_KEY = "customervisit"
    val VISIT_PLAN_MODULE_KEY = "visitSalesMgt"
    val VISIT_MISS_PAGECODE = "customervisit:miss-visit-add"
    val VISIT_CLOSE_CONFIG_KEY = "lost.visit.close"
    val VISIT_PURPOSE_KEY = "customervisit.purpose.open"
    val VISIT_COMPLETELY_SWITCH = "competely.visit.switch.onoff"
    val VISIT_DURATION_SWITCH = "customervisit.duration.check.open"
    val VISIT_OVERTIME_SWITCH = "customervisit.duration.check.instore.overtime"
    val VISIT_OUTROUTE_VISIT_SWITCH = "visitsalesmgt_outroutevisit"
    val VISIT_DAYMULTI_SWITCH = "customervisit.daymulti.open"
    val VISIT_DAYMULTI_SWITCH_EXTEND = "customervisit.daymulti.extend.open"
    /**
     * Stays null until the first initModuleProtocolManager call. checkPermission tests it for null
     * and returns false, while getModuleManger dereferences it with !!.
     */
    private var moduleProtocolManager: ModuleProtocolManager? = null
    /**
     * Holds the database wrapper for the current user and is replaced whenever
     * initModuleProtocolManager sees a different user id. Every table method here dereferences it
     * with !!, except deleteSQL and clearCacheFormDB, which check it first.
     */
    var spuDbMaster: SpuDbMaster? = null
    /**
     * Caches the portal base address. An empty value means it has not been resolved yet, so
     * smartCenter reads the login record again; clearUrl puts it back to empty.
     */
    private var smartCenterURL: String? = ""
    /**
     * The user id that the open database and manager belong to. initModuleProtocolManager compares
     * against it to decide whether to rebuild everything.
     */
    private var USERUNIQUEID: String = ""
    /**
     * The file name derived from the user id in initModuleProtocolManager. clearCacheFormDB passes
     * it to dropTable.
     */
    private var dbName = ""
    /**
     * The version segment of every request path, written only by checkPermission from the first
     * matching module definition. While it is still empty, paths come out as
     * "/api/customervisit//visitworkexecute/..." with a double slash.
     */
    var moduleVersion = ""

    /**
     * Throws NullPointerException when called before initModuleProtocolManager has set the
     * manager.
     */
    fun getModuleManger(): ModuleProtocolManager {
        return moduleProtocolManager!!
    }

    /**
     *  初始化管理类
     * @param userUniqueId 登录后用户唯一id
     * */
    fun initModuleProtocolManager(userUniqueId: String): ModuleProtocolManager {
        //先判断moduleProtocolManager是否已经初始化了， 并且是否换了账号
        if (moduleProtocolManager == null || USERUNIQUEID != userUniqueId) {
            //清空缓存
            clearCacheFormDB()

            // The cache is cleared before USERUNIQUEID, dbName and spuDbMaster are reassigned, so
            // clearCacheFormDB works on the previous user's manager and database. On the very
            // first call both are null and it changes nothing.
            USERUNIQUEID = userUniqueId
            // Only hyphens are replaced. For example, the id "a1-b2-c3" gives the file name
            // "SPU_a1_b2_c3.db", so each user gets a separate database file.
            dbName = String.format("SPU_%s.db", userUniqueId.replace('-', '_'))
            val db = SpuDbOpenHelper(
                ApplicationContext.getContext(),
                dbName, Int.MAX_VALUE
            ).writableDb
            // The manager is built on the same SpuDbMaster instance. Module lookups in
            // checkPermission therefore read the same database that the table methods below write.
            spuDbMaster = SpuDbMaster(db)
            moduleProtocolManager = ModuleProtocolManager(userUniqueId, spuDbMaster!!)
            //确认是否创建表，没有创建则创建该表
            createVistWorkAndStoreTable()
            //创建拜访作业表
            createVistWorkTable()
            //创建拜访作业步骤表
            createVistWorkStepTable()
            //创建拜访作业记录表
            createVistWorkRecordTable()
            //spuindex表
            createSpuTable()
        }
        // When the manager already exists for the same user id, it is returned as is, with no
        // cache clearing or table creation.
        return moduleProtocolManager!!
    }

    /***
     * 请求上方门户地址
     */
    @Throws(JSONException::class)
    fun smartCenter(): String {
        // A cached non-empty address is returned without touching the login record again.
        if (!TextUtils.isEmpty(smartCenterURL)) {
            return smartCenterURL!!
        }
        val last = UserInfoDB.getLastLoginEntInfo()
        val entraw = last.entraw
        // With no raw enterprise data the method returns "" and caches nothing, so a later call
        // tries again. Requests built in the meantime contain only the API path.
        if (entraw.isEmpty()) {
            return ""
        }
        // The login record is read a second time and its "resp_data" entry is mapped to EvnConfig
        // objects. A missing key raises JSONException, which the callers catch in their request
        // try blocks.
        val json = JSONObject(UserInfoDB.getLastLoginEntInfo().entraw).get("resp_data").toString()
        val objectList = ModuleProtocolManager.getObjectList(json, EvnConfig::class.java)
        // Only the first EvnConfig counts. Its business value becomes the cached address only when
        // both envid and business are non-empty; otherwise "" is returned and nothing is cached.
        if (objectList.size > 0) {
            val evnConfig = objectList[0]
            if (!TextUtils.isEmpty(evnConfig.envid) && !TextUtils.isEmpty(evnConfig.business)) {
                smartCenterURL = evnConfig.business
                return smartCenterURL!!
            }
        }
        return ""
    }

    /**
     * 保存模块定义信息到spuindex表
     */
    @Throws(Exception::class)
    fun saveModuleDefineInfo(protocols: List<*>) {
        // An empty list returns before any transaction is opened.
        if (protocols.isEmpty()) {
            return
        }
        // All rows go through the master passed to the transaction callback within a single
        // execTransaction call. An element that is not a Map fails the cast and the exception
        // leaves this method, as declared by @Throws.
        spuDbMaster!!.execTransaction(object : SpuDbMaster.TransactionCallback {
            override fun exec(master: SpuDbMaster) {
                protocols.forEach { ite ->
                    val protocol = ite as Map<*, *>
                    val value = HashMap<String, Any?>()
                    // Each field follows the same rule: a missing key or null value gives the text
                    // "null", and that text, like a literal "null", is stored as "". Non-string
                    // values keep their toString form; for example, a moduletype of 1 is stored as
                    // "1".
                    value["modulekey"] =
                        if (protocol["modulekey"].toString() == "null") "" else protocol["modulekey"].toString()
                    value["modulename"] =
                        if (protocol["modulename"].toString() == "null") "" else protocol["modulename"].toString()
                    value["moduleversion"] =
                        if (protocol["moduleversion"].toString() == "null") "" else protocol["moduleversion"].toString()
                    value["moduletype"] =
                        if (protocol["moduletype"].toString() == "null") "" else protocol["moduletype"].toString()
                    value["status"] =
                        if (protocol["status"].toString() == "null") "" else protocol["status"].toString()
                    value["address"] =
                        if (protocol["address"].toString() == "null") "" else protocol["address"].toString()
                    value["supportoffline"] =
                        if (protocol["supportoffline"].toString() == "null") "" else protocol["supportoffline"].toString()
                    value["lazydownload"] =
                        if (protocol["lazydownload"].toString() == "null") "" else protocol["lazydownload"].toString()
                    value["resourceversion"] =
                        if (protocol["resourceversion"].toString() == "null") "" else protocol["resourceversion"].toString()
                    value["resourcekey"] =
                        if (protocol["resourcekey"].toString() == "null") "" else protocol["resourcekey"].toString()
                    value["resourcename"] =
                        if (protocol["resourcename"].toString() == "null") "" else protocol["resourcename"].toString()
                    value["resourcetype"] =
                        if (protocol["resourcetype"].toString() == "null") "" else protocol["resourcetype"].toString()
                    // One spuindex row is written per protocol entry, using the normalized map.
                    master.insertOrReplace("spuindex", value)
                }
            }
        })
    }

    /**
     * 插入拜访作业和门店的关系到数据库
     * @param storeId 门店ID
     * @param visitWorkList 拜访作业列表
     */
    @Throws(Exception::class)
    fun saveVisitWorkAndStoreToDB(storeId: String, visitWorkList: ArrayList<Map<String, String>>) {
        // An empty list returns without writing, so any existing spu_storework row for the store
        // is left as it was.
        if (visitWorkList.isEmpty()) {
            return
        }
        spuDbMaster!!.execTransaction(object : SpuDbMaster.TransactionCallback {
            override fun exec(master: SpuDbMaster) {
                // Builds a single row per store rather than one per work item.
                val workids = ArrayList<String>()
                val value = HashMap<String, String>()
                var expires = ""
                var servertimestamp = ""
                // Example: [{workid:2, expires:100, servertimestamp:90}, {workid:5, expires:200,
                // servertimestamp:190}] gives visitworks "2,5", expires "200" and servertimestamp
                // "190". The values of the last element win, and a missing workid adds the text
                // "null" to the list.
                visitWorkList.forEach { list ->
                    workids.add(list["workid"].toString())
                    //以最后一次过期时间计
                    expires = list["expires"].toString()
                    servertimestamp = list["servertimestamp"].toString()
                }
                value["storeid"] = storeId
                // The comma-joined form is the input format that toSqlInList splits back into an
                // SQL IN list.
                value["visitworks"] = workids.joinToString(",")
                value["expires"] = expires
                value["servertimestamp"] = servertimestamp
                master.insertOrReplace("spu_storework", value)
            }
        })
    }

    /**
     * 创建拜访作业表
     */

    fun createVistWorkTable(): Boolean {
        try {
            // The column names must match the ones searchVisitWorkList's query filters on: workid,
            // status, starttime, endtime and seq.
            val tableColumns = arrayOf(
                TableColumn("workid", TableColumn.Type.TEXT, true, true, null),
                TableColumn("workname", TableColumn.Type.TEXT, false, false, null),
                TableColumn("descr", TableColumn.Type.TEXT, false, false, null),
                TableColumn("appcode", TableColumn.Type.INTEGER, false, false, null),
                TableColumn("refpositionid", TableColumn.Type.INTEGER, false, false, null),
                TableColumn("status", TableColumn.Type.TEXT, false, false, null),
                TableColumn("seq", TableColumn.Type.INTEGER, false, false, null),
                TableColumn("isdefault", TableColumn.Type.INTEGER, false, false, null),
                TableColumn("starttime", TableColumn.Type.TEXT, false, false, null),
                TableColumn("endtime", TableColumn.Type.TEXT, false, false, null),
                TableColumn("rules", TableColumn.Type.TEXT, false, false, null),
                TableColumn("settings", TableColumn.Type.TEXT, false, false, null),
                TableColumn("createaccountname", TableColumn.Type.TEXT, false, false, null),
                TableColumn("updateaccountname", TableColumn.Type.TEXT, false, false, null),
                TableColumn("visitkey", TableColumn.Type.TEXT, false, false, null),
                TableColumn("customertype", TableColumn.Type.TEXT, false, false, null),
                TableColumn("deliveryrule", TableColumn.Type.TEXT, false, false, null),
                TableColumn("customerTypeName", TableColumn.Type.TEXT, false, false, null),
                TableColumn("customerCategoryNames", TableColumn.Type.TEXT, false, false, null),
                TableColumn("deliveryAppcodeNames", TableColumn.Type.TEXT, false, false, null),
                TableColumn("platcreatetime", TableColumn.Type.TEXT, false, false, null),
                TableColumn("platupdatetime", TableColumn.Type.TEXT, false, false, null)
            )
            // Creation goes through modifyTable with ModifyTableType.CREATE, and its boolean
            // result is returned. Any exception is printed and turned into false below.
            return spuDbMaster!!.modifyTable("spu_visitwork", tableColumns, ModifyTableType.CREATE)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

    }

    /**
     * 创建拜访作业id和门店id的关系
     */
    fun createVistWorkAndStoreTable(): Boolean {
        try {
            // Backs the per-store work-id cache: saveVisitWorkAndStoreToDB writes it and
            // searchVisitWorkId reads it by storeid.
            val tableColumns = arrayOf(
                TableColumn("storeid", TableColumn.Type.TEXT, true, true, null),
                TableColumn("visitworks", TableColumn.Type.TEXT, false, false, null),
                TableColumn("expires", TableColumn.Type.TEXT, false, false, null),
                TableColumn("servertimestamp", TableColumn.Type.TEXT, false, false, null)
            )
            return spuDbMaster!!.modifyTable(
                "spu_storework",
                tableColumns,
                ModifyTableType.CREATE
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * 创建spuindex表
     */
    fun createSpuTable(): Boolean {
        try {
            // Backs the module definitions written by saveModuleDefineInfo. The value
            // normalization there stores every column, including the INTEGER ones, as text.
            val tableColumns = arrayOf(
                TableColumn("modulekey", TableColumn.Type.TEXT, true, true, null),
                TableColumn("modulename", TableColumn.Type.TEXT, false, false, null),
                TableColumn("moduleversion", TableColumn.Type.TEXT, false, false, null),
                TableColumn("moduletype", TableColumn.Type.INTEGER, false, false, null),
                TableColumn("status", TableColumn.Type.INTEGER, false, false, null),
                TableColumn("address", TableColumn.Type.TEXT, false, false, null),
                TableColumn("supportoffline", TableColumn.Type.INTEGER, false, false, null),
                TableColumn("lazydownload", TableColumn.Type.INTEGER, false, false, null),
                TableColumn("resourceversion", TableColumn.Type.TEXT, false, false, null),
                TableColumn("resourcekey", TableColumn.Type.TEXT, false, false, null),
                TableColumn("resourcename", TableColumn.Type.TEXT, false, false, null),
                TableColumn("resourcetype", TableColumn.Type.TEXT, false, false, null)
            )
            return spuDbMaster!!.modifyTable(
                "spuindex",
                tableColumns,
                ModifyTableType.CREATE
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * 创建拜访作业步骤表
     */
    fun createVistWorkStepTable(): Boolean {
        try {
            // Among the methods here, only clearCacheFormDB touches this step table, by deleting
            // its rows.
            val tableColumns = arrayOf(
                TableColumn("stepid", TableColumn.Type.TEXT, true, true, null),
                TableColumn("platcreatetime", TableColumn.Type.TEXT, false, false, null),
                TableColumn("platupdatetime", TableColumn.Type.TEXT, false, false, null),
                TableColumn("workid", TableColumn.Type.INTEGER, false, false, null),
                TableColumn("stepname", TableColumn.Type.INTEGER, false, false, null),
                TableColumn("casecode", TableColumn.Type.TEXT, false, false, null),
                TableColumn("uimap", TableColumn.Type.INTEGER, false, false, null),
                TableColumn("status", TableColumn.Type.INTEGER, false, false, null),
                TableColumn("seq", TableColumn.Type.TEXT, false, false, null),
                TableColumn("starttime", TableColumn.Type.TEXT, false, false, null),
                TableColumn("endtime", TableColumn.Type.TEXT, false, false, null),
                TableColumn("category", TableColumn.Type.TEXT, false, false, null),
                TableColumn("categoryname", TableColumn.Type.TEXT, false, false, null),
                TableColumn("rules", TableColumn.Type.TEXT, false, false, null),
                TableColumn("settings", TableColumn.Type.TEXT, false, false, null),
                TableColumn("settingjson", TableColumn.Type.TEXT, false, false, null),
                TableColumn("customertype", TableColumn.Type.TEXT, false, false, null),
                TableColumn("contextjson", TableColumn.Type.TEXT, false, false, null)
            )
            return spuDbMaster!!.modifyTable(
                "spu_visitwork_step",
                tableColumns,
                ModifyTableType.CREATE
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * 创建拜访作业记录表
     */
    fun createVistWorkRecordTable(): Boolean {
        try {
            // Backs the step records. saveVisitWorkRecordToDB fills it, and
            // findVisitWorkStepRecord filters it by userid, customerid, workid, stepid and a
            // numeric visittime window.
            val tableColumns = arrayOf(
                TableColumn("recordid", TableColumn.Type.TEXT, true, true, null),
                TableColumn("recorddate", TableColumn.Type.TEXT, false, false, null),
                TableColumn("userid", TableColumn.Type.TEXT, false, false, null),
                TableColumn("customerid", TableColumn.Type.INTEGER, false, false, null),
                TableColumn("visittime", TableColumn.Type.INTEGER, false, false, null),
                TableColumn("visitcontent", TableColumn.Type.TEXT, false, false, null),
                TableColumn("remark", TableColumn.Type.INTEGER, false, false, null),
                TableColumn("customertype", TableColumn.Type.INTEGER, false, false, null),
                TableColumn("visitcontentid", TableColumn.Type.TEXT, false, false, null),
                TableColumn("workid", TableColumn.Type.TEXT, false, false, null),
                TableColumn("stepid", TableColumn.Type.TEXT, false, false, null),
                TableColumn("casecode", TableColumn.Type.TEXT, false, false, null),
                TableColumn("visitstatus", TableColumn.Type.TEXT, false, false, null),
                TableColumn("skipreason", TableColumn.Type.TEXT, false, false, null),
                TableColumn("visitcustomerstatusid", TableColumn.Type.TEXT, false, false, null)
            )
            return spuDbMaster!!.modifyTable(
                "spu_visitwork_record",
                tableColumns,
                ModifyTableType.CREATE
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

    }

    /**
     * 是否拥有当前功能编码的权限
     * @moduleKey 模块key
     */
    fun checkPermission(moduleKey: String): Boolean {
        try {
            // Without a manager, that is before initModuleProtocolManager, every module counts as
            // not permitted.
            if (moduleProtocolManager == null) {
                return false
            }
            //查找该模块信息
            val protocol = moduleProtocolManager!!.findModuleDefineInfo(moduleKey)
            // Side effect: the first match's moduleversion becomes the version segment of all
            // later request paths. A module with no definition leaves moduleVersion at whatever an
            // earlier call set.
            if (protocol != null && protocol.isNotEmpty()) {
                //缓存模块version
                moduleVersion = protocol[0].moduleversion
            }
            // True exactly when at least one definition was found. An exception from the lookup is
            // printed and reported as false.
            return !(protocol.isEmpty() || protocol.size <= 0)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * 初始化拜访作业列表
     * @params storeInfo 门店信息
     */
    interface SpuRequestCallBack {
        /**
         * Among the methods here, only handleStoreVisitStatus calls onFailed. initVisitWorkList
         * and getInitialConfig report failure by calling onSuccess with an empty list.
         */
        fun onSuccess(result: ArrayList<Map<String, String>>)
        fun onFailed(error: Exception)
    }

    fun initVisitWorkList(
        storeInfo: Map<String, String>,
        spuRequestCallBack: SpuRequestCallBack
    ) {
        // Everything, including the callback, runs inside the Dispatcher.thread block rather than
        // directly in the caller.
        Dispatcher.thread {
            val params = LinkedHashMap<String, String>()
            // A storeInfo without "id" or "customertype" sends the text "null" for that parameter.
            val customerid = storeInfo["id"].toString()
            params["customerid"] = customerid
            params["customertype"] = storeInfo["customertype"].toString()
            try {
                val api = "/api/customervisit/${moduleVersion}/visitworkexecute/customerVisitWork"
                val response = BizHttpRequest.sendBizHttpRequest(
                    smartCenter() + api,
                    BizHttpHeader.makeHeader(),
                    BizHttpMethod.POST,
                    params
                ).waitForResponse().toOKResult().dataRespMap()
                // A present, non-numeric error_code makes toInt throw NumberFormatException, which
                // jumps to the catch block. The same parsing appears in most request methods
                // below.
                val error_code = if (!TextUtils.isEmpty(response["error_code"].toString()) && response["error_code"].toString() != "null") {
                    response["error_code"].toString().toInt()
                } else 200
                val resp_data = response["resp_data"]
                val error_params = response["error_params"]
                var error_message = ""
                if (error_params is String) {
                    error_message = error_params
                }
                // The cast is unchecked for the element type. A null or non-list resp_data throws,
                // and the catch block answers with an empty list.
                val visitWorkList = resp_data as ArrayList<Map<String, String>>
                spuRequestCallBack.onSuccess(visitWorkList)
            } catch (e: Exception) {
                var errorMessage = ""
                // 代表我们的错误类
                if (e is BizHttpException) {
                    errorMessage = "网络异常"
                    // 超时或者网络中断
                } else {
                    if (e.message != null)
                        errorMessage = e.message.toString()
                }
                val isErrorDBS = e is BizHttpBusinessException
                // Any failure, including an exception thrown by the callback's own onSuccess in
                // the try block, ends in onSuccess with an empty list. An empty result therefore
                // covers both "no work" and "request failed".
                spuRequestCallBack.onSuccess(ArrayList<Map<String, String>>())
            }
        }
    }

    /**
     * 搜索符合条件的作业
     * 生效时间、失效时间、作业状态、排序
     * @workid 拜访作业id组成字符串        2,3,4,5,6,
     */
    private fun searchVisitWorkList(workid: String): ArrayList<Map<String, String>>? {
        //今天时间
        val calendar = Calendar.getInstance()
        // Uses TrueTimeService.getTime rather than the device clock, then truncates it to midnight
        // in the default time zone.
        calendar.timeInMillis = TrueTimeService.getTime()
        //当天0点
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val todayTimeInMillis = calendar.timeInMillis

        //查询拜访作业 当前时间大于等于开始时间的作业
        val querySQL = "select * from spu_visitwork where workid in (${toSqlInList(workid)}) and status = '1' and " +
                " ((starttime = '' and endtime = '') or" +
                " (starttime <= ${todayTimeInMillis} and endtime = '') or" +
                " (starttime = '' and endtime >= ${todayTimeInMillis}) or" +
                " (starttime <= ${todayTimeInMillis} and endtime >= ${todayTimeInMillis}))" +
                " and  cast (seq as int)"
        // The query keeps rows whose workid is in the list and whose status is '1', and whose
        // start/end window contains today's midnight; an empty starttime or endtime means that
        // side is open. Example: starttime at midnight two days ago with endtime '' passes, and so
        // does any endtime later today.
        try {
            // Any query exception is printed and gives null, unlike an empty list, which means no
            // matching rows.
            return execSelectSQL(querySQL) as ArrayList<Map<String, String>>?
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * 搜索拜访作业id
     */
    fun searchVisitWorkId(
        storeId: String
    ): Map<String, String> {
        val value = LinkedHashMap<String, String>()
        // Single quotes in the store id are doubled before interpolation, so "O'K" becomes 'O''K'
        // inside the literal.
        val querySQL = "select * from spu_storework where storeid = '${storeId.replace("'", "''")}'"
        // Query failures are printed and treated like a missing row, which yields the empty map.
        val idArray = try {
            execSelectSQL(querySQL)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (idArray == null) {
            //返回空
            return value
        }
        // Only the first row is examined. A missing row or empty expires returns the empty map.
        if (idArray.isNotEmpty() && !TextUtils.isEmpty(idArray[0]["expires"])) {
            // expires is parsed with toLong and compared with TrueTimeService.getTrueTime(). A
            // non-numeric expires throws NumberFormatException out of this method, because this
            // part is not inside a try block.
            if (idArray[0]["expires"]!!.toLong() > TrueTimeService.getTrueTime().toLong()) {
                // Still valid: only "visitworks" is returned. Expired: only "servertimestamp" is
                // returned, when the row has one. Callers can tell the two cases apart by which
                // key is present.
                value["visitworks"] = idArray[0]["visitworks"].toString()
            } else {
                //服务器时间存储，而非本地时间
                val servertimestamp = idArray[0]["servertimestamp"]
                servertimestamp?.let { value.put("servertimestamp", it) }
            }
        }
        return value
    }

    /**
     * 判断是否有未完成拜访的门店
     * @spuLastVisitStoreCallBack 设置回调
     */
    interface SpuLastVisitStoreCallBack {
        fun onSuccess(objects: Map<String, Any>)
    }

    fun handleLastVisitStore(
        spuLastVisitStoreCallBack: SpuLastVisitStoreCallBack
    ) {
        // Sends the POST with null parameters; the callback runs inside the Dispatcher.thread
        // block.
        Dispatcher.thread {
            try {
                val api =
                    "/api/customervisit/${moduleVersion}/visitworkexecute/checkUncompletedVisitWork"
                //添加地址
                val response = BizHttpRequest.sendBizHttpRequest(
                    smartCenter() + api,
                    BizHttpHeader.makeHeader(),
                    BizHttpMethod.POST,
                    null
                ).waitForResponse().toOKResult()
                val responseJSON = response.dataRespMap()
                // A non-numeric error_code throws here and ends in the error map.
                val error_code = if (!TextUtils.isEmpty(responseJSON["error_code"].toString())
                    && responseJSON["error_code"].toString() != "null"
                ) {
                    responseJSON["error_code"].toString().toInt()
                } else 200
                val resp_data = responseJSON["resp_data"]
                val error_params = responseJSON["error_params"]
                var error_message = ""
                if (error_params is String) {
                    error_message = error_params
                }
                // A null resp_data fails this cast, and so does one that is not a map. Both, like
                // any request failure, reach the catch block and deliver {"error":"error"}.
                spuLastVisitStoreCallBack.onSuccess(resp_data as Map<String, Any>)
            } catch (e: Exception) {
                var errorMessage = ""
                // 代表我们的错误类
                if (e is BizHttpException) {
                    errorMessage = "网络异常"
                    // 超时或者网络中断
                } else {
                    if (e.message != null)
                        errorMessage = e.message.toString()
                }
                val isErrorDBs = e is BizHttpBusinessException
                // The failure signal for this method is a map holding only the key "error" with
                // the value "error".
                val defaultMap = HashMap<String, Any>()
                defaultMap["error"] = "error"
                spuLastVisitStoreCallBack.onSuccess(defaultMap)
            }
        }
    }

    /**
     * 停留到上一次的拜访中的门店
     * @pauseVisitStoreCallBack 设置回调
     */
    fun pauseLastVisitStore(
        pauseVisitStoreCallBack: SpuLastVisitStoreCallBack
    ) {
        Dispatcher.thread {
            try {
                val api =
                    "/api/customervisit/${moduleVersion}/visitworkexecute/pauseLastVisitCustomer"
                //添加地址
                val response = BizHttpRequest.sendBizHttpRequest(
                    smartCenter() + api,
                    BizHttpHeader.makeHeader(),
                    BizHttpMethod.POST,
                    null
                ).waitForResponse().toOKResult()
                val responseJSON = response.dataRespMap()
                val error_code = if (!TextUtils.isEmpty(responseJSON["error_code"].toString())
                    && responseJSON["error_code"].toString() != "null"
                ) {
                    // When error_code is present, the number is taken from error_type, with 0 when
                    // that is missing or not an integer. For example, error_code "E1" with no
                    // error_type gives 0, so it counts as an error.
                    responseJSON["error_type"].toString().toIntOrNull() ?: 0
                } else 200
                val resp_data = responseJSON["resp_data"]
                val error_params = responseJSON["error_params"]
                var error_message = ""
                if (error_params is String) {
                    error_message = error_params
                }
                // On an error the whole response map, with error_code, error_params and resp_data,
                // is passed on instead of resp_data. This branch returns before the resp_data
                // cast.
                if (error_code != 200) {
                    pauseVisitStoreCallBack.onSuccess(responseJSON as Map<String, Any>)
                    return@thread
                }
                // A null or non-map resp_data on the success path throws, and the catch block
                // delivers {"error":"error"}.
                pauseVisitStoreCallBack.onSuccess(resp_data as Map<String, Any>)
            } catch (e: Exception) {
                var errorMessage = ""
                // 代表我们的错误类
                if (e is BizHttpException) {
                    errorMessage = "网络异常"
                    // 超时或者网络中断
                } else {
                    if (e.message != null)
                        errorMessage = e.message.toString()
                }
                val isErrorDBs = e is BizHttpBusinessException
                val defaultMap = HashMap<String, Any>()
                defaultMap["error"] = "error"
                pauseVisitStoreCallBack.onSuccess(defaultMap)
            }
        }
    }

    /**
     * 获取门店的拜访执行配置
     * @spuLastVisitStoreCallBack 设置回调
     */
    fun handleLastVisitWorkInfo(
        customerid: String,
        customertype: String,
        dayMulti: Boolean,
        spuLastVisitStoreCallBack: SpuLastVisitStoreCallBack
    ) {
        Dispatcher.thread {
            // Declared without a value; the compiler accepts it because both the try and the catch
            // blocks assign it before the callback below.
            var resp_data: Any?
            try {
                // The visit date comes from System.currentTimeMillis formatted in the default time
                // zone, not from TrueTimeService as the local queries use. For example, it sends
                // "2024-03-05"-style text.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd")
                val date = dateFormat.format(System.currentTimeMillis())
                val params = LinkedHashMap<String, String>()
                params["customerid"] = customerid
                params["customertype"] = customertype
                params["visitdate"] = date
                // The boolean is sent as "1" or "0".
                params["daymulti"] = if (dayMulti) "1" else "0"
                //拜访配置接口
                val api = "/api/customervisit/${moduleVersion}/visitworkexecute/getExecutionConfig"
                //添加地址
                val response = BizHttpRequest.sendBizHttpRequest(
                    smartCenter() + api,
                    BizHttpHeader.makeHeader(),
                    BizHttpMethod.POST,
                    params
                ).waitForResponse().toOKResult()
                val responseJSON = response.dataRespMap()
                val error_code = if (!TextUtils.isEmpty(responseJSON["error_code"].toString())
                    && responseJSON["error_code"].toString() != "null"
                ) {
                    // A non-numeric error_code throws and falls to the catch block, which sets
                    // resp_data to an empty map.
                    responseJSON["error_code"].toString().toInt()
                } else 200
                resp_data = responseJSON["resp_data"]
                val error_params = responseJSON["error_params"]
                var error_message = ""
                if (error_params is String) {
                    error_message = error_params
                }
            } catch (e: Exception) {
                // A failed request leaves the callback with an empty map.
                resp_data = emptyMap<String, Any>()
                var errorMessage = ""
                // 代表我们的错误类
                if (e is BizHttpException) {
                    errorMessage = "网络异常"
                    // 超时或者网络中断
                } else {
                    if (e.message != null)
                        errorMessage = e.message.toString()
                }
                val isErrorDBs = e is BizHttpBusinessException
            }
            // The callback runs after the try/catch. A resp_data that is null or not a map becomes
            // an empty map through the safe cast, so this method always calls onSuccess with a
            // map.
            spuLastVisitStoreCallBack.onSuccess(resp_data as? Map<String, Any> ?: emptyMap())
        }
    }

    /**
     * 处理改门店拜访开关配置信息功能
     * @customerId 客户id
     * @customerType 客户类型
     * @spuLastVisitStoreCallBack 设置回调
     */

    fun handleStoreVisitStatus(
        customerId: String,
        customerType: String,
        spuLastVisitStoreCallBack: SpuRequestCallBack
    ) {
        Dispatcher.thread {
            try {
                //拜访配置接口
                val api = "/api/customervisit/${moduleVersion}/bizconf/getconfigdata"
                //添加地址
                val response = BizHttpRequest.sendBizHttpRequest(
                    smartCenter() + api,
                    BizHttpHeader.makeHeader(),
                    BizHttpMethod.POST,
                    LinkedHashMap<String, String>().apply {
                        // The module key is sent as a literal equal to VISIT_MODULE_KEY.
                        this["modulekey"] = "customervisit"
                        this["customerid"] = customerId
                        this["customertype"] = customerType
                    }
                ).waitForResponse().toOKResult()
                val responseJSON = response.dataRespMap()
                val error_code = if (!TextUtils.isEmpty(responseJSON["error_code"].toString())
                    && responseJSON["error_code"].toString() != "null"
                ) {
                    responseJSON["error_code"].toString().toInt()
                } else 200
                val resp_data = responseJSON["resp_data"]
                val error_params = responseJSON["error_params"]
                var error_message = ""
                if (error_params is String) {
                    error_message = error_params
                }
                // A null resp_data, or one without "configs", yields an empty list through
                // onSuccess.
                if (resp_data != null) {
                    val resData = resp_data as Map<String, Any>
                    //resp_data中模块的信息
                    if (resData.containsKey("configs")) {
                        // The cast requires resp_data.configs to be an ArrayList. Anything else
                        // throws and reaches onFailed.
                        val configs: ArrayList<Map<String, String>> =
                            resData["configs"] as ArrayList<Map<String, String>>
                        if (resData.containsKey("extend")) {
                            val extend: Map<String, String>? =
                                resData["extend"] as Map<String, String>?
                            if (extend != null) {
                                // When extend carries daymultimatch, one synthetic entry is
                                // appended to the response's own configs list. For example,
                                // daymultimatch "1" adds {dataid:
                                // "customervisit.daymulti.extend.open", context: "1"} after the
                                // server's entries.
                                if (extend.containsKey("daymultimatch")) {
                                    //配置开关机制,为了原函数不变，构造了一个 configs类
                                    val confitProtocol = mutableMapOf<String, String>()
                                    //dataid 开关的key
                                    confitProtocol["dataid"] =
                                        "customervisit.daymulti.extend.open"
                                    //context 开关的value
                                    confitProtocol["context"] =
                                        extend["daymultimatch"] ?: ""
                                    // A null daymultimatch value is stored as "" in context.
                                    configs.add(confitProtocol)
                                }
                            }
                        }
                        // The callback receives the same list object that came from the response,
                        // including the appended entry.
                        spuLastVisitStoreCallBack.onSuccess(configs)
                    } else {
                        spuLastVisitStoreCallBack.onSuccess(ArrayList<Map<String, String>>())
                    }
                } else {
                    spuLastVisitStoreCallBack.onSuccess(ArrayList<Map<String, String>>())
                }
            } catch (e: Exception) {
                // Only here is a failure reported through onFailed, and it is called before the
                // error text is worked out. An exception thrown inside an onSuccess call above
                // also lands here.
                spuLastVisitStoreCallBack.onFailed(e)
                var errorMessage = ""
                // 代表我们的错误类
                if (e is BizHttpException) {
                    errorMessage = "网络异常"
                    // 超时或者网络中断
                } else {
                    if (e.message != null)
                        errorMessage = e.message.toString()
                }
                val isErrorDBS = e is BizHttpBusinessException
            }
        }
    }


    /**
     * 搜多拜访作业步骤的状态
     * @stepsIDs    需要搜索的步骤id
     * @spuVisitRecordCallBack 设置回调
     */
    fun interface SpuVisitRecordCallBack {
        /**
         * A fun interface, so callers may pass a lambda.
         */
        fun onSuccess(objects: ArrayList<Map<String, String>>)
    }

    /**
     * Offline callers are answered from spu_visitwork_record when it already holds matching
     * records; otherwise the server's records are stored locally and the same local query is run
     * again. Online callers always go to the server. The mbCode value is matched against the
     * record's userid column.
     */
    fun searchVisitWorkStepStatus(
        isOnline: Boolean,
        workid: String,
        customerid: String,
        customertype: String,
        mbCode: String,
        stepsIDs: String,
        spuVisitRecordCallBack: SpuVisitRecordCallBack
    ) {
        //客户不在线才查询本地记录表
        if (!isOnline) {
            //先检索当前缓存的步骤状态
            val localRecord = findVisitWorkStepRecord(workid, customerid, mbCode, stepsIDs)
            //如果本地缓存不是空  直接回调返回 否则执行网络请求
            if (localRecord.isNotEmpty()) {
                // This early answer runs synchronously on the caller's thread, before any
                // Dispatcher.thread work is started.
                spuVisitRecordCallBack.onSuccess(localRecord as ArrayList<Map<String, String>>)
                return
            }
        }
        // Reached when online, or when offline with no local match; the request and the callback
        // run inside the Dispatcher.thread block.
        Dispatcher.thread {
            val params = LinkedHashMap<String, String>()
            params["workid"] = workid
            params["customerid"] = customerid
            params["customertype"] = customertype
            try {
                val api = "/api/customervisit/${moduleVersion}/visitworkexecute/getVisitWorkStatus"
                //本地没有记录，再去请求数据
                val response = SpuCoreControll.run {
                    BizHttpRequest.sendBizHttpRequest(
                        smartCenter() + api,
                        BizHttpHeader.makeHeader(),
                        BizHttpMethod.POST,
                        params
                    ).waitForResponse().toOKResult().dataRespMap()
                }
                val error_code =
                    if (!TextUtils.isEmpty(response["error_code"].toString()) && response["error_code"].toString() != "null") {
                        response["error_code"].toString().toInt()
                    } else 200
                val resp_data = response["resp_data"]
                val error_params = response["error_params"]
                var error_message = ""
                if (error_params is String) {
                    error_message = error_params
                }
                // resp_data may arrive as an empty string, which counts as no data and yields an
                // empty list.
                if (resp_data != null && resp_data != "") {
                    val resData = resp_data as Map<String, Any>
                    // A missing or non-list workrecord throws here and ends in the
                    // {"error":"error"} list.
                    val workrecord = resData["workrecord"] as ArrayList<Map<String, String>>
                    SpuCoreControll.run {
                        // The server records are saved first and then filtered by the local query.
                        // The callback therefore only sees today's records for this user,
                        // customer, work id and step ids, newest first.
                        saveVisitWorkRecordToDB(workrecord)
                        val localRecord =
                            findVisitWorkStepRecord(workid, customerid, mbCode, stepsIDs)
                        spuVisitRecordCallBack.onSuccess(localRecord as ArrayList<Map<String, String>>)
                    }
                } else {
                    spuVisitRecordCallBack.onSuccess(ArrayList<Map<String, String>>())
                }
            } catch (e: Exception) {
                var errorMessage = ""
                if (e is BizHttpException) {
                    errorMessage = "网络异常"
                } else {
                    if (e.message != null)
                        errorMessage = e.message.toString()
                }
                val isErrorDBS = e is BizHttpBusinessException
                // The failure signal here is a one-element list holding {"error":"error"}, not an
                // empty list.
                val defaultMap = ArrayList<Map<String, String>>()
                val value = HashMap<String, String>()
                value["error"] = "error"
                defaultMap.add(value)
                spuVisitRecordCallBack.onSuccess(defaultMap)
            }
        }
    }


    /**
     * 保存拜访作业和作业步骤记录
     * @body 保存拜访作业参数
     */
    fun saveVisitWorkRecord(body: Map<String, Any>) {
        // Sends the body and reports nothing back. Success and failure look the same to the
        // caller, and exceptions are caught inside the Dispatcher.thread block.
        Dispatcher.thread {
            try {
                val api = "/api/customervisit/${moduleVersion}/visitworkexecute/saveVisitWorkRecord"
                val response = SpuCoreControll.run {
                    BizHttpRequest.sendBizHttpRequest(
                        smartCenter() + api,
                        BizHttpHeader.makeHeader(),
                        BizHttpMethod.POST,
                        body
                    ).waitForResponse().toOKResult().dataRespMap()
                }
                val error_code =
                    if (!TextUtils.isEmpty(response["error_code"].toString()) && response["error_code"].toString() != "null") {
                        response["error_code"].toString().toInt()
                    } else 200
                val resp_data = response["resp_data"]
                val error_params = response["error_params"]
                var error_message = ""
                if (error_params is String) {
                    error_message = error_params
                }
            } catch (e: Exception) {
                var errorMessage = ""
                if (e is BizHttpException) {
                    errorMessage = "网络异常"
                } else {
                    if (e.message != null)
                        errorMessage = e.message.toString()
                }
                val isErrorDBS = e is BizHttpBusinessException
            }
        }
    }

    /**
     * 保存拜访作业记录表
     */
    fun saveVisitWorkRecordToDB(recordList: ArrayList<Map<String, String>>) {
        // An empty list returns before opening a transaction.
        if (recordList.isEmpty()) {
            return
        }
        // All records are written inside one execTransaction call through the master passed to the
        // callback.
        spuDbMaster!!.execTransaction(object : SpuDbMaster.TransactionCallback {
            override fun exec(master: SpuDbMaster) {
                recordList.forEach { rs ->
                    val value = HashMap<String, Any?>()
                    // Same normalization as saveModuleDefineInfo: a missing key, a null value or
                    // the text "null" is stored as "". Other values keep their string form, so
                    // visittime is kept as text such as "1700000000000".
                    value["recordid"] =
                        if (rs["recordid"].toString() == "null") "" else rs["recordid"].toString()
                    value["recorddate"] =
                        if (rs["recorddate"].toString() == "null") "" else rs["recorddate"].toString()
                    value["userid"] =
                        if (rs["userid"].toString() == "null") "" else rs["userid"].toString()
                    value["customerid"] =
                        if (rs["customerid"].toString() == "null") "" else rs["customerid"].toString()
                    value["visittime"] =
                        if (rs["visittime"].toString() == "null") "" else rs["visittime"].toString()
                    value["visitcontent"] =
                        if (rs["visitcontent"].toString() == "null") "" else rs["visitcontent"].toString()
                    value["remark"] =
                        if (rs["remark"].toString() == "null") "" else rs["remark"].toString()
                    value["customertype"] =
                        if (rs["customertype"].toString() == "null") "" else rs["customertype"].toString()
                    value["visitcontentid"] =
                        if (rs["visitcontentid"].toString() == "null") "" else rs["visitcontentid"].toString()
                    value["workid"] =
                        if (rs["workid"].toString() == "null") "" else rs["workid"].toString()
                    value["stepid"] =
                        if (rs["stepid"].toString() == "null") "" else rs["stepid"].toString()
                    value["casecode"] =
                        if (rs["casecode"].toString() == "null") "" else rs["casecode"].toString()
                    value["visitstatus"] =
                        if (rs["visitstatus"].toString() == "null") "" else rs["visitstatus"].toString()
                    value["skipreason"] =
                        if (rs["skipreason"].toString() == "null") "" else rs["skipreason"].toString()
                    value["visitcustomerstatusid"] =
                        if (rs["visitcustomerstatusid"].toString() == "null") "" else rs["visitcustomerstatusid"].toString()
                    // One spu_visitwork_record row is written per input record.
                    master.insertOrReplace("spu_visitwork_record", value)
                }
            }
        })
    }

    /**
     * 检索业务员在该门店有无拜访完成的记录
     * @stepsIDs    需要搜索的步骤id
     * return List<MapString>
     */
    fun findVisitWorkStepRecord(
        workId: String,
        customerid: String,
        mbCode: String,
        stepsIDs: String
    ): List<Map<String, String>> {
        //基于当前时间计算当前天数0点
        val currTimeMillis = TrueTimeService.getTime()
        // The time is read once, so both day boundaries come from the same instant.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currTimeMillis
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        //今天0点
        val todayTimeInMillis = calendar.timeInMillis

        //明天0点
        calendar.timeInMillis = currTimeMillis + 24 * 60 * 60 * 1000
        // Example: at 15:30 on day D, the first boundary is D 00:00. Adding 24 hours gives D+1
        // 15:30, which truncates to D+1 00:00. Both boundaries use the default time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        //明天0点
        val nextDayTimeInMillis = calendar.timeInMillis

        //查询当日拜访作业记录表 查询是否存在门店id+work_id
        val querySQL =
            "select * from spu_visitwork_record where userid = '${mbCode.replace("'", "''")}' and customerid = '${customerid.replace("'", "''")}' and visittime >= ${todayTimeInMillis} and visittime <= ${nextDayTimeInMillis} and workid = '${workId.replace("'", "''")}' and stepid in (${toSqlInList(stepsIDs)}) order by cast(visittime as int) desc, cast(recordid as int) desc"
        // The query keeps records with visittime between the two midnights, inclusive at both
        // ends. It matches the user, customer and work id exactly and the step ids through
        // toSqlInList, and sorts by visittime and then recordid, both numerically descending.
        try {
            return execSelectSQL(querySQL)
        } catch (e: Exception) {
            // An SQL error gives an empty list. searchVisitWorkStepStatus treats that the same as
            // no local record and goes to the network.
            e.printStackTrace()
            //查询sql语句错误
            return ArrayList<Map<String, String>>()
        }
    }

    /**
     * 请求拜访目的列表
     * @spuVisitRecordCallBack 回调列表
     */
    fun getPurposeList(spuVisitRecordCallBack: SpuLastVisitStoreCallBack) {
        Dispatcher.thread {
            try {
                val params = LinkedHashMap<String, String>()
                // Asks for page 1 with a page size of 999 and status "1", so a single request is
                // expected to return every matching purpose.
                params["pagesize"] = "999"
                params["pageindex"] = "1"
                params["status"] = "1"

                val api = "/api/customervisit/${moduleVersion}/purpose/getPurposeList"
                val response = SpuCoreControll.run {
                    BizHttpRequest.sendBizHttpRequest(
                        smartCenter() + api,
                        BizHttpHeader.makeHeader(),
                        BizHttpMethod.POST,
                        params
                    ).waitForResponse().toOKResult().dataRespMap()
                }
                val error_code =
                    if (!TextUtils.isEmpty(response["error_code"].toString()) && response["error_code"].toString() != "null") {
                        response["error_code"].toString().toInt()
                    } else 200
                val resp_data = response["resp_data"]
                val error_params = response["error_params"]
                var error_message = ""
                if (error_params is String) {
                    error_message = error_params
                }
                // A non-null resp_data that is not a map throws on this cast, and the catch block
                // answers with an empty map.
                if (resp_data != null) {
                    spuVisitRecordCallBack.onSuccess(resp_data as Map<String, Any>)
                } else {
                    spuVisitRecordCallBack.onSuccess(LinkedHashMap<String, Any>())
                }
            } catch (e: Exception) {
                var errorMessage = ""
                if (e is BizHttpException) {
                    errorMessage = "网络异常"
                } else {
                    if (e.message != null)
                        errorMessage = e.message.toString()
                }
                val isErrorDBS = e is BizHttpBusinessException
                // Every failure ends in an empty map through onSuccess.
                spuVisitRecordCallBack.onSuccess(LinkedHashMap<String, Any>())
            }
        }
    }


    /**
     * 保存拜访目的和未拜访的原因
     * @body 保存拜访作业参数
     * @apiPath 地址值
     * @spuVisitSaveCallBack 回调地址
     */

    interface SpuVisitSaveCallBack {
        /**
         * The string is "200" for success, the server's error_code text when it is a non-empty
         * string, or the local error message after an exception. That message is "网络异常" for
         * BizHttpException, otherwise the exception message, and it may be empty.
         */
        fun onSuccess(isFail: String)
    }

    fun saveVisitPurpose(
        body: Map<String, Any>,
        apiPath: String,
        spuVisitSaveCallBack: SpuVisitSaveCallBack
    ) {
        Dispatcher.thread {
            try {
                // apiPath is appended directly after the version, so it must start with "/". For
                // example, "/a/b" gives "/api/customervisit/<moduleVersion>/a/b".
                val api = "/api/customervisit/${moduleVersion}${apiPath}"
                val response = BizHttpRequest.sendBizHttpRequest(
                    smartCenter() + api,
                    BizHttpHeader.makeHeader(),
                    BizHttpMethod.POST,
                    body
                ).waitForResponse().toOKResult().dataRespMap()
                // A present error_type that is not an integer throws NumberFormatException here.
                // The callback then receives that exception's message instead of a code.
                val success =
                    if (!TextUtils.isEmpty(response["error_type"].toString()) && response["error_type"].toString() != "null") {
                        response["error_type"].toString().toInt()
                    } else 200
                val resp_data = response["resp_data"]
                // Only a String error_code is passed on. A numeric or absent one becomes "", which
                // reports "200".
                val error_code = response["error_code"] as? String ?: ""
                //返回错误信息
                if (!TextUtils.isEmpty(error_code)) {
                    spuVisitSaveCallBack.onSuccess(error_code)
                } else {
                    spuVisitSaveCallBack.onSuccess("200")
                }
            } catch (e: Exception) {
                var errorMessage = ""
                if (e is BizHttpException) {
                    errorMessage = "网络异常"
                } else {
                    if (e.message != null)
                        errorMessage = e.message.toString()
                }
                val isErrorDBS = e is BizHttpBusinessException

                // errorMessage is "" when the exception has no message.
                spuVisitSaveCallBack.onSuccess(errorMessage)
            }
        }
    }


    /**
     * 回调拜访步骤表
     */
    fun getVisitStepList(
        workid: String,
        purposeids: Array<String>,
        usePurpose: Boolean,
        spuRequestCallBack: SpuLastVisitStoreCallBack
    ) {
        Dispatcher.thread {
            // Starts as "", so a failed request leaves "" and the code after the try block answers
            // with an empty map.
            var resp_data: Any? = ""
            try {
                val params = LinkedHashMap<String, Any>()
                params["workid"] = workid
                // The parameter map is typed Any because it carries a String array and a Boolean
                // next to the work id.
                params["purposeids"] = purposeids
                params["usePurpose"] = usePurpose
                val api = "/api/customervisit/${moduleVersion}/visitworkexecute/getVisitStepList"
                val response = BizHttpRequest.sendBizHttpRequest(
                    smartCenter() + api,
                    BizHttpHeader.makeHeader(),
                    BizHttpMethod.POST,
                    params
                ).waitForResponse().toOKResult().dataRespMap()

                val error_code =
                    if (!TextUtils.isEmpty(response["error_code"].toString()) && response["error_code"].toString() != "null") {
                        response["error_code"].toString().toInt()
                    } else 200

                resp_data = response["resp_data"]
                val error_params = response["error_params"]
                var error_message = ""
                if (error_params is String) {
                    error_message = error_params
                }
            } catch (e: Exception) {
                var errorMessage = ""
                if (e is BizHttpException) {
                    errorMessage = "网络异常"
                } else {
                    if (e.message != null)
                        errorMessage = e.message.toString()
                }
                val isErrorDBS = e is BizHttpBusinessException
            }
            // This check and cast run outside the try block. A resp_data that is neither null, ""
            // nor a map raises ClassCastException in the Dispatcher.thread block instead of
            // producing an empty map.
            if (resp_data != null && resp_data != "") {
                spuRequestCallBack.onSuccess(resp_data as Map<String, Any>)
            } else {
                spuRequestCallBack.onSuccess(LinkedHashMap<String, Any>())
            }
        }
    }

    /**
     * 获取拜访计划初始化配置
     */
    fun getInitialConfig(spuLastVisitStoreCallBack: SpuRequestCallBack) {
        Dispatcher.thread {
            try {
                // Uses VISIT_PLAN_MODULE_KEY in the path, "/api/visitSalesMgt/...", but the same
                // moduleVersion that checkPermission last cached.
                val api = "/api/${VISIT_PLAN_MODULE_KEY}/${moduleVersion}/visitplanconfig/getInitialConfig"
                //初始化拜访流程设置
                val response = SpuCoreControll.run {
                    BizHttpRequest.sendBizHttpRequest(
                        smartCenter() + api,
                        BizHttpHeader.makeHeader(),
                        BizHttpMethod.POST,
                        LinkedHashMap<String, Any>()
                    ).waitForResponse().toOKResult().dataRespMap()
                }

                val error_code =
                    if (!TextUtils.isEmpty(response["error_code"].toString()) && response["error_code"].toString() != "null") {
                        response["error_code"].toString().toInt()
                    } else 200

                val resp_data = response["resp_data"]
                val error_params = response["error_params"]
                var error_message = ""
                if (error_params is String) {
                    error_message = error_params
                }
                if (resp_data != null) {
                    // An unchecked cast. A non-list resp_data throws and the catch block answers
                    // with an empty list.
                    spuLastVisitStoreCallBack.onSuccess(resp_data as ArrayList<Map<String, String>>)
                } else {
                    spuLastVisitStoreCallBack.onSuccess(ArrayList<Map<String, String>>())
                }
            } catch (e: Exception) {
                var errorMessage = ""
                if (e is BizHttpException) {
                    errorMessage = "网络异常"
                } else {
                    if (e.message != null)
                        errorMessage = e.message.toString()
                }
                val isErrorDBS = e is BizHttpBusinessException
                // Every failure ends in onSuccess with an empty list.
                spuLastVisitStoreCallBack.onSuccess(ArrayList<Map<String, String>>())
            }
        }
    }

    /**
     * 拜访时长配置
     */
    fun getDurationInStore(
        workid: String,
        customertype: String,
        customerid: String,
        spuLastVisitStoreCallBack: SpuLastVisitStoreCallBack
    ) {
        Dispatcher.thread {
            // Starts as "", so a failed request leads to the empty-map answer after the try block.
            var resp_data: Any? = ""
            try {
                // VISIT_MODULE_KEY expands to "customervisit", giving the same prefix as the other
                // visitworkexecute paths.
                val apiPath = "/api/${VISIT_MODULE_KEY}/${moduleVersion}/visitworkexecute/getDurationInStore"
                val requestParams = LinkedHashMap<String, String>()
                requestParams["workid"] = workid
                requestParams["customertype"] = customertype
                requestParams["customerid"] = customerid
                val response = SpuCoreControll.run {
                    BizHttpRequest.sendBizHttpRequest(
                        smartCenter() + apiPath,
                        BizHttpHeader.makeHeader(),
                        BizHttpMethod.POST,
                        requestParams
                    ).waitForResponse().toOKResult().dataRespMap()
                }

                val error_code =
                    if (!TextUtils.isEmpty(response["error_code"].toString()) && response["error_code"].toString() != "null") {
                        response["error_code"].toString().toInt()
                    } else 200

                resp_data = response["resp_data"]
                val error_params = response["error_params"]
                var error_message = ""
                if (error_params is String) {
                    error_message = error_params
                }
            } catch (e: Exception) {
                var errorMessage = ""
                if (e is BizHttpException) {
                    errorMessage = "网络异常"
                } else {
                    if (e.message != null)
                        errorMessage = e.message.toString()
                }
                val isErrorDBS = e is BizHttpBusinessException
            }
            // The cast runs outside the try block. A resp_data that is neither null, "" nor a map
            // throws in the Dispatcher.thread block.
            if (resp_data != null && resp_data != "") {
                spuLastVisitStoreCallBack.onSuccess(resp_data as Map<String, Any>)
            } else {
                spuLastVisitStoreCallBack.onSuccess(LinkedHashMap<String, Any>())
            }
        }
    }

    /**
     * 判断是否存在拜访计划的接口
     * customertype  customerid
     * spuCheckVisitPlanCallBack 回调结果
     */
    interface SpuCheckVisitPlanCallBack {
        /**
         * isVisit is true when the store is in a visit plan. It is also true when no answer was
         * obtained.
         */
        fun onSuccess(isVisit: Boolean)
    }

    fun checkInVisitPlan(
        customertype: String,
        customerid: String,
        spuCheckVisitPlanCallBack: SpuCheckVisitPlanCallBack
    ) {
        Dispatcher.thread {
            // Starts as "", so a failed request leaves it empty and the answer after the try block
            // becomes true.
            var resp_data: Any? = ""
            try {
                val requestParams = LinkedHashMap<String, String>()
                requestParams["customertype"] = customertype
                requestParams["customerid"] = customerid

                val api = "/api/customervisit/${moduleVersion}/visitworkexecute/checkInVisitPlan"
                val response = SpuCoreControll.run {
                    BizHttpRequest.sendBizHttpRequest(
                        smartCenter() + api,
                        BizHttpHeader.makeHeader(),
                        BizHttpMethod.POST,
                        requestParams
                    ).waitForResponse().toOKResult().dataRespMap()
                }

                val error_code =
                    if (!TextUtils.isEmpty(response["error_code"].toString()) && response["error_code"].toString() != "null") {
                        response["error_code"].toString().toInt()
                    } else 200

                resp_data = response["resp_data"]
                val error_params = response["error_params"]
                var error_message = ""
                if (error_params is String) {
                    error_message = error_params
                }
            } catch (e: Exception) {
                var errorMessage = ""
                if (e is BizHttpException) {
                    errorMessage = "网络异常"
                } else {
                    if (e.message != null)
                        errorMessage = e.message.toString()
                }
                val isErrorDBS = e is BizHttpBusinessException
            }
            // A null or "" resp_data, including every caught failure, answers true. Any other
            // value must be a Boolean, or the cast throws in the Dispatcher.thread block.
            if (resp_data != null && resp_data != "") {
                spuCheckVisitPlanCallBack.onSuccess(resp_data as Boolean)
            } else {
                //默认是拜访计划中的店
                spuCheckVisitPlanCallBack.onSuccess(true)
            }
        }
    }

    // 将逗号分隔的id串转换为SQL字符串字面量列表
    private fun toSqlInList(ids: String): String {
        // Example: "2, '3',,4" splits to ["2", " '3'", "", "4"]. Trimming and removing surrounding
        // quotes gives ["2", "3", "", "4"], filtering drops the blank, and the result is
        // "'2','3','4'". Inner quotes are doubled, so a'b becomes 'a''b'. An empty or all-blank
        // input returns "", which leaves the caller with "in ()".
        return ids.split(",")
            .map { it.trim().removeSurrounding("'") }
            .filter { it.isNotEmpty() }
            .joinToString(",") { "'" + it.replace("'", "''") + "'" }
    }

    // 查询结果的每个值都转换为字符串
    @Throws(Exception::class)
    fun execSelectSQL(sql: String): List<Map<String, String>> {
        // Throws NullPointerException before initModuleProtocolManager. Query errors from select
        // propagate to the caller, as declared.
        val list = spuDbMaster!!.select(sql)
        val value = ArrayList<Map<String, String>>()
        list.forEach { oldMap ->
            val newMap = LinkedHashMap<String, String>()
            // Each row is a LinkedHashMap, which keeps the column order returned by select. Values
            // go through SpuDbValue.toString, so callers always get strings.
            value.add(newMap)
            oldMap.forEach { ite ->
                newMap[ite.key] = SpuDbValue.toString(ite.value)
            }
        }
        return value
    }

    /**
     * Deletes rows from tableName inside a transaction. conditions is passed straight to delete,
     * and null is passed when it is omitted.
     */
    fun deleteSQL(
        tableName: String, conditions: Map<String, Any>? = null
    ) {
        try {
            // With no database opened yet this does nothing. Errors from the transaction are
            // printed and not rethrown.
            if (SpuCoreControll.spuDbMaster != null) {
                // 清空数据
                spuDbMaster!!.execTransaction(object : SpuDbMaster.TransactionCallback {
                    override fun exec(master: SpuDbMaster) {
                        SpuCoreControll.spuDbMaster!!.delete(
                            tableName,
                            conditions
                        )
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clears the manager's data, then empties the five tables created in initModuleProtocolManager
     * inside one transaction. Any exception is printed and swallowed.
     */
    fun clearCacheFormDB() {
        try {
            // The safe call skips the manager before its first creation. The fields themselves are
            // not reset here, so the same manager and database stay in use afterwards.
            moduleProtocolManager?.clearData()
            if (spuDbMaster != null) {
                spuDbMaster!!.execTransaction(object : SpuDbMaster.TransactionCallback {
                    override fun exec(master: SpuDbMaster) {
                        // Deletes go through the spuDbMaster field rather than the master passed
                        // to the callback.
                        spuDbMaster!!.delete("spu_visitwork")
                        spuDbMaster!!.delete("spu_visitwork_step")
                        spuDbMaster!!.delete("spu_visitwork_record")
                        spuDbMaster!!.delete("spuindex")
                        spuDbMaster!!.delete("spu_storework")
                        spuDbMaster!!.dropTable(dbName)
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Empties the cached portal address, so the next smartCenter call reads the last login record
     * again.
     */
    fun clearUrl() {
        smartCenterURL = ""
    }

}
