/*
 * Extension functions on OfflineDataManager that refresh offline object data kept in SQLite,
 * passing each fetch to OfflineDataOperator together with the manager's taskGroup and
 * sqLiteMaster. initOfflineData refreshes the index first, picks a read scope, narrows the index
 * to that scope, then updates each entry in turn while reporting progress. The other entry points
 * build the same lasttimestamp/objectcode parameter maps straight from the offlineobjectlist
 * table, chosen by model name or by elapsed interval, and send them one at a time.
 */
package com.ixrenix.apaas.engine.persistence.offlinedata

import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.makeThreadLocalSpan
import com.ixrenix.apaas.servicese.flyeye.extension.popThreadLocal
import com.ixrenix.apaas.servicese.flyeye.extension.pushThreadLocal
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.sqlite.IN
import com.ixrenix.apaas.utils.sqlite.SQLiteValue

/**
 * Returns the scope it used. It is FULL when forceFull is set or background loading is off;
 * otherwise it is judged from the delivered table names and localEmpty.
 */
internal fun OfflineDataManager.initOfflineData(
    localEmpty: Boolean,
    forceFull: Boolean,
    updateProgress: (completed: Int, total: Int) -> Unit,
): OfflineEnvJudge.ReadScope {
    // The span is pushed as thread-local here and popped and ended in finally on every exit path,
    // including the early return and exceptions.
    val probe = FlyEye.makeThreadLocalSpan("initOfflineData")?.pushThreadLocal()
    try {
        // 按照环境返回白名单数据或全部数据。
        val result = updateOfflineDataListIndex()
        val scope = if (forceFull || !isOfflineBgLoad()) {
            OfflineEnvJudge.ReadScope.FULL
        } else {
            OfflineEnvJudge.readScope(result.tablenameDelivered, localEmpty)
        }

        var index = selectOfflineDataListIndex()
        index = when (scope) {
            OfflineEnvJudge.ReadScope.NONE -> emptyList()
            OfflineEnvJudge.ReadScope.WHITELIST ->
                OfflineLoginGate.filterByWhitelistObjectCodes(index, result.whitelistObjectCodes)
            OfflineEnvJudge.ReadScope.FULL -> index
        }

        val total = index.size
        probe?.setAttribute("scope", scope.name)
        probe?.setAttribute("total", total)

        if (OfflineLoginGate.needsEarlyFinish(total)) {
            // 空表 / NONE 场景：无需遍历，直接把 (0,0) 回报给调用方。
            updateProgress(0, 0)
            return scope
        }

        // Progress is reported before and after each item. With total 3 the calls are
        // (0,3),(1,3),(1,3),(2,3),(2,3),(3,3), so the final call always equals total.
        for (i in 0 until total) {
            updateProgress(i, total)
            val item = index[i]
            updateOfflineData(mapOf(
                "lasttimestamp" to item.serverTimestamp,
                "objectcode" to item.objectCode,
                "objectname" to item.offlineModelName,
            ))
            updateProgress(i + 1, total)
        }
        return scope
    } catch (e: Exception) {
        // The exception is marked on the span and then rethrown, so the caller still sees the
        // failure.
        probe?.recordException(e)?.setErrorStatus()
        throw e
    } finally {
        probe?.popThreadLocal()?.end()
    }
}

/**
 * Always forces the FULL scope with localEmpty false and discards the returned scope.
 */
internal fun OfflineDataManager.mauallyUpdateOfflineData(
    updateProgress: (completed: Int, total: Int) -> Unit
) {
    initOfflineData(false, true, updateProgress)
}

/**
 * Names that match no row produce no request. An empty servertimestamp is sent as "0", and rows
 * are updated one by one in query order.
 */
internal fun OfflineDataManager.updateOfflineDataByNames(
    objectNames: Array<String>
) = sqLiteMaster.select(                                      // 查询所有指定的离线对象
    "offlineobjectlist",
    arrayOf("objectcode", "servertimestamp"),
    IN("offlinemodelname", objectNames),

).map { value /* 将每一个对象转换为带lasttimestamp和objectcode的查询参数 */ ->
        mapOf(
            "lasttimestamp" to when (val lastTimestamp = SQLiteValue.toString(value["servertimestamp"])) {
                "" -> "0"
                else -> lastTimestamp
            },
            "objectcode" to SQLiteValue.toString(value["objectcode"])
        )
    }.forEach { param -> updateOfflineData(param) }       // 依次发起请求，进行更新

/**
 * A count query returns exactly one row. The function is true when at least one object has an
 * interval that casts to a positive integer.
 */
internal fun OfflineDataManager.checkOfflineDataNeedIntevalUpdates(): Boolean = sqLiteMaster
    .select("select count() as count from offlineobjectlist where cast(interval as integer ) > 0")
    .run { SQLiteValue.toInt(get(0)["count"]) > 0 }            // 判断是否有需要按间隔更新的对象

/**
 * Returns without doing anything when true time is missing, not numeric, or not positive, because
 * elapsed time cannot be judged.
 */
internal fun OfflineDataManager.updateOfflineDataByInterval() {
    sqLiteMaster.select(
        "select objectcode, servertimestamp, interval from offlineobjectlist where cast(interval as integer ) > 0"
    ).let { list /* 从数据库中查询所有有间隔时间的离线对象信息 */ ->

        val now = TrueTimeService.getTrueTime()                     // 获取可信时间
            .toLongOrNull()                                         // 转化为long
            ?.takeIf{ it > 0L }                                     // 判断是否成功
            ?: return                                               // 可信时间无效，无法进行判断是否需要拉取

        list.filter {                                                  // 解析一遍结果集，判断是否超过了时间间隔

            // Interval is in minutes. For example, 5 becomes 300000 ms, and the object is due when
            // now minus servertimestamp is at least 300000. A zero or negative interval yields
            // false.
            SQLiteValue.toInt(it["interval"])
            .takeIf  { interval    -> interval > 0                }    // 间隔值是否有效
            ?.let    { interval -> interval.toLong() * 60 * 1000 }       // 换算成毫秒
            ?.let    { interval -> now - SQLiteValue.toLong(it[  "servertimestamp"  ]) >= interval } // 可信时间与上次拉取是否超过了这个间隔
            ?: false

        }.map {                                                  // 将需要拉取的对象转换为请求参数

            mapOf(
                "lasttimestamp"  to
                       when (val lastTimestamp = SQLiteValue.toString(it["servertimestamp"])) {
                           ""   -> "0"
                           else ->  lastTimestamp
                       },
                "objectcode"     to SQLiteValue.toString(it["objectcode"]))

        }
    }.forEach {                                             // 依次发送请求参数
            // Requests run one after another in the order of the filtered rows.
            updateOfflineData(it)
    }
}

private fun OfflineDataManager.selectOfflineDataListIndex() = OfflineDataOperator.selectOfflineDataListIndex(sqLiteMaster)

private fun OfflineDataManager.updateOfflineDataListIndex() = OfflineDataOperator.updateOfflineDataListIndex(taskGroup, sqLiteMaster)

private fun OfflineDataManager.updateOfflineData(param: Map<String, String>) = OfflineDataOperator.updateOfflineData(taskGroup, sqLiteMaster, param)
