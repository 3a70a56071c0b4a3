package com.ixrenix.apaas.android.login.entlogin

/**
 * State of the enterprise login form: enterprise name and whether to log in automatically.
 */
data class LoginFormState(val entName: String? = null,
                          val isAutoLogin: Boolean = false)
