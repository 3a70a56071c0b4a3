/*
 * Callback the resend manager uses to look up and re-enqueue beans.
 */
package com.ixrenix.apaas.sendqueue.core

import com.ixrenix.apaas.sendqueue.SendQueueBean

interface ResendQueueCallback {
    fun findSendQueueBeanByID(id: String): SendQueueBean?
    fun addTask(bean: SendQueueBean)
}
