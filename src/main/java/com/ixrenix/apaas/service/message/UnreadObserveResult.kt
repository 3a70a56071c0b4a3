package com.ixrenix.apaas.service.message

/**
 * What an unread observer receives: its message types and how many of them are unread.
 */
class UnreadObserveResult(val msgTypes: Array<String>, val unreadCount: Int)
