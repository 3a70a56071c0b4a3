package com.ixrenix.apaas.android.login.autoregister

/**
 * data has no default and must be supplied; only code defaults to 0.
 */
internal data class AutoRegisterInfo (
  var data: Data,
  var msg: String?,
  var code: Int = 0,
)

// The payload of a registration answer: its AES-encrypted content.
internal data class Data(var content: String?)
