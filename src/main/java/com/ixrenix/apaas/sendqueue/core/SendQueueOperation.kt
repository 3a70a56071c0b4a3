/*
 * Public task operations on SendQueueManager. addTask persists a bean as Waiting and enqueues it
 * only if the save succeeds. resendTask marks the bean Waiting again and enqueues it. deleteTask
 * removes it from the repository and the resend manager. Both enqueue paths call start(), so
 * sending begins if it isn't already running. The query functions read from the repository.
 */
package com.ixrenix.apaas.sendqueue.core

import com.ixrenix.apaas.sendqueue.ISendQueueModel
import com.ixrenix.apaas.sendqueue.SendQueueBean

fun SendQueueManager.addTask(bean: SendQueueBean): Boolean {
    // Priority is the current time in milliseconds, so later tasks get larger values.
    bean.priority = System.currentTimeMillis()
    bean.status = ISendQueueModel.Status.Waiting.code
    val result = repository.save(bean)
    if (result) {
        queue.add(bean)
        start()
        observer.refresh()
    }
    return result
}

fun SendQueueManager.deleteTask(bean: SendQueueBean) {
    repository.deleteOneSendQueue(bean.queueid)
    reSendQueueManager.clear(bean.queueid)
    observer.refresh()
}

fun SendQueueManager.resendTask(bean: SendQueueBean, manualOperate: Boolean) {
    val result = repository.changeToWaiting(bean.queueid)
    if (result) {
        // Only a manual resend clears the bean's resend entry; the resend manager's callback
        // passes false.
        if (manualOperate)
            reSendQueueManager.clear(bean.queueid)

        queue.add(bean)
        start()
        observer.refresh()
    }
}

fun SendQueueManager.querySuccessList(): List<SendQueueBean> {
    return repository.querySuccessList()
}

fun SendQueueManager.querySendQueueList(): List<SendQueueBean> {
    return repository.querySendQueueList()
}

fun SendQueueManager.clearHistory(): List<String> {
    return repository.clearHistory()
}
