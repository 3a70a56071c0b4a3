/*
 * Exchanges the stored refresh token for a new token set over HTTP, saves the new set in
 * TokenStore and reports the new expiry through an async probe. The request runs as a cancellable
 * task inside a BizTaskGroup.
 */
package com.ixrenix.apaas.servicese.refreshtoken

import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.bizhttp.BizHttpRequest
import com.ixrenix.apaas.servicese.bizhttp.BizHttpTask
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpCancelException
import com.ixrenix.apaas.servicese.biztask.BizTask
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe
import java.util.Date

class RefreshToken(bizTaskGroup: BizTaskGroup) : BizTask(bizTaskGroup) {
  var task: BizHttpTask? = null

  companion object{
    @Throws(Exception::class)
    fun isNeedRefreshToken(): Boolean {
      val token = TokenStore.token
      val tokenExpires = TokenStore.tokenExpires
      val refreshToken = TokenStore.refreshToken
      if (token.isNotEmpty() && tokenExpires.isNotEmpty() && refreshToken.isNotEmpty()) {
        // tokenExpires holds epoch milliseconds as text, so timeLeft is in seconds. For example,
        // 240 seconds left is under 300 and returns true, and an expired token gives a negative
        // value and also returns true. Text that is not a number throws.
        val timeLeft = (tokenExpires.toLong() - Date().time) / 1000
        // 5分钟内
        if (timeLeft < 60 * 5) {
            return true
        }

        return false
      }

      throw Exception("token为空，无法校验token有效性")
    }
  }

  @Throws(Exception::class)
  public fun refreshToken(): String {
    val refreshToken = TokenStore.refreshToken
    val uri = "/api/auth/refreshtoken?refreshtoken=$refreshToken"

    // The flag check and task creation share a lock with cancel. This means a cancel either stops
    // the request before it starts or reaches the task that was created.
    synchronized(this) {
      if (isCanceled) {
        throw BizHttpCancelException()
      }

      task = BizHttpRequest.getBizURIRequest(uri)
    }

    // A missing or non-string field makes the cast throw before anything is stored, so TokenStore
    // keeps its old values.
    val okResult = task!!.waitForResponse().toOKResult().dataAsMap();
    val newRefreshToken = okResult["refreshtoken"] as String
    val newToken = okResult["token"] as String
    val newTokenExpires = okResult["tokenexpires"] as String

    FlyEye.sendProbeAsync{
      CustomProbe("refreshtoken", mutableMapOf(
        "newTokenExpires" to newTokenExpires
      ))
    }


    TokenStore.store(newToken, newTokenExpires, newRefreshToken)

    return newToken
  }

  override fun cancel() {
    synchronized(this) {
      isCanceled = true
      task?.cancel()
    }
  }
}
