/*
 * Shared-preferences file name and keys for version and install tracking.
 */
package com.ixrenix.apaas.flylog

const val spName = "flylog"
const val spkey_clientVer = "clientVer"
const val spKey_installId = "installId"
const val spKey_anonymousId = "anonymousId"
const val spKey_firstInstall = "firstInstall"
