/*
 * Parses tenant records from org.json objects into Kotlin objects, and turns them back into
 * ordered plain maps. Tenant.fromJSON reads the tenant's own fields, then passes the product
 * version list to ProductVersion.arrayFromJSON and the cloud service object to CloudServ.fromJSON,
 * which builds the Storage and EndPoint entries. Tenant, ProductVersion and Storage keep the JSON
 * they were built from in rawValue. The reverse direction comes from productVersionsArray,
 * cloudServMap and the toMap methods, each filling a LinkedHashMap so keys come out in insertion
 * order. A missing required key raises JSONException from JSONObject.get, and a value of the wrong
 * type raises ClassCastException from the casts.
 */
package com.ixrenix.apaas.servicese.loginmodule

import android.text.TextUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds one parsed tenant; rawValue is the whole source object, including the nested product
 * versions and cloud services parsed into the other fields.
 */
class Tenant(val rawValue: JSONObject, val code: String, val name: String, val accountCode: String, val productVersions: Array<ProductVersion>, val cloudServ: CloudServ) {
    /**
     * Holds one entry of a tenant's product version list, keeping its source object in rawValue.
     */
    class ProductVersion(val rawValue: JSONObject, val code: String, val name: String, val productCode: String) {
        companion object {
            @Throws(JSONException::class)
            fun fromJSON(json: JSONObject): ProductVersion {
                // All three keys are required and must hold strings; a missing key throws
                // JSONException, and any other type, including JSON null, throws
                // ClassCastException.
                val code = json["code"] as String
                val name = json["name"] as String
                val productCode = json["productcode"] as String
                return ProductVersion(json, code, name, productCode)
            }

            /**
             * Builds an array in source order; an empty JSONArray gives an empty array.
             */
            @Throws(JSONException::class)
            fun arrayFromJSON(json: JSONArray): Array<ProductVersion> {
                val list: MutableList<ProductVersion> = ArrayList()
                val size = json.length()
                for (index in 0 until size) {
                    // Every element must be a JSON object, and the first bad element stops the
                    // parse with an exception.
                    list.add(fromJSON(json[index] as JSONObject))
                }
                return list.toTypedArray()
            }
        }
    }

    /**
     * Groups the storage and endpoint settings: storage is always present, while the other seven
     * are null when their key is absent from the source.
     */
    class CloudServ(val storage: Storage, val storage1y: Storage?, val storage3m: Storage?, val storage1d: Storage?, val bizAPI: EndPoint?, val message: EndPoint?, val offline: EndPoint?, val report: EndPoint?) {
        /**
         * Unlike the other parsers, Storage tolerates missing or mistyped fields, so only a
         * non-object value for a storage key can make it fail.
         */
        open class Storage @Throws(JSONException::class) constructor(val rawValue: JSONObject) {
            val provider: String
            val storageendpoint: String
            val storagebucket: String
            val storageurl: String
            val region: String

            /**
             * Emits all five fields in a fixed order, with empty strings for any that were absent
             * in the source.
             */
            fun toMap(): Map<String, Any> {
                val map: MutableMap<String, Any> = LinkedHashMap()
                map["provider"] = provider
                map["storageendpoint"] = storageendpoint
                map["storagebucket"] = storagebucket
                map["storageurl"] = storageurl
                map["region"] = region
                return map
            }

            companion object {
                @Throws(JSONException::class)
                fun fromJSON(json: JSONObject): Storage {
                    return Storage(json)
                }
            }

            // init from json
            init {
                // Each field falls back to an empty string when its key is missing or its value is
                // not a string, so a JSON null or a number also becomes "".
                var value: Any?
                provider = if (rawValue.has("provider")) {
                    value = rawValue["provider"]
                    if (value is String) value else ""
                } else ""
                storageendpoint = if (rawValue.has("storageendpoint")) {
                    value = rawValue["storageendpoint"]
                    if (value is String) value else ""
                } else ""
                storagebucket = if (rawValue.has("storagebucket")) {
                    value = rawValue["storagebucket"]
                    if (value is String) value else ""
                } else ""
                storageurl = if (rawValue.has("storageurl")) {
                    value = rawValue["storageurl"]
                    if (value is String) value else ""
                } else ""
                region = if (rawValue.has("region")) {
                    value = rawValue["region"]
                    if (value is String) value else ""
                } else ""
            }
        }

