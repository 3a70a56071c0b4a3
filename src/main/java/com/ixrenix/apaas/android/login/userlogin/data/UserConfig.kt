/*
 * Loads a user's system-configuration rows from disk and answers key lookups against them.
 * `syncConfig` copies every row of the `kx_sys_config` table into a JSON array and writes it to
 * `userconfig.json` under a per-user folder in the app files directory. `loadUserConfig` later
 * reads that file back into a `UserConfig`, so the sync must have run for that user first. If the
 * file is missing or unreadable, an empty config is returned. Lookups scan the rows in order and
 * match on the `syskey` field.
 */
package com.ixrenix.apaas.android.login.userlogin.data

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.jsonparser.JSONParser
import com.ixrenix.apaas.utils.appFilesDirPath
import com.ixrenix.apaas.utils.appendPathComponets
import java.io.File
import org.json.JSONObject

class UserConfig {
    private var userConfig = emptyList<Map<String, String>>()

    constructor(userConfig: List<Map<String, String>>) {
        this.userConfig = userConfig
    }

    val isEmpty: Boolean
        get() = userConfig.isEmpty()

    /**
     * Returns a mutable copy of every row whose `syskey` equals `key`, in file order. It returns
     * an empty list when nothing matches, and a blank `key` never matches because empty `syskey`
     * values are skipped.
     */
    fun stringsForKey(key: String): List<Map<String, String>> {
        val res: MutableList<Map<String, String>> = mutableListOf()

        for (set in userConfig) {
            if (!set["syskey"].isNullOrEmpty() && set["syskey"] == key) {
                val map: MutableMap<String, String> = mutableMapOf()
                for (kk in set.keys) {
                    val vv = set[kk] ?: ""
                    map[kk] = vv
                }
                res.add(map)
            }
        }
        return res
    }

    /**
     * Only the first matching row counts. A missing row or a row without `sysvalue` gives "".
     */
    fun stringForKey(key: String): String {
        for (set in userConfig) {
            if (!set["syskey"].isNullOrEmpty() && set["syskey"] == key) {
                return set["sysvalue"] ?: ""
            }
        }
        return ""
    }

    fun longForKey(key: String): Long {
        val str = stringForKey(key)
        // For example, a `sysvalue` of "42" gives 42, while "abc" or a missing key gives 0.
        return str.toLongOrNull() ?: 0
    }

    companion object load {
        fun syncConfig(): Unit {
            try {
                val list = OfflineData.execSelectSQL("select * from kx_sys_config")
                val array = JsonArray()
                list.forEach {
                    val obj = JsonObject()
                    it.forEach { (k, v) ->
                        obj.addProperty(k, v)
                    }
                    array.add(obj)
                }
                val json = array.toString()
                FileUtil.writeFile(
                    appFilesDirPath()
                    .appendPathComponets(UserInfo.getUserUniqueID(), "userconfig.json"), json
                )
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun loadUserConfig(account: String? = null): UserConfig {
            // A null or empty account resolves to the current user's unique ID. Otherwise the ID
            // becomes "<lastLoginInfo.id>-<positionid>", for example "u1-7", which must match the
            // folder name the config was synced under.
            var ID = account ?: ""
            try {
                if (ID.isNullOrEmpty()) {
                    ID = UserInfo.getUserUniqueID()
                } else {
                    val lastLoginInfo = UserInfoDB.getLastLoginInfo(ID)
                    try {
                        val log = "lastLoginInfo: $lastLoginInfo"
                        // The exception is thrown and caught at once, which passes the login info
                        // to `addLog` as its message. If `choicePositionStr` is not valid JSON or
                        // lacks `positionid`, that error escapes to the outer catch and an empty
                        // config is returned.
                        throw Exception("UserConfig:${log}")
                    } catch (e: Exception) {
                        addLog(e.message ?: "")
                        ID = "%s-%s".format(
                            lastLoginInfo.id,
                            JSONObject(lastLoginInfo.choicePositionStr).get("positionid")
                        )
                    }

                }
                val configFile = appFilesDirPath().appendPathComponets(ID, "userconfig.json")
                val userConfig =
                    File(configFile).inputStream().use { JSONParser.parse(it) } as? List<Map<String, String>>
                return UserConfig(userConfig ?: emptyList())
            } catch (e: Exception) {
                addLog(e.message ?: "")
                println(e)
                return UserConfig(emptyList())
            }
        }

        fun addLog(message: String) {
            FlyEye.sendProbe {
                CustomProbe(
                    "photowatermark", mapOf(
                        "message" to message
                    )
                )
            }
        }
    }

}
