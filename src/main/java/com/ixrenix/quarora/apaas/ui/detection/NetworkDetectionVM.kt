/*
 * Runs a list of network checks one after another and publishes their progress to observers
 * through LiveData. Each start rebuilds the checks from two fixed hosts. When a last-login
 * enterprise exists, it also adds that enterprise and any backup enterprises from config, each as
 * a ping item (type 0) and an interface item (type 1). startDetectFake walks the items on the main
 * dispatcher, marking each result running, awaiting its check on a background coroutine, then
 * marking it done. Items and results are matched by index, and detectStatus moves from 0 to 1 to 2
 * around the whole run.
 */
package com.ixrenix.quarora.apaas.ui.detection

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixrenix.Constant
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.StringUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class NetworkDetectionVM: ViewModel() {

    private val _detectStatus = MutableLiveData(0)
    val detectStatus: LiveData<Int> = _detectStatus// 0，未开始；1，进行中；2，已完成；

    private val _liveResultList = MutableLiveData<List<DetectionResult>>()
    val liveResultList: LiveData<List<DetectionResult>> = _liveResultList

    /**
     * detectionItemList and detectionItemResultList must keep the same length and order, because
     * checks write their outcome into the result at the item's position.
     */
    private val detectionItemList = ArrayList<DetectionItem>()
    private val detectionItemResultList = ArrayList<DetectionResult>()

    /**
     * 一种伪异步的方法
     */
    fun startDetectFake() {
        // LiveData value assignment must happen on the main thread, so this method has to be
        // called from it.
        _detectStatus.value = 1

        resetDetectList()

        // The loop runs on Main so every renewLiveResult call may set the value, and each check is
        // awaited, so items run strictly in sequence.
        GlobalScope.launch(Dispatchers.Main) {
            for ((position, detectionItem) in detectionItemList.withIndex()) {
                detectionItemResultList[position].status = 1
                renewLiveResult()

                // An item with any other type gets no check but is still marked done.
                if (detectionItem.type == 0) {
                    // ping测试
                    pingDetection(position, detectionItem.host)
                } else if (detectionItem.type == 1) {
                    // 调接口测试
                    checkNetworkReachable(position, detectionItem.business)
                }

                detectionItemResultList[position].status = 2
                renewLiveResult()
            }

            _detectStatus.value = 2
        }
    }

    /**
     * @param url 企业的业务库地址(ip/域名 + port)
     * @description 通过该地址请求app业务库相关接口。通过接口数据的返回情况来判断是否能正常访问业务库
     */
    private suspend fun checkNetworkReachable(position: Int, url: String) {
        // The work runs on GlobalScope's default dispatcher, off the main thread, and await
        // suspends the loop until both requests have finished in order.
        GlobalScope.async {
            val serverTimeRes = NetDetectUtil.checkServerTimeRequestAvailable(url)
            val getDataListRes = NetDetectUtil.checkGetDataListRequestAvailable(url)

            // A failure of either request marks the item failed with errorCode "1"; only both
            // succeeding clears errorCode and sets a result text.
            if (!serverTimeRes.isSuccessful || !getDataListRes.isSuccessful) {
                // 服务器连接异常
                detectionItemResultList[position].errorCode = "1"
                detectionItemResultList[position].errorDetail = "服务器连接异常"
            } else {
                detectionItemResultList[position].errorCode = null
                detectionItemResultList[position].result = "服务器连接正常"
            }

            // Both requests' detail lines are combined, each block under its own header, with a
            // line-break entry between them.
            val detail = ArrayList<String>()
            detail.add("时间更新接口测试")
            detail.addAll(serverTimeRes.detail)
            detail.add("\r\n")
            detail.add("离线列表接口测试")
            detail.addAll(getDataListRes.detail)

            detectionItemResultList[position].detail = detail
        }.await()
    }

    private suspend fun pingDetection(position: Int, host: String) {
        GlobalScope.async {
            val pingResult = NetDetectUtil.ping(host)
            var sumTime = 0.0
            var count = 0
            for (originTime in pingResult) {
                Log.d("pingResult", originTime)
                // Reads the text between "time=" and " ms" as milliseconds, e.g. "... time=12.3
                // ms" yields 12.3; lines without "time=" throw and are skipped by the empty catch.
                val splitList = originTime.split("time=")
                try {
                    val time = splitList[1].split(" ms")[0]
                    sumTime += time.toDouble()
                    count++
                } catch (e: Exception) {}
            }

            // The average is taken only over parsed lines, e.g. 10.0 and 14.5 give 12.25, shown as
            // "12.25". No parsed line means the host counts as unreachable.
            if (count > 0) {
                Log.d("pingResult", "averageTime is ${sumTime / count} ms")
                detectionItemResultList[position].errorCode = null
                detectionItemResultList[position].result = "平均延时: ${String.format("%.2f", sumTime / count)} ms"
            } else {
                detectionItemResultList[position].errorCode = "1"
                detectionItemResultList[position].errorDetail = "无法连接目标服务器"
            }
        }.await()
    }

    /**
     * Creates one status-0 result per rebuilt item in the same order, then publishes the list so
     * every entry shows as pending.
     */
    fun resetDetectList() {
        getDetectItemList()
        detectionItemResultList.clear()
        for (detectItem in detectionItemList) {
            val detectionResult = DetectionResult()
            detectionResult.name = detectItem.name
            detectionResult.status = 0

            detectionItemResultList.add(detectionResult)
        }
        renewLiveResult()
    }

    @Synchronized
    private fun renewLiveResult() {
        // The same list object is passed each time, so observers see the entries that were changed
        // in place.
        _liveResultList.value = detectionItemResultList
    }

    private fun getDetectItemList() {
        detectionItemList.clear()

        val quaroraCloud = DetectionItem("智慧100云", 0, "mconfig.example", "")
        detectionItemList.add(quaroraCloud)

        val foreignNetwork = DetectionItem("外网环境", 0, "www.baidu.com", "")
        detectionItemList.add(foreignNetwork)

        val lastLoginEntInfo = UserInfoDB.getLastLoginEntInfo()
        // 当前企业信息
        if (lastLoginEntInfo != null) {
            val ipAndPort = reformatOriginAddress(lastLoginEntInfo.business).split(":")

            val currentEntItem = DetectionItem(lastLoginEntInfo.entName, 0, ipAndPort[0], lastLoginEntInfo.business)
            detectionItemList.add(currentEntItem)

            val currentInterfaceItem = DetectionItem("${lastLoginEntInfo.entName}接口测试", 1, ipAndPort[0], lastLoginEntInfo.business)
            detectionItemList.add(currentInterfaceItem)

            // 可访问企业
            val backupEntDetection = Constant.configMap["backup_ent_detection"]
            // The config value is read as comma-separated name,address pairs; stepping by 2 makes
            // index i the name and i + 1 the address.
            if (StringUtil.isNotBlank(backupEntDetection)) {
                val backupEntDetectionList = backupEntDetection!!.split(",")
                for (i in 0..backupEntDetectionList.size - 1 step 2) {
                    val ipAndPort = reformatOriginAddress(backupEntDetectionList[i + 1]).split(":")

                    val backupEnt = DetectionItem(backupEntDetectionList[i], 0, ipAndPort[0], backupEntDetectionList[i + 1])
                    detectionItemList.add(backupEnt)

                    val backupItem = DetectionItem("${backupEntDetectionList[i]}接口测试", 1, ipAndPort[0], backupEntDetectionList[i + 1])
                    detectionItemList.add(backupItem)
                }
            }
        }
    }

    private fun reformatOriginAddress(origin: String): String {
        return if (origin.contains("http://")) {
            origin.split("http://")[1]
        } else if (origin.contains("https://")) {
            origin.split("https://")[1]
        } else {
            origin
        }
    }
}
