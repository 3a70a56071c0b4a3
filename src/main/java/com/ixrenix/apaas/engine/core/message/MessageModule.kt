package com.ixrenix.apaas.engine.core.message

import com.ixrenix.apaas.service.message.MessageService

/**
 * Starts and stops the logged-in user's message store.
 */
class MessageModule {

    private val messageService = MessageService()

    fun onUserLogIn(userUniqueID: String) {
        messageService.userLogin(userUniqueID)
    }

    fun onUserLogOut() {
        messageService.userLogout()
    }
}
