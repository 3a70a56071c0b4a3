/*
 * Holds one recording's record in the form used for JSON and maps, and converts to and from
 * RecordViewValue for the view. The date is read from datetime, falling back to dateTime when
 * datetime is blank.
 */
package com.ixrenix.apaas.widget.view.recording.bean

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.ixrenix.apaas.base.component.util.JsonUtil
import com.ixrenix.apaas.utils.PathConstant

class RecordVideoVmData {

    @Expose
    var source = ""

    @Expose
    var datetime = ""

    /**
     * Used only as a fallback when datetime is blank; no constructor here sets it.
     */
    @Expose
    var dateTime = ""

    /**
     * This default text survives only with the no-arg constructor; the JSON constructor turns a
     * missing key into an empty string.
     */
    @Expose
    var storage = "storage"

    @Expose
    var duration = "duration"

    constructor()

    constructor(jsonObject: JsonObject) {
        source = JsonUtil.getJsonStr(jsonObject, "source") ?: ""
        datetime = JsonUtil.getJsonStr(jsonObject, "datetime") ?: ""
        storage = JsonUtil.getJsonStr(jsonObject, "storage") ?: ""
        duration = JsonUtil.getJsonStr(jsonObject, "duration") ?: ""
    }

    constructor(recordvalue: RecordViewValue) {
        source = recordvalue.fileName
        datetime = recordvalue.datetime
        duration = recordvalue.timeLength
        storage = recordvalue.storage
    }

    fun toRecordValue(): RecordViewValue {
        val value = RecordViewValue()
        value.fileName = source
        value.datetime = if (datetime.isNotBlank()) datetime else dateTime
        value.storage = storage
        // filePath is rebuilt from AUDIOPATH and source, so a source of "a.aac" gives
        // AUDIOPATH/a.aac.
        value.filePath = "${PathConstant.AUDIOPATH}/$source"
        value.timeLength = duration
        return value
    }

    fun toMap(): Map<String, String> {
        return hashMapOf(
                "source" to source,
                "datetime" to if (datetime.isNotBlank()) datetime else dateTime,
                "storage" to storage,
                "duration" to duration
        )
    }
}
