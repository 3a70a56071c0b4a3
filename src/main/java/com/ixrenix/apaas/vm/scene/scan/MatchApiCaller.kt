package com.ixrenix.apaas.vm.scene.scan

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.persistence.BizLogic
import com.ixrenix.apaas.service.business.DyBizAPIRequest
import com.ixrenix.apaas.utils.Dispatcher

/**
 * matchapi 业务接口调用器
 *
 * 通过 [ENABLE_MOCK] 切换真/假数据源：
 * - [ENABLE_MOCK] = true：[call] 走 [callMock]，返回 mock 数据，用于无后端依赖调试
 * - [ENABLE_MOCK] = false（默认）：走真实 [call] 路径，按名称或逻辑代码加载业务逻辑模型后执行
 *
 * @param formPage 表单所在 FormPage2，用于访问 taskRequest
 * @param matchapiCode 业务逻辑接口名称或逻辑代码
 */
class MatchApiCaller(private val formPage: FormPage2, private val matchapiCode: String) {
    /**
     * 候选结果（matchapi 返回结构）
     * @param key 候选编码
     * @param text 候选描述
     * @param raw 原始数据
     */
    data class Candidate(
        val key: String,
        val text: String,
        val raw: String?
    )

    /**
     * 调用 matchapi，返回候选列表（自动按 [ENABLE_MOCK] 切换 mock/真实路径）
     *
     * @param source 触发来源：camera / nfc / bluetooth
     * @param raws 原始采集数据（camera: [{data: "..."}]; bluetooth: [{name, manufacturerSpecificData, type}]）
     * @param callback 回调 (success, candidates)
     */
    fun call(
        source: String,
        raws: List<Map<String, String>>,
        callback: (success: Boolean, candidates: List<Candidate>) -> Unit
    ) {
        /**
         * ENABLE_MOCK is a mutable global that is read on every call, so changing it affects all
         * later calls. The mock path never uses matchapiCode.
         */
        if (ENABLE_MOCK) {
            callMock(source, raws, callback)
            return
        }

        /**
         * The lookup and the request run off the main thread. Every outcome, success or failure,
         * reaches callback on the main thread exactly once.
         */
        Dispatcher.thread {
            try {
                // matchapi 值作为业务逻辑接口名称
                val bizLogicName = matchapiCode
                //1. 查询业务逻辑模型
                var bizLogicModel = BizLogic.getBizLogicModelByName(bizLogicName)
                // The name lookup comes first. The logic code is tried only when no model has that
                // name, so a name match wins if both exist.
                if (bizLogicModel == null) {
                    //兼容一下通过业务逻辑接口逻辑代码调用的方式
                    bizLogicModel = BizLogic.getBizLogicModelByLogicCode(bizLogicName)
                }
                // Throwing here sends a missing model through the same catch as request errors.
                if (bizLogicModel == null) {
                    throw Exception("未能找到对应的业务逻辑接口:$bizLogicName")
                }

                //2. 构建输入参数
                val inputParams = mapOf(
                    "source" to source,
                    "raws" to Gson().toJson(raws)
                )

                //3. 调用业务逻辑接口
                val result = DyBizAPIRequest.dyBizOperation(
                    formPage.taskRequest,
                    "",
                    bizLogicModel.modelCode,
                    bizLogicModel.modelLogicCode,
                    inputParams
                )

                // 4. 解析候选结果
                val candidates = parseCandidates(result.dataAsMap())
                // A successful result can still carry an empty list, meaning the interface
                // answered but nothing matched.
                Dispatcher.main { callback(true, candidates) }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception from lookup, request or parsing ends as failure with an empty
                // list. The cause is only printed.
                Dispatcher.main { callback(false, emptyList()) }
            }
        }
    }

