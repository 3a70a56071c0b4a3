/*
 * Reads the Aliyun endpoint, bucket, URL and provider name from the provider JSON; a value that is
 * not a string becomes an empty string, while org.json's get throws JSONException for a missing
 * key.
 */
package com.ixrenix.apaas.servicese.storageservice.aliyun

import com.ixrenix.apaas.servicese.storageservice.OSSProviderInfo
import org.json.JSONObject

class AliYunProviderInfo(json: JSONObject): OSSProviderInfo(json) {
    val storageEndPoint: String = json.get("storageendpoint") as? String ?: ""
    val storageBucket: String = json.get("storagebucket") as? String ?: ""
    val storageURL: String = json.get("storageurl") as? String ?: ""
    val provider: String = json.get("provider") as? String ?: ""
}
