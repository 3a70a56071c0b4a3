package com.ixrenix.apaas.servicese.storageservice

import org.json.JSONObject

/**
 * 对接云厂商的信息
 */
open class OSSProviderInfo(jsonObject: JSONObject) {

}
