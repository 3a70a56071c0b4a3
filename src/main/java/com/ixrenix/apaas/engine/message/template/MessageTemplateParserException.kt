package com.ixrenix.apaas.engine.message.template

class MessageTemplateParserException(cause: Throwable) : Exception("message template cannot be parsed", cause)
