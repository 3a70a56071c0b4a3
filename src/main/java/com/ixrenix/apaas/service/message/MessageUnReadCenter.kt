package com.ixrenix.apaas.service.message

import com.ixrenix.apaas.service.message.model.MessageBeanDao
import com.ixrenix.apaas.service.message.model.MessageUnreadBean
import com.ixrenix.apaas.service.message.model.MessageUnreadBeanDao
import com.ixrenix.apaas.utils.Dispatcher
import org.greenrobot.greendao.query.WhereCondition

/**
 * Unread counts of the local message DB and the observers that show them.
 */
object MessageUnReadCenter {

    interface CallBack {
        fun getMessageUnreadBeanDao(): MessageUnreadBeanDao
        fun getMessageBeanDao(): MessageBeanDao
    }

    /** Set by Message while a user's message DB is open; null after logout. */
    var callback: CallBack? = null

    private val observers = LinkedHashMap<String, Pair<Array<String>, (UnreadObserveResult) -> Unit>>()

    fun addObserver(name: String, msgTypes: Array<String>, observer: (UnreadObserveResult) -> Unit) {
        synchronized(observers) { observers[name] = Pair(msgTypes, observer) }
    }

    fun removeObserver(name: String) {
        synchronized(observers) { observers.remove(name) }
    }

    fun removeObserver(names: Array<String>) {
        synchronized(observers) { names.forEach { observers.remove(it) } }
    }

    fun removeAllObserver() {
        synchronized(observers) { observers.clear() }
    }

    /** Tells every observer its current unread count, on the main thread. */
    fun dispatch() {
        val list = synchronized(observers) { observers.values.toList() }
        list.forEach { (types, observer) ->
            val result = UnreadObserveResult(types, getUnreadMsgCount(types))
            Dispatcher.mainIfNeed { observer(result) }
        }
    }

    private fun unread(msgTypes: Array<String>?): List<MessageUnreadBean> {
        val dao = callback?.getMessageUnreadBeanDao() ?: return emptyList()
        val qb = dao.queryBuilder().where(MessageUnreadBeanDao.Properties.Isread.eq(0))
        if (msgTypes != null) qb.where(WhereCondition.StringCondition("MSGID IN (SELECT MSGID FROM MESSAGE_BEAN WHERE MSGTYPE IN (" + msgTypes.joinToString(",") { "?" } + "))", *msgTypes))
        return qb.list()
    }

    fun getUnreadMsgCount(msgTypes: Array<String>): Int = unread(msgTypes).size

    /** True when the message is read, or has no read-state row. */
    fun getMessageReadStatus(msgId: String): Boolean {
        val dao = callback?.getMessageUnreadBeanDao() ?: return true
        val bean = dao.queryBuilder().where(MessageUnreadBeanDao.Properties.Msgid.eq(msgId)).unique()
        return bean == null || bean.isread == 1
    }

    private fun markRead(beans: List<MessageUnreadBean>) {
        val dao = callback?.getMessageUnreadBeanDao() ?: return
        beans.forEach { it.isread = 1 }
        dao.insertOrReplaceInTx(beans)
        dispatch()
    }

    fun cancelUnReadMessage(msgIds: List<String>) {
        val dao = callback?.getMessageUnreadBeanDao() ?: return
        markRead(dao.queryBuilder().where(MessageUnreadBeanDao.Properties.Msgid.`in`(msgIds)).list())
    }

    fun clearUnreadMessage(msgTypes: Array<String>) {
        markRead(unread(msgTypes))
    }
}
