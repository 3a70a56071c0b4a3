package com.ixrenix.apaas.engine.message.customermessage.model

import com.ixrenix.apaas.service.message.MessageUnReadCenter
import com.ixrenix.apaas.utils.Dispatcher

/**
 * The customer message categories (pl_messagenavigation, loaded by CustomerMessageBean) turned into
 * the list models that the message list shows: one group a first-level category, one row a
 * message type under it.
 */
object CustomerMessageManager {

    /** Whether the categories were (re)loaded since the last reset. */
    private var announceTypeDicFetched = false

    fun resetAnnounceTypeDicValue() {
        announceTypeDicFetched = false
    }

    fun findMessageFirstCategory(): List<CustomerMessageModel> {
        if (CustomerMessageModel.getCustomerMessages().isEmpty()) {
            CustomerMessageBean.loadCustomerMessageBean()
        }
        return CustomerMessageModel.getCustomerMessages()
    }

    fun fetchAnnounceTypeDicValue(msgNav: CustomerMessageModel, completion: () -> Unit) {
        if (!announceTypeDicFetched) {
            CustomerMessageBean.loadCustomerMessageBean()
            announceTypeDicFetched = true
        }
        Dispatcher.main { completion() }
    }

    fun updateCustomerMessageListModels(msgNav: CustomerMessageModel): List<List<AbstractCustomerMessageModel>> {
        val nav = CustomerMessageModel.getCustomerMessages().firstOrNull { it.id == msgNav.id } ?: msgNav
        val rows = nav.childMessageModel.sortedBy { it.seq.toIntOrNull() ?: 0 }.map { child ->
            AbstractCustomerMessageModel().apply {
                types = arrayListOf(child.key)
                type = child.key
                title = child.title
                icon = child.icon
                unReadCount = MessageUnReadCenter.getUnreadMsgCount(arrayOf(child.key))
            }
        }
        return if (rows.isEmpty()) emptyList() else listOf(rows)
    }
}
