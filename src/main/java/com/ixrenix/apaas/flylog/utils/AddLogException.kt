/*
 * Exception whose message is rebuilt on each read: the prefix plus the map as Gson JSON, or only
 * the prefix if serialising throws.
 */
package com.ixrenix.apaas.flylog.utils

import com.google.gson.Gson

class AddLogException(val make: Map<String, Any>) :
    Exception() {
    override val message: String
        get() {
            var msg = "add log failed"
            try {
                msg = "add log failed：" + Gson().toJson(make)
            } catch (e: Throwable) {
            }
            return msg
        }
}
