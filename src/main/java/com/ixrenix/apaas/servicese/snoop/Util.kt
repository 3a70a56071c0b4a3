package com.ixrenix.apaas.servicese.snoop

import android.os.Environment
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.appendPathComponets
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.md5
import com.ixrenix.apaas.utils.SPHelper
import java.util.Date
import java.util.UUID

object Util {

    private var snoopUUID = ""

    /**
     * Returns the cached id once set. Otherwise it reconciles the preference copy with the
     * external-storage copy, and the preference value wins when both exist and differ.
     */
    @Synchronized
    fun getSnoopUUID(): String {
        if (snoopUUID.isNotEmpty()) {
            return snoopUUID
        }
        // An empty string means absent in either store. A failed file read also yields empty.
        val snoopUUIDFromSP = SPHelper.getString("default", "snoopUUID", "")!!
        val snoopUUIDFromLocal = getSnoopUUIDFromLocal()

        if (snoopUUIDFromSP.isEmpty()) {
            if (snoopUUIDFromLocal.isNotEmpty()) {
                SPHelper.putString("default", "snoopUUID", snoopUUIDFromLocal)
            } else {
                val newUUID = generateSnoopUUID()
                SPHelper.putString("default", "snoopUUID", newUUID)
                saveSnoopUUIDeIntoLocal(newUUID)
            }
        } else {
            if (snoopUUIDFromLocal.isEmpty()) {
                saveSnoopUUIDeIntoLocal(snoopUUIDFromSP)
            } else if (snoopUUIDFromLocal != snoopUUIDFromSP) {
                saveSnoopUUIDeIntoLocal(snoopUUIDFromSP)
            }
        }

        // Re-reads preferences so the cached value is exactly what was stored.
        snoopUUID = SPHelper.getString("default", "snoopUUID", "")!!

        return snoopUUID
    }

    private fun generateSnoopUUID(): String {
        // MD5 of the current time in milliseconds, followed by a random UUID with its dashes
        // removed.
        return Date().time.toString().md5() + UUID.randomUUID().toString()
            .replace("-", "")
    }

    private fun getFilePath(): String {
        val path = Environment.getExternalStorageDirectory().path
        // Hidden folder named after the package on shared external storage, outside app-private
        // storage.
        return path.appendPathComponets(".${ApplicationContext.context.packageName}", "SnoopUUID")
    }

    private fun saveSnoopUUIDeIntoLocal(snoopUUID: String) {
        // Write failures are only logged, and the preference copy still holds the id.
        try {
            FileUtil.writeFile(getFilePath(), snoopUUID)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getSnoopUUIDFromLocal(): String {
        var snoopUUID = ""

        try {
            snoopUUID = FileUtil.readFile(getFilePath()) ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return snoopUUID
    }
}
