/*
 * Builds OkHttp clients for business calls with 15-second timeouts, TLS checked against the
 * platform default trust store, the business interceptor and the current event listener factory.
 * The shared client is built when the companion is first touched and is rebuilt by resetClient,
 * which rereads the retry preference. setAutoRetry only stores the preference, so resetClient must
 * follow before the change applies. cerateClient builds separate clients through a caller hook and
 * never touches the shared client or builder.
 */
package com.ixrenix.apaas.servicese.bizhttp

import android.util.Log
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.SPUtils
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response

class BizHttpClient {

    companion object {
        /**
         * Every initClient call replaces this, so it always holds the builder behind the most
         * recent shared client.
         */
        lateinit var builder: OkHttpClient.Builder
        /**
         * This is created together with the companion, so the first access to any member runs
         * initClient and reads the retry preference.
         */
        var client = initClient()

        fun resetClient() {
            Log.d("BizClient", "resetClient")
            client = initClient()
        }

        private fun initClient(): OkHttpClient {
            Log.d("BizClient", "init client build with retry :${isRetryOnFail()}")
            builder = OkHttpClient().newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .sslSocketFactory(createSSLSocketFactory(), X509TrustManagerImp())
                .hostnameVerifier(HostnameVerifierImp())
                .retryOnConnectionFailure(isRetryOnFail())

            // The listener factory is captured when the client is built, so a later change to
            // BizHttpEventsUtil.factory reaches the shared client only after resetClient.
            builder.addInterceptor(BizHttpInterceptor()).eventListenerFactory(BizHttpEventsUtil.factory)
            return builder.build()
        }

        fun isRetryOnFail(): Boolean {
            // Returns true when no value has been stored.
            return SPUtils.getBoolean(ApplicationContext.context, "default", "isRetryOnFail", true)
        }

        class HostnameVerifierImp : HostnameVerifier {
            override fun verify(hostname: String, session: SSLSession): Boolean {
                // Delegates to the default HttpsURLConnection verifier, so hostnames are checked
                // the same way as for plain platform HTTPS connections.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
            }
        }

        class X509TrustManagerImp : X509TrustManager {
            // checks are delegated to the platform's default trust store
            private val delegate: X509TrustManager =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
                    init(null as KeyStore?)
                    trustManagers.first { it is X509TrustManager } as X509TrustManager
                }

            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
                delegate.checkClientTrusted(chain, authType)
            }

            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                delegate.checkServerTrusted(chain, authType)
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> {
                return delegate.acceptedIssuers
            }
        }

        fun setAutoRetry(retryOnFailed: Boolean) {
            SPUtils.putBoolean(ApplicationContext.context, "default", "isRetryOnFail", retryOnFailed)
        }

        fun createSSLSocketFactory(): SSLSocketFactory {
            // Every call creates a new context with a new delegating trust manager. Because no key
            // managers are given, no client certificate is offered.
            val sc = SSLContext.getInstance("SSL")
            sc.init(null, arrayOf<TrustManager>(X509TrustManagerImp()), SecureRandom())
            return sc.socketFactory
        }

        fun cerateClient(b: (OkHttpClient.Builder.() -> Unit)? = null): OkHttpClient {
            val builder: OkHttpClient.Builder = OkHttpClient().newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .sslSocketFactory(createSSLSocketFactory(), X509TrustManagerImp())
                .hostnameVerifier(HostnameVerifierImp())
                .addInterceptor(BizHttpInterceptor())
                .eventListenerFactory(BizHttpEventsUtil.factory)
            // The hook runs after the defaults are set, so it can override them. For example,
            // passing { readTimeout(60, TimeUnit.SECONDS) } replaces the 15-second read timeout.
            b?.invoke(builder)
            return builder.build()
        }

        /**
         * Records the request line and headers, the elapsed time and the status through
         * FeatureImpl. An exception from proceed is recorded and then rethrown unchanged.
         */
        class CustomInterceptor() : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                val t1 = System.nanoTime()
                // connection() is null in application interceptors, so the logged protocol then
                // falls back to HTTP/1.1.
                val protocol = chain.connection()?.protocol() ?: Protocol.HTTP_1_1
                val req = "Begin --> Send Request ${request.url} on $protocol\n                                headers: ${request.headers}body: ${request.body ?: ""}"
                FeatureImpl.addHttpExceptionLog(req)

                val response: Response
                try {
                    response = chain.proceed(request)
                } catch (e: Exception) {
                    val exceptionString = "Failed --> :$e"
                    FeatureImpl.addHttpExceptionLog(exceptionString)
                    throw e
                }
                val t2 = System.nanoTime()
                // Dividing elapsed nanoseconds by 1e6 gives milliseconds as a double, so
                // 12_500_000 ns is logged as 12.5ms.
                val rspString = "Receive response for ${response.request.url} in ${(t2 - t1) / 1e6}ms with info: ${response.headers}${response.code}"
                FeatureImpl.addHttpExceptionLog(rspString)
                // Every status other than 200, including 204, is recorded as an exception. The
                // body object is placed in the string without being read, so the response can
                // still be consumed afterwards.
                if (response.code != 200) {
                    val exceptionString = "request exception: ${response.body}"
                    FeatureImpl.addHttpExceptionLog(exceptionString)
                }
                return response
            }

        }

        // log hooks that do nothing
        class FeatureImpl {
            companion object {
                fun addExceptionLog(ex: Throwable) {
                }

                fun addHttpExceptionLog(str: String) {
                }
            }
        }
    }


}
