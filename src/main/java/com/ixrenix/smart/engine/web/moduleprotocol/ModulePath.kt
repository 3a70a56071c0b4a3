/*
 * Builds a per-user directory path for offline module protocols, defaulting to the current user's
 * unique ID.
 */
package com.ixrenix.smart.engine.web.moduleprotocol

import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.appFilesDirPath
import com.ixrenix.apaas.utils.appendPathComponets

fun moduleOfflinePath(userUniqueId: String = UserInfo.getUserUniqueID()): String {
    return appendPathComponets(appFilesDirPath(), userUniqueId, "moduleprotocols")
}
