/*
 * Builds per-user storage paths: the app files directory, then the user ID, then uiprotocols, with
 * uiflycode.json inside the current user's folder.
 */
package com.ixrenix.apaas.engine.persistence.uiform

import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.appFilesDirPath
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.appendPathComponets

fun uiFormStorePath(userUniqueId : String = UserInfo.getUserUniqueID()) : String = appFilesDirPath().appendPathComponets(userUniqueId, "uiprotocols")

fun uiFlyCodeFilePath() : String = uiFormStorePath().appendPathComponet("uiflycode.json")
