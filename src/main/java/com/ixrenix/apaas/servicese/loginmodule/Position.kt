/*
 * Models one position from the server's JSON, keeping the raw object alongside the extracted ID,
 * name and organization text. `fromJSON` reads a single object. `arrayFromJSON` maps each element
 * of an array through it, in order.
 */
package com.ixrenix.apaas.servicese.loginmodule

import android.text.TextUtils

import org.json.JSONArray
import org.json.JSONObject

class Position(rawValue: JSONObject, positionID: String, positionName: String, orgName: String) {
    val rawValue: JSONObject
    val positionID : String
    val positionName : String
    val orgName : String

    init {
        this.rawValue = rawValue
        this.positionID = positionID
        this.positionName = positionName
        this.orgName = orgName
    }

    companion object {
        fun fromJSON(json: JSONObject): Position {
            // `positionid`, `positionname` and `orgname` are required. A missing key makes `get`
            // throw JSONException, and a non-string value fails the `as String` cast.
            val positionID = json.get("positionid") as String
            val positionName = json.get("positionname") as String
            val orgName = json.get("orgname") as String
            val orgPath = if (json.has("orgpath")) json.get("orgpath") as String else ""

            // Prefer the full org path over the plain org name when present
            val displayOrgName = if (!TextUtils.isEmpty(orgPath)) orgPath else orgName

            // The `orgName` field therefore holds the org path whenever one is present. This is
            // the text the position chooser shows under each name.
            val instance = Position(json, positionID, positionName, displayOrgName)
            return instance
        }

        fun arrayFromJSON(json: JSONArray): Array<Position> {
            var instances: ArrayList<Position> = ArrayList<Position>()
            // An empty array gives the empty range 0..-1 and returns an empty array. Any element
            // that is not a JSONObject fails the cast.
            for (i in 0..json.length() - 1) {
                val instance = Position.fromJSON(json.get(i) as JSONObject)
                instances.add(instance)
            }
            return instances.toTypedArray()
        }
    }

}
