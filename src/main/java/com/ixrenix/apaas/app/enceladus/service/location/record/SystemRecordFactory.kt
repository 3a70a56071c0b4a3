/*
 * Maps a RecordType to a new IRecord for each call. LOC_REC gives PersistentRecordGenerator and
 * FORMAT_LBS_REC gives FormatLbsRecGenerator, both cast unchecked to IRecord<ISystemRecord>.
 * Callers must pass the record type matching the one they asked for.
 */
package com.ixrenix.apaas.app.enceladus.service.location.record

import org.json.JSONException

object SystemRecordFactory {
    enum class RecordType{LOC_REC,FORMAT_LBS_REC}

    fun getRecordImpl(type: RecordType): IRecord<ISystemRecord>{
        return  when(type){
            RecordType.LOC_REC -> PersistentRecordGenerator() as IRecord<ISystemRecord>
            RecordType.FORMAT_LBS_REC -> FormatLbsRecGenerator() as IRecord<ISystemRecord>
        }
    }

    interface IRecord<T>{
        fun addRecord(record: T)

        /**
         * Implementations may throw JSONException while reading records.
         */
        @Throws(JSONException::class)
        fun queryRecord(): List<T>

        fun deleteRecord(record: T)
    }
}
