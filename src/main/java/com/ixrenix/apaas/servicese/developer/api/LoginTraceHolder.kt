package com.ixrenix.apaas.servicese.developer.api

/**
 * Shared slot for the LoginTraceAPI used by accountLogin, alongside DUMMY_LOGIN_PAGE_BUILDER_NAME.
 */
val loginTraceHolder = ObjectHolder<LoginTraceAPI>()
const val DUMMY_LOGIN_PAGE_BUILDER_NAME = "DummyLoginPage"
