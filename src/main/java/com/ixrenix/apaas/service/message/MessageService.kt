/*
 * Keeps one Message for the logged-in user in a shared field and forwards refresh, cancel, ticket
 * lookup, queries and read sync to it. userLogin() replaces it, and userLogout() disposes of it
 * and clears it. When none is set, callback calls report an exception through completion(), and
 * Msg queries give null, an empty list or zero. Marking messages read clears them in
 * MessageUnReadCenter first, then asks the Message to sync the IDs.
 */
package com.ixrenix.apaas.service.message

import android.content.Context

import com.ixrenix.apaas.service.message.model.MessageBean

public class MessageService {

    companion object {
        /**
         * Volatile so a change made on one thread is seen on others. Instance methods write it and
         * static ones read it, so every MessageService shares one value.
         */
        @Volatile
        private var message: Message? = null

        fun refreshMessage(context: Context, cancelToken: String, callback: MessageCallback) {
           val current = message
           if (current == null) {
               callback.completion(Exception("message instance is empty"))
               return
           }
           // The local copy keeps the checked instance even if message is cleared on another thread.
           current.refreshMessage(context, cancelToken, callback)
        }

        fun cancelRefreshMessage(cancelToken: String?) {
            // With no instance there is nothing to cancel, and no callback is told.
            if (message == null) return
            message?.cancelRefreshMessage(cancelToken)
        }

        fun getMessageTicketById(context: Context, msgID: String, callback: MessageCallback) {
            if (message == null) {
                callback.completion(Exception("message instance is empty"))
                return
           }
            message?.getMessageTicketById(context, msgID, callback)
        }

        fun clearMessage() {
            message?.clearMessage()
        }
    }

    fun userLogin(userUniqueId: String) {
        message = Message(userUniqueId)
    }

    fun userLogout() {
        message?.dispose()
        message = null
    }

    object Msg {
        fun findLastMessage(messageTypes: List<String>): MessageBean? {
            return message?.messageRepository?.findLastMessage(messageTypes)
        }

        fun findMessageByType(messageTypes: ArrayList<String>, index: Int): List<MessageBean> {
           return message?.messageRepository?.findMessageByType(messageTypes, index) ?: emptyList()
        }

        fun findCustomerMessageByTypes(msgTypes: ArrayList<String>): List<MessageBean> {
            return message?.messageRepository?.findCustomerMessageByTypes(msgTypes) ?: emptyList()
        }

        fun findLastCustomerMessageByType(msgTypes: ArrayList<String>, msgSubType: String): MessageBean? {
            return message?.messageRepository?.findLastCustomerMessageByType(msgTypes, msgSubType)
        }

        fun findCustomerMessages(msgTypes: List<String>, msgSubType: String?, unRead: Boolean?, keyWord: String?, likeConditions: List<String>?, index: Int?): List<MessageBean> {
            return message?.messageRepository?.findCustomerMessages(msgTypes, msgSubType, unRead, keyWord, likeConditions, index) ?: emptyList()
        }

        fun findCustomerMessageCount(
            msgTypes: List<String>,
            msgSubType: String?,
            unRead: Boolean?,
            keyWord: String?,
            likeConditions: List<String>?
        ): Int {
            return message?.messageRepository?.findCustomerMessageCount(msgTypes, msgSubType, unRead, keyWord, likeConditions) ?: 0
        }

        fun cancelUnreadMessage(msgTypes: List<String>, msgSubType: String, keyWord: String?, likeConditions: List<String>?) {
            // Passes null for unRead and index. When nothing matches, it stops before touching the
            // unread center or the server.
            val messages = findCustomerMessages(msgTypes, msgSubType, null, keyWord, likeConditions, null)
            if (messages.isEmpty()) return
            val msgIds = messages.map { it.msgid }

            MessageUnReadCenter.cancelUnReadMessage(msgIds)
            // Skipped without notice when no user is logged in, though the local unread state was
            // already cleared.
            message?.syncReadMessages(msgIds)
        }

        /**
         * Same two steps for the given IDs, but without the empty check.
         */
        fun cancelUnreadMessage(msgIds: List<String>) {
            MessageUnReadCenter.cancelUnReadMessage(msgIds)
            message?.syncReadMessages(msgIds)
        }
    }
}
