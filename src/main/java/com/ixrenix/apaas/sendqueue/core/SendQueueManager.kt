/*
 * Runs one background thread that takes beans from a blocking queue, converts each through the
 * creator into a send model, sends it and records every status change in the repository. Any
 * result other than success or cancel is marked Failed and handed to the resend manager, which
 * comes back through the callback into resendTask. start() does nothing while offline or already
 * running, and the connectivity receiver calls it again when the network changes. stop() clears
 * the queue, cancels in-flight models and interrupts the thread; dispose() does this and then
 * closes the repository.
 */
package com.ixrenix.apaas.sendqueue.core

import android.content.Context
import android.content.Intent
import com.ixrenix.apaas.sendqueue.CommonUtil
import com.ixrenix.apaas.sendqueue.ISendQueueModel
import com.ixrenix.apaas.sendqueue.SendMessageResult
import com.ixrenix.apaas.sendqueue.SendQueueBean
import com.ixrenix.apaas.sendqueue.SendQueueRepository
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.LinkedBlockingQueue

class SendQueueManager internal constructor(
    context: Context,
    dbName: String,
    val creator: SendModelCreator
) {

    val context: Context = context.applicationContext
    /**
     * Internal so the extension functions can enqueue beans; take() blocks the sending thread
     * until one arrives.
     */
    internal val queue = LinkedBlockingQueue<SendQueueBean>()
    /**
     * Holds the models being sent right now, so stop() can cancel them.
     */
    private val sendingQueue = ConcurrentLinkedQueue<ISendQueueModel>()
    val observer = SendQueueObserver(context, SendQueueNetChangeReceiverImp())
    val repository = SendQueueRepository(context, dbName)
    /**
     * The callback re-enqueues through resendTask with manualOperate false, so the bean's resend
     * entry is not cleared.
     */
    val reSendQueueManager = ReSendQueueManager(context, ResendQueueCallbackImp())

    @Volatile
    private var running = false
    /**
     * The sending loop compares itself with this field, so a thread replaced by a later start()
     * stops looping.
     */
    @Volatile
    private var sendingThread: Thread? = null

    /**
     * The receiver is registered before start(), so if start() returns early while offline, a
     * later network change can still start sending.
     */
    fun resume() {
        observer.registerReceiver()
        start()
    }

    private fun suspend() {
        stop()
        observer.unRegister()
    }

    fun dispose() {
        suspend()
        repository.close()
    }

    /**
     * Synchronized with stop(), because the receiver, addTask and resendTask can all call it.
     */
    @Synchronized
    internal fun start() {
        //没有网络时不发送任何数据
        if (!CommonUtil.isNetworkAvailable(context))
            // Offline, nothing starts; stored tasks wait for the network's return (the receiver below) or a later start().
            return

        //防止重复启动
        if (running)
            // A second call returns here, and the thread that is already running picks up any bean
            // the caller added.
            return

        //标记开始后，启动线程
        running = true

        //数据库查询一次数据
        initQueueData()

        //启动线程取数执行
        val thread = Thread {
            // take() blocks; the interrupt from stop() ends the wait with an exception, which is
            // caught below, and then this check ends the loop.
            while (running && sendingThread === Thread.currentThread()) {
                try {
                    val bean = queue.take()
                    runTask(bean)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
        sendingThread = thread
        thread.start()
    }

    /**
     * Replaces the in-memory queue with what the repository returns, so a bean enqueued before
     * this start() stays in the queue only if the repository lists it.
     */
    private fun initQueueData() {
        queue.clear()
        val list = repository.initSendQueueData()
        queue.addAll(list)
        observer.refresh()
    }

    /**
     * A null conversion marks the task Failed without any resend; otherwise the model is tracked,
     * marked Sending, sent and mapped by result.
     */
    private fun runTask(bean: SendQueueBean) {
        val queueID = bean.queueid
        var sendModel: ISendQueueModel? = null
        try {
            /* 转化成ISendQueueModel */
            sendModel = creator.convert(bean)
            if (sendModel == null) {
                changeStatus(queueID!!, ISendQueueModel.Status.Failed)
                return
            } else {
                /* 添加到正在发送队列中 */
                sendingQueue.add(sendModel)
            }

            /* 更改状态为发送中 */
            changeStatus(queueID!!, ISendQueueModel.Status.Sending)
            observer.refresh()
            /* 发送 */
            val sendResult = sendModel.sendMessage()
            /* 根据发送状态决定做什么 */
            when (sendResult) {
                SendMessageResult.TRUE -> {
                    changeStatus(queueID, ISendQueueModel.Status.Success)
                }
                // CANCEL is marked Failed but not retried.
                SendMessageResult.CANCEL -> {
                    changeStatus(queueID, ISendQueueModel.Status.Failed)
                }
                else -> {
                    // Every other result is marked Failed and scheduled for resend.
                    changeStatus(queueID, ISendQueueModel.Status.Failed)
                    reSendQueueManager.addToResendQueue(queueID)
                }
            }
        } catch (e: Exception) {
            // A thrown exception marks the task Failed without scheduling a resend.
            e.printStackTrace()
            changeStatus(queueID!!, ISendQueueModel.Status.Failed)
            observer.refresh()
        } finally {
            // The model is removed whatever the outcome, so stop() cancels only sends still
            // running.
            if (sendModel != null) {
                sendingQueue.remove(sendModel)
            }
            observer.refresh()
        }

    }

    /**
     * The queue is cleared only in memory; the repository keeps the rows for the next
     * initQueueData().
     */
    @Synchronized
    internal fun stop() {
        running = false
        queue.clear()
        val iter = sendingQueue.iterator()
        while (iter.hasNext()) {
            val model = iter.next()
            model.cancel()
        }
        sendingQueue.clear()

        reSendQueueManager.stop()

        sendingThread?.interrupt()
        sendingThread = null
        observer.refresh()
    }

    /**
     * Always returns true, whatever the repository call reports.
     */
    private fun changeStatus(queueID: String, status: ISendQueueModel.Status): Boolean {
        when (status) {
            ISendQueueModel.Status.Waiting -> {
                repository.changeToWaiting(queueID)
            }
            ISendQueueModel.Status.Sending -> {
                repository.changeToSending(queueID)
            }
            ISendQueueModel.Status.Success -> {
                repository.changeToSuccess(queueID)
            }
            ISendQueueModel.Status.Failed -> {
                repository.changeToFailed(queueID)
            }
        }
        return true
    }


    /**
     * 重发队列回调
     */
    private inner class ResendQueueCallbackImp : ResendQueueCallback {
        override fun findSendQueueBeanByID(id: String): SendQueueBean? {
            return repository.findById(id);
        }

        override fun addTask(bean: SendQueueBean) {
            resendTask(bean, false);
        }

    }

    /**
     * Every connectivity broadcast calls start(), which checks the network and the running flag
     * itself.
     */
    private inner class SendQueueNetChangeReceiverImp : SendQueueNetChangeReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            start()
        }
    }

}
