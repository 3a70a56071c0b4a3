/*
 * Carries one cheat-detection report: PageProbe's page fields plus the phone number, a true-time
 * stamp, the business data, the location and a cheat-info map. Callers set bizData, location and
 * cheatInfo after construction. getProperties merges them and derives a mock-location verdict from
 * the location map, and certain location providers force a normal result.
 */
package com.ixrenix.apaas.engine.bizuiengine.catchcheat

import com.ixrenix.apaas.engine.bizuiengine.pagetrace.PageProbe
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.truetime.TrueTimeService

class DIStoreChaseProbe(
    groupID: String,
    pageCode: String,
    pageName: String
) : PageProbe(groupID, pageCode, pageName) {

    var bizData: Map<*, *>? = null
    var location: Map<*, *>? = null
    /**
     * Starts empty; the submitter replaces it with the file check result before sending.
     */
    var cheatInfo = mutableMapOf<String, Any>()

    override val type: String
        get() = "distorechase"

    /**
     * This is read once when the probe is created, so it records construction time, not send time.
     */
    private val serviceTime = TrueTimeService.getTrueTime()

    override fun getProperties(): Map<String, Any?> {
        val properties = super.getProperties().toMutableMap()
        val accountInfo = UserInfo.accountInfo
        // A missing account gives an empty phone string rather than dropping the key.
        val phoneNumber = accountInfo?.phoneNumber ?: ""
        properties["phone"] = phoneNumber

        properties["servicetime"] = serviceTime

        bizData?.let {
            properties["bizdata"] = it
        }
        location?.let {
            properties["location"] = it
            //虚拟定位检测
            try {
                // Expects the nested keys bdlocation, others and mockProbability. A missing
                // bdlocation or a wrongly typed level throws and is only logged, which leaves
                // cheatInfo unchanged.
                val locationInfo = it["bdlocation"] as MutableMap<String, Any>
                if (locationInfo.containsKey("others")) {
                    val othersMap = locationInfo["others"] as MutableMap<String, Any>
                    if (othersMap.containsKey("mockProbability")) {
                        val ismockprabability = othersMap["mockProbability"]
                        // If the file check already flagged a mock location, its result is kept.
                        // Otherwise the probability decides: 3 gives cheat and 2 gives normal.
                        val ismocklocation = cheatInfo["ismocklocation"] == true
                        if (!ismocklocation) {
                            cheatInfo["result"] = if (ismockprabability == 3) "cheat" else "normal"
                        }
                        // The flag is an OR, so it is true if either the file check or a
                        // probability of 3 found a mock.
                        cheatInfo["ismocklocation"] = ismocklocation || ismockprabability == 3
                    }
                }
            } catch (e: Exception) {
                e.printStackTraceAndLog()
            }

            // These providers override everything above. An amap fix from lbs, or any tencent fix,
            // always reports normal and not mocked.
            if ((it["sdktype"] == "amap" && it["provider"] == "lbs") || it["sdktype"] == "tencent") {
                cheatInfo["ismocklocation"] = false
                cheatInfo["result"] = "normal"
            }

        }
        // cheatinfo is always present, even with no location, holding whatever the file check put
        // there.
        properties["cheatinfo"] = cheatInfo
        return properties
    }
}
