/*
 * Reads the OBS provider settings from the provider JSON, which also goes to OSSProviderInfo.
 */
package com.ixrenix.apaas.servicese.storageservice.huawei

import com.ixrenix.apaas.servicese.storageservice.OSSProviderInfo
import org.json.JSONObject

class HuaWeiProviderInfo(json: JSONObject) : OSSProviderInfo(json) {
	val isProxy: Boolean
	val provider: String
	val storageBucket: String
	val storageEndpoint: String
	val storageUrl: String

	init {
		// A missing isproxy defaults to false.
		isProxy = json.optBoolean("isproxy", false)
		// json[...] throws JSONException when a key is absent; a present value that is not a
		// String becomes an empty string.
		provider = json["provider"] as? String ?: ""
		storageBucket = json["storagebucket"] as? String ?: ""
		storageEndpoint = json["storageendpoint"] as? String ?: ""
		storageUrl = json["storageurl"] as? String ?: ""
	}
}
