package com.ixrenix.apaas.engine.message.customermessage

class MessageLinkNotFoundException(msgType: String) : Exception("no message link for type $msgType")
