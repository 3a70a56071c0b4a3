/*
 * Reads provider, storagebucket and region from the provider JSON; a missing or non-string value
 * becomes an empty string.
 */
package com.ixrenix.apaas.servicese.storageservice.tencent

import com.ixrenix.apaas.servicese.storageservice.OSSProviderInfo
import org.json.JSONObject

class TencentProviderInfo(json: JSONObject): OSSProviderInfo(json) {
    val provider: String = json.opt("provider") as? String ?: ""
    val storageBucket: String = json.opt("storagebucket") as? String ?: ""
    val region: String = json.opt("region") as? String ?: ""
}
