/*
 * Wraps a nullable RegisterInfo with a message and a code defaulting to 0.
 */
package com.ixrenix.apaas.android.login.autoregister

data class TenantTrialRegisterInfo(var data: RegisterInfo?,
                                   var msg: String,
                                   var code: Int = 0)
