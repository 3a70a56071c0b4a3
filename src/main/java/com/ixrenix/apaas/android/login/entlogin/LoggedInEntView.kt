package com.ixrenix.apaas.android.login.entlogin

/**
 * The enterprise that the enterprise-name screen logged into.
 */
data class LoggedInEntView(val entName: String)
