package com.ixrenix.apaas.servicese.developer.api

/**
 * Shared slot for the FormTraceAPI; get() returns null until set() registers a factory.
 */
val formTraceHolder = ObjectHolder<FormTraceAPI>()
