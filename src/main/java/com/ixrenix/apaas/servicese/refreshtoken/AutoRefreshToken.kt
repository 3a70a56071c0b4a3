/*
 * Refreshes the token in the background every five minutes, with the first run five minutes after
 * resume. Each run calls RefreshToken.refreshToken without any prior check, on a worker thread
 * inside a shared task group. suspend stops the timer and cancels in-flight requests, and a later
 * resume resets the group and creates a new timer.
 */
package com.ixrenix.apaas.servicese.refreshtoken

import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.Dispatcher
import java.util.Timer
import java.util.TimerTask

class AutoRefreshToken {
  companion object {
    private var timer: Timer? = null

    private fun openTimer(delaySecond: Long) {
      // If a timer is already running, this returns at once, so repeated resume calls do not stack
      // timers.
      if (timer != null) {
          return
      }

      timer = Timer()
      timer!!.schedule(object : TimerTask() {
          override fun run() {
            Dispatcher.thread{
              try {
                taskGroup.request(RefreshToken::class) {
                  it.refreshToken()
                }
              } catch (e: Exception){
                e.printStackTraceAndLog()
              }
            }
          }
        }, 1000 * delaySecond, 1000 * 60 * 5)
    }

    private fun closeTimer() {
      timer?.cancel()
      timer = null
    }

    private val taskGroup = BizTaskGroup()

    /**
     * 恢复并开启后台定时更新token的功能
     * 注意多次调用无效
     */
    fun resume() {
      taskGroup.reset()

      try {
        openTimer(60L * 5)
      } catch (e: OutOfMemoryError) {
        e.printStackTrace()
      }
    }

    /**
     * 停止并关闭后台定时更新token的功能
     */
    fun suspend() {
      closeTimer()

      taskGroup.cancelAll()
    }
  }
}
