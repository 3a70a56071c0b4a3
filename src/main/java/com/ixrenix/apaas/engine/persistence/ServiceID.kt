/*
 * Produces unique ids, as strings or longs, from the serviceIDManager of the current persistence
 * instance. It falls back to SnowFlake ids when no instance exists, and to a random long when the
 * id cannot be parsed.
 */
package com.ixrenix.apaas.engine.persistence

import android.util.Log

import com.ixrenix.apaas.utils.SnowFlake

import java.util.Random

object ServiceID {
    /**
     * 获取id，最好是long
     * @return now ID
     */
    fun getID(): String {
        if (EnginePersistence.enginePersistence == null) {
            Log.e("ServiceID", "return an random ID")
            // Without persistence, the id comes from SnowFlake and an error is logged.
            return SnowFlake.getNextId().toString()
        }
        return EnginePersistence.enginePersistence!!.serviceIDManager.getUniversalUniqueId()
    }

    /**
     * 获取long id
     * @return now ID
     */
    fun getLongID(): Long {
        return try {
            // An id that is not numeric fails toLong, and a random long is returned in its place.
            getID().toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            Random().nextLong()
        }
    }
}
