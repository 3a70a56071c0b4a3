/*
 * Uploads snoop log texts to object storage on a background coroutine and reports which entries
 * were uploaded. beginSend groups each text under the name that SnoopBizContent.makeSendContent
 * returns. It writes each group as newline-separated lines into one temporary file in the app's
 * files directory, uploads that file under a key built from the date, group name and time, then
 * deletes it. The completion handler receives the content keys of texts whose group uploaded.
 */
package com.ixrenix.apaas.servicese.snoop

import com.ixrenix.apaas.servicese.snoop.alioss.AliOSSClient
import com.ixrenix.apaas.utils.ApplicationContext
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SnoopStoreToOSS : StoreSnoopContent {
    companion object {
        private const val bucketName = "applog-8"
        private const val endpoint = "oss-cn-beijing.aliyuncs.com"
        private const val accessKeyId = "YOUR_ACCESS_KEY_ID"
        private const val accessKeySecret = "YOUR_ACCESS_KEY_SECRET"
        /**
         * One client shared by every instance, built when the companion is first initialized.
         */
        private val alioss = AliOSSClient(endpoint, accessKeyId, accessKeySecret)
    }

    override fun sendToService(content: Map<String, String>, completionHandler: (Array<String>?) -> Unit) {
        // Returns at once; beginSend and the completion handler run on a Dispatchers.Default
        // thread, not the caller's.
        GlobalScope.launch {
            beginSend(content, completionHandler)
        }
    }

    override fun saveToLocal(snoopContent: SnoopContent) {

    }

    private fun beginSend(content: Map<String, String>, completionHandler: (Array<String>?) -> Unit) {
        try {
            val now = Date()
            val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
            val keyDate = dateFormat.format(now)
            // Both keys come from the same Date, so an upload at 14:03:07.045 gets keyTime
            // 140307045 alongside that day's keyDate.
            dateFormat.applyPattern("HHmmssSSS")
            val keyTime = dateFormat.format(now)

            val filesDir = ApplicationContext.context.filesDir
            val filePathTemplate = "%s/%s.log"
            val filePath = String.format(filePathTemplate, filesDir.absolutePath, keyTime)

            val succArray: MutableList<String> = mutableListOf()
            val logsMap: MutableMap<String, MutableList<Pair<String, String>>> = HashMap()
            val values: Array<String> = content.keys.toTypedArray()
            content.values.forEach { it ->
                val pair: Pair<String, String> = SnoopBizContent.makeSendContent(it)
                var ll = logsMap[pair.first]
                if (ll == null) {
                    ll = mutableListOf()
                    logsMap[pair.first] = ll
                }
                // The first content key contained in the log text identifies the entry
                val index = values.first { key -> pair.second.contains(key) }
                ll.add(Pair(index, pair.second))
            }
            for ((fileName, logs) in logsMap) {
                // Every group writes this one path; FileWriter truncates it, so each upload sees
                // only its own group's lines.
                val file = File(filePath)
                BufferedWriter(FileWriter(file)).use { bw ->
                for (it in  0 until logs.size) {
                    bw.append(logs[it].second)
                    if (it < logs.size - 1) {
                        bw.newLine()
                    }
                }
                }
                // A failed upload only skips adding that group's keys; later groups still upload.
                try {
                    val key = "Live/$keyDate/$fileName/$keyTime.log"
                    if (alioss.putObject(bucketName, key, filePath)) {
                        logs.forEach { log ->
                            succArray.add(log.first)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                file.delete()
            }
            completionHandler(succArray.toTypedArray())
        } catch (e: Exception) {
            // A failure outside the upload try, such as writing the file, reports no keys even if
            // earlier groups uploaded.
            completionHandler(arrayOf())
        }
    }
}