        /**
         * An empty version stands for "no version given" and is left out of toMap.
         */
        class EndPoint(val endpoint: String, val version: String) {
            fun toMap(): Map<String, Any> {
                val map: MutableMap<String, Any> = LinkedHashMap()
                map["endpoint"] = endpoint
                // TextUtils.isEmpty treats the empty string as empty, so an endpoint parsed
                // without a version maps to just {"endpoint": ...}.
                if (!TextUtils.isEmpty(version)) map["version"] = version
                return map
            }

            companion object {
                @Throws(JSONException::class)
                fun fromJSON(json: JSONObject): EndPoint {
                    // The endpoint key must exist, since JSONObject.get throws when it is missing,
                    // but a non-string value is turned into "" here.
                    val endpoint = when (val value = json["endpoint"]) {
                        is String -> value
                        else -> ""
                    }
                    // When present, version must be a string or the cast throws; when absent it
                    // becomes "" and toMap leaves it out.
                    val version = if (json.has("version")) {
                        json["version"] as String
                    } else ""
                    return EndPoint(endpoint, version)
                }
            }
        }

        companion object {
            @Throws(JSONException::class)
            fun fromJSON(json: JSONObject): CloudServ {
                // Any object with at least one key is used as is, so a non-empty object without
                // "storage" fails at the next step instead of getting the fallback.
                val data: JSONObject
                // an empty object falls back to placeholder storage and endpoint settings
                data = if (json.keys().hasNext()) {
                    json
                } else {
                    JSONObject("{\n" +
                            "            \"storage-1y\": {\n" +
                            "                \"provider\": \"unknow\",\n" +
                            "                \"storageendpoint\": \"\",\n" +
                            "                \"storagebucket\": \"\",\n" +
                            "                \"storageurl\": \"\"\n" +
                            "            },\n" +
                            "            \"storage-3m\": {\n" +
                            "                \"provider\": \"unkown\",\n" +
                            "                \"storageendpoint\": \"\",\n" +
                            "                \"storagebucket\": \"\",\n" +
                            "                \"storageurl\": \"\"\n" +
                            "            },\n" +
                            "            \"storage\": {\n" +
                            "                \"provider\": \"unkown\",\n" +
                            "                \"storageendpoint\": \"\",\n" +
                            "                \"storagebucket\": \"\",\n" +
                            "                \"storageurl\": \"\"\n" +
                            "            },\n" +
                            "            \"bizapi\": {\n" +
                            "                \"endpoint\": \"\",\n" +
                            "                \"version\": \"unkown\"\n" +
                            "            },\n" +
                            "            \"message\": {\n" +
                            "                \"endpoint\": \"\"\n" +
                            "            },\n" +
                            "            \"storage-1d\": {\n" +
                            "                \"provider\": \"unkown\",\n" +
                            "                \"storageendpoint\": \"\",\n" +
                            "                \"storagebucket\": \"\",\n" +
                            "                \"storageurl\": \"\"\n" +
                            "            }\n" +
                            "        }")
                }
                // "storage" is the only required entry; in the fallback object its missing region
                // key leaves region as "".
                val storage = Storage.fromJSON(data["storage"] as JSONObject)
                // Each optional entry is parsed only when its key exists and must then be a JSON
                // object; the fallback object has no offline or report key, so those stay null.
                val storage1Y = if (data.has("storage-1y")) Storage.fromJSON(data["storage-1y"] as JSONObject) else null
                val storage3M = if (data.has("storage-3m")) Storage.fromJSON(data["storage-3m"] as JSONObject) else null
                val storage1D = if (data.has("storage-1d")) Storage.fromJSON(data["storage-1d"] as JSONObject) else null

                val bizApi = if (data.has("bizapi")) EndPoint.fromJSON(data["bizapi"] as JSONObject) else null

                val message = if (data.has("message")) EndPoint.fromJSON(data["message"] as JSONObject) else null

                val offline = if (data.has("offline")) EndPoint.fromJSON(data["offline"] as JSONObject) else null

                val report = if (data.has("report")) EndPoint.fromJSON(data["report"] as JSONObject) else null
                return CloudServ(storage, storage1Y, storage3M, storage1D, bizApi, message, offline, report)
            }
        }
    }

