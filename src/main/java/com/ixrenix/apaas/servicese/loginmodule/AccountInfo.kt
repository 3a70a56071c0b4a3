/*
 * Builds an AccountInfo from a login response JSON object by copying each lowercase key into a
 * typed field. fromJSON reads strings with an empty-text fallback, turns JSON arrays into string
 * arrays, and unpacks the photo string into one source/datetime pair. Positions go through
 * Position.arrayFromJSON, which hadMutliPosition also uses to read that list alone.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.google.gson.Gson
import com.google.gson.JsonArray
import org.json.JSONArray
import org.json.JSONObject

/**
 * rawValue keeps the parsed source object next to the typed fields, so keys not mapped here can
 * still be read from it.
 */
class AccountInfo (
        val rawValue: JSONObject,
        val accountCode: String,
        val userName1: String,
        val userName2: String,
        val userName3: String,
        val phoneNumber: String,
        val email: String,
        val jobNumber: String,
        val tenantName: String,
        val userInfoID: String,
        val userInfoName: String,
        val photo : Pair<String, String>,
        val orgName: String,
        val orgCode: String,
        val positionID: String,
        val positionName: String,
        val categoryCode: String,
        val mbCode: String,
        val orgStructTypeID: String,
        val codePath: String,
        val isLeafOrg: String,
        val tenantCode: String,
        val productCode: String,
        val productVersionCode: String,
        val roleCodes: Array<String>,
        val functionCodes: Array<String>,
        val positions: Array<Position>,
        val token: String,
        val refPositionID: String,
        val refPositionName: String,
        val appCode: String,
        val appCodes:  Array<String>,
        val subPdCodes: Array<String>) {

    companion object {

        /**
         * Each element is cast to String, so a number or null element throws ClassCastException;
         * an empty array gives the empty range 0..-1 and an empty result.
         */
        private fun toStringArray(array:JSONArray) : Array<String> {
            var arr = mutableListOf<String>()
            val length = array.length()
            for (i in 0..(length - 1)) {
                arr.add( array.get(i) as String)
            }
            return arr.toTypedArray()
        }

        // The photo field is a JSON array of {source, datetime}; only the first entry is used.
        private fun toPair(s:String) : Pair<String, String> {
            var arr = mutableListOf<Pair<String, String>>()
            // An empty photo string skips parsing and goes straight to the empty pair.
            if (s.length > 0) {
                try {
                    // Each entry must carry both source and datetime as strings, otherwise an
                    // exception ends the loop.
                    val arr1 = Gson().fromJson(s, JsonArray::class.java)
                    val len = arr1.size()
                    for (i in 0..len-1) {
                        val json = arr1[i].asJsonObject
                        val source = json.get("source").asString
                        val datetime = json.get("datetime").asString
                        arr.add(Pair(source, datetime))
                    }
                } catch (e:Exception) {
                    // malformed photo data falls back to an empty pair
                }
            }
            // Entries added before an exception are kept, so
            // [{"source":"a","datetime":"t1"},{"source":"b"}] still gives ("a","t1").
            return if (arr.size > 0) arr[0] else Pair("","")
        }

        /**
         * JSONObject.get throws JSONException when a key is absent, so every key read here must
         * exist. A present value of the wrong type, including JSON null, falls back to "" or an
         * empty JSONArray through as?, but accountcode is hard-cast and throws ClassCastException
         * instead.
         */
        fun fromJSON(json: JSONObject) : AccountInfo {
            return AccountInfo(json,
                    json.get("accountcode") as String,
                    json.get("username1") as? String ?: "",
                    json.get("username2") as? String ?: "",
                    json.get("username3") as? String ?: "",
                    json.get("phonenumber") as? String ?: "",
                    json.get("email") as? String ?: "",
                    json.get("jobnumber") as? String ?: "",
                    json.get("tenantname") as? String ?: "",
                    json.get("userinfoid") as? String ?: "",
                    json.get("userinfoname") as? String ?: "",
                    toPair(json.get("photo") as? String ?: ""),
                    json.get("orgname") as? String ?: "",
                    json.get("orgcode") as? String ?: "",
                    json.get("positionid") as? String ?: "",
                    json.get("positionname") as? String ?: "",
                    json.get("categorycode") as? String ?: "",
                    json.get("mbcode") as? String ?: "",
                    json.get("orgstructtypeid") as? String ?: "",
                    json.get("codepath") as? String ?: "",
                    json.get("isleaforg") as? String ?: "",
                    json.get("tenantcode") as? String ?: "",
                    json.get("productcode") as? String ?: "",
                    json.get("productversioncode") as? String ?: "",
                    toStringArray(json.get("rolecodes") as? JSONArray ?: JSONArray()),
                    toStringArray(json.get("functioncodes") as? JSONArray ?: JSONArray()),
                    Position.arrayFromJSON(json.get("positions") as? JSONArray ?: JSONArray()),
                    json.get("token") as? String ?: "",
                    json.get("refpositionid") as? String ?: "",
                    json.get("refpositionname") as? String ?: "",
                    json.get("appcode") as? String ?: "",
                    toStringArray(json.get("appcodes") as? JSONArray ?: JSONArray()),
                    toStringArray(json.get("subpdcodes") as? JSONArray ?: JSONArray()))
        }

        /**
         * Reads only the positions list, with the same missing-key and wrong-type rules as
         * fromJSON.
         */
        fun hadMutliPosition(json: JSONObject) : Array<Position> {
            return Position.arrayFromJSON(json.get("positions") as? JSONArray ?: JSONArray())
        }
    }
}
