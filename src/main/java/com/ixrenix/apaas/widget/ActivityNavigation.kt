/*
 * Closes activities on the stack kept by ActivityRecord, finishing each through its weak reference
 * so that collected ones are skipped. The batch methods work newest first on a copied tail taken
 * from subRecord.
 */
package com.ixrenix.apaas.widget

import android.app.Activity
import android.content.Intent

object ActivityNavigation {

    fun startActivity(activity: Activity, clazz: Class<*>) =
        activity.startActivity(Intent(activity, clazz))

    // Finishes every activity recorded above the last one whose name contains activityName.
    fun finishToActivity(activityName: String): Boolean {
        val records = ActivityRecord.subRecord(0)
        val index = records.indexOfLast {
            it.first.contains(activityName)
        }
        if (index <= -1) {
            return false
        }
        // Stops above the match, which stays open; with size 5 and index 2, this finishes record 4
        // then record 3.
        for (i in records.size - 1 downTo index + 1) {
            records[i].second.get()?.finish()
        }
        return true
    }

    fun finishActivityCount(count: Int): Boolean {
        // Refusing a count equal to size keeps the oldest record open.
        if (count >= ActivityRecord.size || count <= 0) {
            return false
        }
        val records = ActivityRecord.subRecord(ActivityRecord.size - count)
        records.reversed().forEach {
            it.second.get()?.finish()
        }
        return true
    }

    fun finishTopActivity(): Boolean {
        ActivityRecord.get(ActivityRecord.size - 1)?.let {
            it.finish()
            return true
        } ?: return false
    }
}
