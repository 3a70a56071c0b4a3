/*
 * Streams an offline-data response and skips every top-level field other than resp_data. It builds
 * one OfflineData per element of the resp_data array. While each element is still being parsed,
 * the callback gets that same record several times, with process naming the part just filled:
 * BasicInfo after columns, Records after each records batch, and Other after each unknown field.
 * Callbacks follow the JSON key order, so records can arrive before columns.
 */
package com.ixrenix.apaas.engine.persistence.offlinedata

import com.ixrenix.apaas.utils.jsonparser.JSONParser
import java.io.InputStream

object OfflineDataParser {

    interface Callback {
        @Throws(Exception::class)
        fun parsingResult(result: OfflineData)
    }

    @Throws(Exception::class)
    fun parseOfflineData(
        inputStream: InputStream,
        callback: Callback
    ): List<OfflineData> {
        var list = listOf<OfflineData>()

        JSONParser.start(inputStream) { val jsonParser = this

            jsonParser.forEachObject { val parser = this

                val key = parser.nextName()
                // Other values must be skipped so the stream sits at the next name.
                if (key != "resp_data") {
                    parser.skipValue()
                    return@forEachObject
                }

                // Each resp_data key reassigns list, so with duplicates only the last array is
                // returned.
                list = parser.parseArray(OfflineData::class) { parser, record, key ->
                    when (key) {
                        "tablename" -> {
                            // A value that is not a string becomes an empty string.
                            record.tableName = parser.parseObject() as? String ?: ""
                        }

                        "servertimestamp" -> {
                            record.serverTimestamp = parser.parseObject() as? String ?: ""
                        }

                        "objectcode" -> {
                            record.objectCode = parser.parseObject() as? String ?: ""
                        }

                        "rebuild" -> {
                            record.rebuild = parser.parseObject() as? String ?: ""
                        }

                        "columns" -> {
                            record.columns = (parser.parseArray() ?: emptyList()) as List<Map<String, String>>
                            record.process = Process.BasicInfo
                            callback.parsingResult(result = record)
                        }

                        "records" -> {
                            // 记录按每批 1000 条分段回调
                            parser.parseArray(1000) { buffer ->
                                record.records = (buffer ?: emptyList()) as List<Map<String, String>>
                                // Each batch replaces records on the shared record, so a callback
                                // must use it before returning.
                                record.process = Process.Records
                                callback.parsingResult(record)
                            }
                        }

                        else -> {
                            // 其它未定义字段
                            record.other = key to (parser.parseObject() as? String ?: "")
                            // other keeps only the latest unknown field; earlier ones reach the
                            // caller only through callbacks.
                            record.process = Process.Other
                            callback.parsingResult(record)
                        }
                    }
                }
            }
        }

        return list
    }
}
