/*
 * Value object for a set of temporary access keys, built from a JSON object whose four lowercase
 * keys must each be present.
 */
package com.ixrenix.apaas.servicese.providertoken

import com.google.gson.JsonObject

class ProviderToken(
    val accessKeySecret: String,
    val securityToken: String,
    val accesskeyID: String,
    val expiration: String
) {
    companion object {
        /**
         * A missing key makes the lookup return null, so the asString call that follows throws.
         */
        fun fromJSON(json: JsonObject): ProviderToken {
            val accessKeySecret = json["accesskeysecret"].asString
            val securityToken = json["securitytoken"].asString
            val accesskeyID = json["accesskeyid"].asString
            val expiration = json["expiration"].asString
            return ProviderToken(accessKeySecret, securityToken, accesskeyID, expiration)
        }
    }
}
