/*
 * Reads four string fields from the provider JSON, and a value that is not a string, such as JSON
 * null, becomes an empty string. Because this is org.json's get, an absent key throws
 * JSONException and does not default.
 */
package com.ixrenix.apaas.servicese.storageservice.minio

import com.ixrenix.apaas.servicese.storageservice.OSSProviderInfo
import org.json.JSONObject

class MinioAWSProviderInfo(
        jsonObject:JSONObject
) : OSSProviderInfo(jsonObject) {
    val provider: String
    val storageUri: String
    val storageBucket: String
    val storageEndPoint: String

    init{
        this.provider = jsonObject["provider"] as? String ?: ""
        this.storageUri = jsonObject["storageurl"] as? String ?: ""
        this.storageBucket = jsonObject["storagebucket"] as? String ?: ""
        this.storageEndPoint = jsonObject["storageendpoint"] as? String ?: ""
    }
}
