/*
 * Builds one OBS client from the callback's provider settings and credentials. The init block
 * reads the endpoint and the proxy flag through HuaWeiProviderInfo and sets the timeouts and the
 * retry limit. It then turns the callback's credential into a BasicObsCredentialsProvider and
 * picks a path-style ProxyPathObsClient or a plain ObsClient. id must be assigned before
 * getObsCredentialsProvider runs, because that method compares it with the callback's current
 * uniqueID.
 */
package com.ixrenix.apaas.servicese.storageservice.huawei

import com.obs.services.BasicObsCredentialsProvider
import com.obs.services.ObsClient
import com.obs.services.ObsConfiguration
import com.obs.services.exception.ObsException
import com.obs.services.internal.security.LimitedTimeSecurityKey
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.CredentialProvider
import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.formatDateToTimestamp
import java.text.ParseException
import java.util.Date

class HuaWeiClient(private val callback: OSSClientCallback) {
	private var id = ""
	val huaWeiProviderInfo: HuaWeiProviderInfo
	val huaWeiClient: ObsClient

	init {
		huaWeiProviderInfo = HuaWeiProviderInfo(callback.storageProvider)

		val credentialProvider = callback.credentialProvider
		id = callback.uniqueID

		val configuration = ObsConfiguration().apply {
			// Both timeouts are in milliseconds, so 15000 is 15 seconds.
			connectionTimeout = 15000
			socketTimeout = 15000
			maxConnections = 1000
			// A failed request is retried at most once.
			maxErrorRetry = 1
			endPoint = huaWeiProviderInfo.storageEndpoint
			// Proxy endpoints use path-style addressing, which puts the bucket in the URL path
			// instead of the host name.
			if (huaWeiProviderInfo.isProxy) {
				isPathStyle = true
			}
		}
		val obsCredentialsProvider = getObsCredentialsProvider(credentialProvider)

		huaWeiClient = if (huaWeiProviderInfo.isProxy) {
			ProxyPathObsClient(obsCredentialsProvider, configuration, true)
		} else {
			ObsClient(obsCredentialsProvider, configuration)
		}
	}

	private fun getObsCredentialsProvider(credentialProvider: CredentialProvider?): BasicObsCredentialsProvider {
		if (credentialProvider == null) {
			throw Exception("华为云认证信息为空")
		}

		// Throws if the callback's uniqueID no longer matches the one captured for this client.
		if (id != callback.uniqueID) {
			throw ObsException("ObsClient已被取消", Throwable("ObsClient已被取消"))
		}

		val expiration = parseExpiration(credentialProvider)

		// A null expiration builds the key with no expiry check. Otherwise the given credential is
		// used only while TrueTimeService's time is before the expiration.
		return if (expiration == null || TrueTimeService.getTime() < expiration.time) {
			LimitedTimeSecurityKey(
				credentialProvider.accessKeyID,
				credentialProvider.accessKeySecret, credentialProvider.securityToken,
				expiration
			)
		} else {
			// Once the credential has expired, callback.credentialProvider is read a second time
			// and its values are used as they are, without checking their expiration again.
			val ossToken = callback.credentialProvider
			if (ossToken != null) {
				LimitedTimeSecurityKey(
					ossToken.accessKeyID,
					ossToken.accessKeySecret,
					ossToken.securityToken,
					parseExpiration(ossToken)
				)
			} else {
				throw ObsException("OSSToken更新获取失败", Throwable("OSSToken更新获取失败"))
			}
		}.let { BasicObsCredentialsProvider(it) }
	}

	/**
	 * Returns null for a blank expiration or on a ParseException; otherwise it parses the text
	 * with the ISO-style UTC pattern below.
	 */
	private fun parseExpiration(credentialProvider: CredentialProvider): Date? {
		try {
			if (credentialProvider.expiration.isNullOrBlank()) {
				return null
			}

			val date =
				formatDateToTimestamp(
					credentialProvider.expiration,
					"yyyy-MM-dd'T'HH:mm:ss'Z'"
				)?.toLongOrNull() ?: 0L

			return Date(date)
		} catch (e: ParseException) {
			e.printStackTraceAndLog()
			return null
		}
	}
}
