/*
 * Reads provider name, URL, bucket, endpoint and region from the provider JSON; non-string values
 * become empty strings, missing keys make org.json's get throw JSONException, and the URL is kept
 * as storageUri.
 */
package com.ixrenix.apaas.servicese.storageservice.aws

import com.ixrenix.apaas.servicese.storageservice.OSSProviderInfo
import org.json.JSONObject

class AWSProviderInfo(json: JSONObject): OSSProviderInfo(json) {
    val provider: String = json.get("provider") as? String ?: ""
    val storageUri: String = json.get("storageurl") as? String ?: ""
    val storageBucket: String = json.get("storagebucket") as? String ?: ""
    val storageEndPoint: String = json.get("storageendpoint") as? String ?: ""
    val region: String = json.get("region") as? String ?: ""
}