    /**
     * mock 实现：根据 [source] 按规则返回不同候选，模拟接口延迟 500ms
     *
     * - "camera"：候选 1 条，data="NOMATCH" 时返回 0 条
     * - "bluetooth"：候选 10 条
     * - 其他来源或 raws 为空：回调失败
     */
    private fun callMock(
        source: String,
        raws: List<Map<String, String>>,
        callback: (success: Boolean, candidates: List<Candidate>) -> Unit
    ) {
        Dispatcher.thread {
            val candidates = when (source) {
                "camera" -> {
                    // Empty raws and unknown sources return before the 500 ms sleep, so mock
                    // failures arrive without delay.
                    if (raws.isEmpty())
                        return@thread Dispatcher.main { callback(false, emptyList()) }
                    // camera: raws 形如 [{data: "..."}]
                    val data = raws.first()["data"] ?: ""
                    // The check ignores case, so "nomatch" also gives success with zero
                    // candidates.
                    if (data.equals("NOMATCH", ignoreCase = true)) {
                        emptyList()
                    } else {
                        listOf(
                            Candidate(
                                key = "MOCK_CAMERA_001",
                                text = "Mock-扫码识别结果",
                                raw = data
                            )
                        )
                    }
                }

                "bluetooth" -> {
                    // Only the first raw is read. All ten candidates carry its name, which may be
                    // null.
                    if (raws.isEmpty())
                        return@thread Dispatcher.main { callback(false, emptyList()) }
                    // bluetooth: raws[0] = {name, manufacturerSpecificData, type}
                    val raw = raws.first()
                    //名称匹配全部展示
                    listOf(
                        Candidate("MOCK_BT_001", "Mock-蓝牙设备A1", raw["name"]),
                        Candidate("MOCK_BT_002", "Mock-蓝牙设备B1", raw["name"]),
                        Candidate("MOCK_BT_003", "Mock-蓝牙设备A2", raw["name"]),
                        Candidate("MOCK_BT_004", "Mock-蓝牙设备A3", raw["name"]),
                        Candidate("MOCK_BT_005", "Mock-蓝牙设备A4", raw["name"]),
                        Candidate("MOCK_BT_006", "Mock-蓝牙设备A5", raw["name"]),
                        Candidate("MOCK_BT_007", "Mock-蓝牙设备A6", raw["name"]),
                        Candidate("MOCK_BT_008", "Mock-蓝牙设备A7", raw["name"]),
                        Candidate("MOCK_BT_009", "Mock-蓝牙设备A8", raw["name"]),
                        Candidate("MOCK_BT_010", "Mock-蓝牙设备A9", raw["name"])
                    )
                }

                else -> return@thread Dispatcher.main { callback(false, emptyList()) }
            }
            // The simulated latency applies only to successful mock results.
            Thread.sleep(500)
            Dispatcher.main { callback(true, candidates) }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun parseCandidates(output: Map<String, *>): List<Candidate> {
        // The safe cast checks only that candidates is a List, because element types are erased. A
        // missing or non-list value gives an empty list, which call reports as success.
        val rawList = output["candidates"] as? List<Map<String, Any?>> ?: return emptyList()
        // Entries without a String key or text are dropped. raw is optional and becomes null when
        // it is absent or not a String.
        return rawList.mapNotNull { map ->
            Candidate(
                key = map["key"] as? String ?: return@mapNotNull null,
                text = map["text"] as? String ?: return@mapNotNull null,
                raw = map["raw"] as? String
            )
        }
    }

    companion object {
        /**
         * mock 开关。
         * - `true`：[call] 走 [callMock]，返回本地 mock 数据，不发真实网络请求
         * - `false`（默认）：走真实调用路径，按 `matchapiCode` 加载业务逻辑模型并执行
         */
        var ENABLE_MOCK = false

        /**
         * 组装 camera 来源的 raws
         *
         * raws[0] = {data: scanText}
         *
         * @param scanText 扫码结果原文
         * @return 标准 raws（List of Map，固定 1 条）
         */
        fun buildCameraRaw(scanText: String): List<Map<String, String>> {
            return listOf(mapOf("data" to scanText))
        }

        /**
         * 组装 nfc 来源的 raws
         *
         * raws[0] = {uid: cardNo, ndef: <json字符串>}，解析失败时 uid 为空、ndef 为 "[]"
         *
         * @param cardJson NFC 识别结果 JSON 字符串，格式 {"uid":"...","ndef":[{...}]}
         * @return 标准 raws（List of Map，固定 1 条）
         */
        fun buildNfcRaw(cardJson: String): List<Map<String, String>> {
            // Any parse error, including empty or non-object input, falls back to uid "" and ndef
            // "[]".
            return runCatching {
                val root = Gson().fromJson(cardJson, JsonObject::class.java)
                // A JSON null uid is treated like a missing one and becomes "".
                val uid = root.get("uid")?.takeIf { !it.isJsonNull }?.asString ?: ""
                // If ndef is present but not an array, getAsJsonArray throws. The whole entry then
                // falls back, so a valid uid is lost too.
                val ndefJson = root.getAsJsonArray("ndef")?.toString() ?: "[]"
                listOf(mapOf("uid" to uid, "ndef" to ndefJson))
            }.getOrElse {
                listOf(mapOf("uid" to "", "ndef" to "[]"))
            }
        }

        /**
         * 组装 iBeacon 场景的 raws
         *
         * @param uuid iBeacon UUID
         * @param major major 值
         * @param minor minor 值
         * @return 标准 matchapi raws（List of Map，固定 1 条）
         */
        fun buildIBeaconRaw(uuid: String, major: String, minor: String): List<Map<String, String>> {
            // Uses the bluetooth field names with blank name and manufacturerSpecificData, and
            // adds uuid, major and minor.
            return listOf(
                mapOf(
                    "type" to "ibeacon",
                    "name" to "",
                    "manufacturerSpecificData" to "",
                    "uuid" to uuid,
                    "major" to major,
                    "minor" to minor
                )
            )
        }
    }
}
