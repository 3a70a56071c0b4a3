/*
 * Runs one shared countdown in seconds at a time and reports its end through a listener. countDown
 * starts a flow-based job in the caller's scope and keeps it in mCountDownJob, with isDownDoing as
 * the running flag. stopDown cancels that job. timeParse separately gives the seconds elapsed
 * since a timestamp, measured against TrueTimeService time.
 */
package com.ixrenix.apaas.android.visitflow.spu

import android.util.Log
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

object VisitDownTimerManager {

    var visitTimeCheck: Boolean = false  //是否开启计时任务

    var visitTimeOutCheck: Boolean = false//是否开启超时

    private var mCountDownJob: Job? = null
    var isDownDoing = false

    fun stopDown(){
        if (!isDownDoing) return
        isDownDoing = false
        mCountDownJob?.cancel()
    }

    fun countDown(
        duration: Int,
        lifecycleScope: CoroutineScope,
        visitTimeTaskListener: VisitTimeTaskListener
    ){

        // A second call while a countdown runs is ignored, so the duration from the first call
        // stands.
        if (isDownDoing) return
        // 取消任务
        mCountDownJob?.cancel()
        isDownDoing = true
        //倒计时
        mCountDownJob = countDownCoroutine(
            total = duration,
            scope = lifecycleScope,
            onTick = {
                isDownDoing = true
                Log.d("BMO-BMO", "更新 UI ，剩余时间 $it s")
            },
            onStart = {},
            onEnd = {
                Log.d("BMO-BMO", "倒计时结束 ！！")
                isDownDoing = false
                visitTimeTaskListener.countDownTaskEnd()
            }
        ).also { job ->
            job.invokeOnCompletion {
                // Only the current job clears the flag, so an older cancelled job that completes
                // late cannot mark a newer countdown as stopped.
                if (mCountDownJob === job) isDownDoing = false
            }
        }


    }

    private fun countDownCoroutine(
        total: Int,
        interval: Int = 1,
        scope: CoroutineScope,
        onTick: (Int) -> Unit,
        onStart: ((Int) -> Unit)? = null,
        onEnd: (() -> Unit)? = null
    ): Job {
        require(total > 0 && interval > 0) { "duration or interval can not less than zero" }
        return flow {
            // Each tick is emitted after its delay, so a total of 3 with interval 1 emits 3, 2, 1,
            // 0 over about four seconds.
            for (time in total downTo 0 step interval) {
                delay((interval * 1000).toLong())
                emit(time)
            }
        }
            .onEach { onTick(it) }
            .onStart { onStart?.invoke(total) }
            .onCompletion {
                // onEnd runs only on normal completion; cancellation or an error passes a non-null
                // cause and skips it.
                if (it == null) {
                    onEnd?.invoke()
                }
            }
            .flowOn(Dispatchers.Main)
            .launchIn(scope)
    }


    fun timeParse(time:Long):Long{

        val startTime = Date(time)
        val date = Date(TrueTimeService.getTime())
        val diff = date.time - startTime.time
        // Integer division truncates, so a 2500 ms difference gives 2 seconds.
        return diff/1000

    }

    interface VisitTimeTaskListener{

        fun countDownTaskEnd()

    }






}