    /**
     * Returns a new Tenant that shares rawValue and cloudServ with this one, so rawValue still
     * holds the original productversionlist.
     */
    fun modifyProductVersion(productVersions: Array<ProductVersion>): Tenant {
        return Tenant(rawValue, code, name, accountCode, productVersions, cloudServ)
    }

    /**
     * Rebuilds the maps on every read; the key is renamed from the source's "productcode" to
     * "productCode".
     */
    val productVersionsArray: Array<Map<String, Any>>
        get() {
            val array: MutableList<Map<String, Any>> = ArrayList()
            for (productVer in productVersions) {
                val map: MutableMap<String, Any> = LinkedHashMap()
                map["code"] = productVer.code
                map["name"] = productVer.name
                map["productCode"] = productVer.productCode
                array.add(map)
            }
            return array.toTypedArray()
        }
    /**
     * Always has all eight keys: absent entries map to an empty map instead of being left out.
     */
    val cloudServMap: Map<String, Any>
        get() {
            val map: MutableMap<String, Any> = LinkedHashMap()
            // For example, an endpoint parsed from {"endpoint": "x"} maps to {"endpoint": "x"},
            // and a null bizAPI maps to {}.
            map["bizapi"] = cloudServ.bizAPI?.toMap() ?: emptyMap<String, Any>()
            map["message"] = cloudServ.message?.toMap() ?: emptyMap<String, Any>()
            map["offline"] = cloudServ.offline?.toMap() ?: emptyMap<String, Any>()
            map["report"] = cloudServ.report?.toMap() ?: emptyMap<String, Any>()
            map["storage"] = cloudServ.storage.toMap()
            map["storage-1d"] = cloudServ.storage1d?.toMap() ?: emptyMap<String, Any>()
            map["storage-1y"] = cloudServ.storage1y?.toMap() ?: emptyMap<String, Any>()
            map["storage-3m"] = cloudServ.storage3m?.toMap() ?: emptyMap<String, Any>()
            return map
        }

    companion object {
        @Throws(JSONException::class)
        fun fromJSON(json: JSONObject): Tenant {
            // code, name and accountcode must be present strings, productversionlist a JSONArray
            // and cloudserv a JSONObject.
            val key = json["code"] as String
            val name = json["name"] as String
            val accountCode = json["accountcode"] as String
            val productVersions = json["productversionlist"] as JSONArray
            val cloudServ = json["cloudserv"] as JSONObject
            // The product versions are parsed before the cloud services, so an error in the
            // version list is raised first.
            return Tenant(json, key, name, accountCode, ProductVersion.Companion.arrayFromJSON(productVersions), CloudServ.Companion.fromJSON(cloudServ))
        }

        /**
         * Parses each element in order with fromJSON; an empty array gives an empty result, and
         * one bad element aborts the whole parse.
         */
        @Throws(JSONException::class)
        fun arrayFromJSON(json: JSONArray): Array<Tenant> {
            val list: MutableList<Tenant> = ArrayList()
            val size = json.length()
            for (index in 0 until size) {
                list.add(fromJSON(json[index] as JSONObject))
            }
            return list.toTypedArray()
        }
    }
}
