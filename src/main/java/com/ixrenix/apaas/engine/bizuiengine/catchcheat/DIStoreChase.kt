/*
 * Builds and sends a cheat-detection probe when a form submits. The first submit pulls the
 * business data map out of a fetched value and passes it on. The second needs the page's probe
 * group id. It takes the location from the first view model that reports non-empty location data.
 * Then, on the IO dispatcher, it builds a DIStoreChaseProbe, attaches the trick-app file check
 * result and sends the probe through FlyEye. Exceptions in the first entry point are logged, not
 * thrown.
 */
package com.ixrenix.apaas.engine.bizuiengine.catchcheat

import com.google.gson.JsonObject
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.utils.TrickAppDetection
import com.ixrenix.apaas.utils.ApplicationContext
import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object DIStoreChase {

    fun submit(
        formPage: FormPage2,
        dataSubmitBean: JsonObject,
        fetchedValue: FetchedValue
    ) {
        try {
            getName(dataSubmitBean)
            // A bizData that is not a map ends the submit quietly, and no probe is sent.
            val data = fetchedValue.bizData as? Map<*, *> ?: return
            DIStoreChase.submit(formPage, data)
        } catch (e: Exception) {
            e.printStackTraceAndLog()
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun submit(
        formPage: FormPage2,
        bizData: Map<*, *>
    ) {
        // Without a probe group id no probe is built at all.
        val groupId = formPage.pageProbeManager.groupId ?: return

        var location: Map<*, *>? = null
        // Only the first view model whose isLocationDataNotEmpty is true supplies location.
        // return@readVM leaves the whole lambda, so later view models are never asked, and
        // location stays null if none qualify.
        formPage.dataVMSet.readVM {
            it.filterIsInstance<ChaseLocationData>().forEach {
                if (it.isLocationDataNotEmpty()) {
                    location = it.chaseLocationData()
                    return@readVM
                }
            }
        }

        // Probe construction and the file check run on a background coroutine, so submit returns
        // before the probe is sent.
        GlobalScope.launch(Dispatchers.IO) {
            val probe = DIStoreChaseProbe(
                groupId,
                formPage.pageBean.code,
                formPage.pageBean.title.orEmpty()
            ).apply {
                this.bizData = bizData
                this.location = location
            }
            // The trick-app file check result becomes cheatInfo, which getProperties later amends
            // with the location verdict.
            probe.cheatInfo = TrickAppDetection.checkFileAddrCache(ApplicationContext.context, true) as MutableMap<String, Any>
            Log.d("jsmith","cheatInfo:"+probe.cheatInfo["filepath"])
            FlyEye.sendProbeAsync { probe }
        }
    }

    /**
     * Returns the name of the first getter entry. It returns an empty string when the array is
     * missing, empty or malformed, because every such failure throws and is caught.
     */
    private fun getName(dataSubmitBean: JsonObject): String {
        try {
            val asJsonArray = dataSubmitBean.getAsJsonArray("getter")
            return asJsonArray.first().asJsonObject.get("name").asString
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
}
