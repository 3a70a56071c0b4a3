/*
 * Reads storage settings from the provider JSON; org.json get throws on a missing key, while a
 * non-string value becomes an empty string.
 */
package com.ixrenix.apaas.servicese.storageservice.azure

import com.ixrenix.apaas.servicese.storageservice.OSSProviderInfo
import org.json.JSONObject

class AzureProviderInfo(json: JSONObject) : OSSProviderInfo(json) {
    val accessKeyID: String = json.get("accesskeyid") as? String ?: ""
    val bucket: String = json.get("bucket") as? String ?: ""
    val endpoint: String = json.get("endpoint") as? String ?: ""
    val provider: String = json.get("provider") as? String ?: ""
}
