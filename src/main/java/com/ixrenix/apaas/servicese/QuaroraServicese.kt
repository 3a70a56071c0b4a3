/*
 * Wires the service layer together at launch. startup installs a header factory for business HTTP
 * requests and registers a lifecycle listener. That listener starts token refresh, provider token
 * and time work when data is initialised, and tears them down on logout. It also hands FlyEye
 * listener factories to the OSS, OBS and business HTTP layers, gives the interceptor its URI
 * predicate, and registers exception display handlers. A BizHttpClient built before this runs
 * keeps the earlier event listener factory until resetClient is called.
 */
package com.ixrenix.apaas.servicese

import com.alibaba.sdk.android.oss.common.OSSEventListener
import com.obs.services.internal.utils.ObsEventListener
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.servicese.bizhttp.BizHttpEventsUtil
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpInterceptor
import com.ixrenix.apaas.servicese.exceptiondisplayconfig.BizHttpExceptionDisplay
import com.ixrenix.apaas.servicese.exceptiondisplayconfig.LoginModuleExceptionDisplay
import com.ixrenix.apaas.servicese.exceptiondisplayconfig.MultiPlatConfigExceptionDisplay
import com.ixrenix.apaas.servicese.exceptiondisplayconfig.OSSCommonExceptionDisplay
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionDisplayFilter
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.APaaSAccountProbe
import com.ixrenix.apaas.servicese.flyeye.probe.http.FlyEyeHttpEventsListener
import com.ixrenix.apaas.servicese.flyeye.probe.http.FlyEyeOSSEventsListener
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.providertoken.ProviderTokenMaintainer
import com.ixrenix.apaas.servicese.refreshtoken.AutoRefreshToken
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycle
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleRegister
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import java.util.UUID
import kotlin.random.Random

object QuaroraServicese {
    fun startup() {
        // Each call to this lambda builds a fresh map, so req_id and X-B3-TraceId change on every
        // call. The token and tenant code are read at call time, so each call picks up their
        // latest values.
        BizHttpHeader.makeHeader = {
            val now = Random.nextInt(Integer.MAX_VALUE).let {
                Math.abs(it)
            }
            mutableMapOf<String, String>().apply {
                put("Content-Type", "application/json")
                put("req_id", "$now")
                put("ctcode", "2")
                put("token", TokenStore.token)
                // Removing the hyphens from a UUID leaves 32 hex characters, which is the 128-bit
                // trace id form used by B3 propagation.
                put("X-B3-TraceId", UUID.randomUUID().toString().replace("-", ""))
                // The debug header follows the developer switch, which is reread from preferences
                // on every call.
                if (Tracing.isOn()) {
                    put("debug", "true")
                }
                // tecode is sent only when the tenant code is neither null nor blank.
                UserInfo.tenantCode.let {
                    if (!it.isNullOrBlank()) put("tecode", it)
                }
            }
        }
        ServiceLifecycleRegister.register(object : ServiceLifecycle {
            override fun onUserLogin() {
                // The last login enterprise record, the account info and entName must all be
                // non-null here. If any is null, the !! operators throw NullPointerException
                // inside the login callback.
                FlyEye.accountProbe = with(UserInfoDB.getLastLoginEntInfo()!!) {
                    UserInfo.accountInfo!!.run {

                        APaaSAccountProbe(
                            entName!!,
                            mbCode,
                            accountCode,
                            tenantCode,
                            tenantName,
                            positionName,
                            "$userName1|$userName2|$userName3",
                            userInfoName
                        )
                    }
                }
            }

            override fun onInitData() {
                AutoRefreshToken.resume()
                ProviderTokenMaintainer.start()
                TrueTimeService.resume()
            }

            // This is the counterpart to onInitData, and it also stops the LBS service, which
            // onInitData does not start.
            override fun onUserLogout() {
                AutoRefreshToken.suspend()
                ProviderTokenMaintainer.stop()
                TrueTimeService.suspend()
                QuaroraLBSService.stop()
                // Replaces the probe with one that keeps only the previous envName and drops the
                // account fields set at login.
                FlyEye.accountProbe =APaaSAccountProbe(FlyEye.accountProbe.envName)
            }
        })
        // The OSS and OBS SDKs share the same FlyEye factory, so events from both storage clients
        // go to the same listener type.
        OSSEventListener.setFactory(FlyEyeOSSEventsListener.factory)
        ObsEventListener.setFactory(FlyEyeOSSEventsListener.factory)
        BizHttpEventsUtil.factory = FlyEyeHttpEventsListener.factory
        BizHttpInterceptor.setInterceptorUri { url ->
            url.contains("/auth/servtoken")
        }
        ExceptionDisplayFilter.apply {
            register(BizHttpExceptionDisplay::class.java)
            register(LoginModuleExceptionDisplay::class.java)
            register(MultiPlatConfigExceptionDisplay::class.java)
            register(OSSCommonExceptionDisplay::class.java)
        }
    }

}
