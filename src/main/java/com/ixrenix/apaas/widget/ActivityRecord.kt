package com.ixrenix.apaas.widget

import android.app.Activity
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Keeps activity names with weak references in the order add is called, so index 0 is the oldest
 * and the last index the newest. Lookups by index or by name hand back only activities that are
 * neither finishing nor destroyed. subRecord gives callers a copied tail to iterate over.
 */
object ActivityRecord {
    var isInBG = AtomicBoolean(false)
    private val records = mutableListOf<Pair<String, WeakReference<Activity>>>()

    fun add(activityName: String, activity: Activity) {
        records.add(Pair(activityName, WeakReference(activity)))
    }

    fun remove(activityName: String, activity: Activity) {
        for (r in records) {
            // A collected reference gives null and never matches; returning right after the
            // removal stops iterating over the list that was just changed.
            if (r.first == activityName && r.second.get() == activity) {
                records.remove(r)
                return
            }
        }
    }

    val size: Int
        get() = records.size

    /**
     * Returns the activity of the record at this index; a finishing or destroyed activity yields
     * null.
     */
    fun get(index: Int): Activity? {
        if (index < 0 || index >= records.size) {
            return null
        }
        return records[index].second.get()?.let {
            if (it.isFinishing || it.isDestroyed) null else it
        }
    }

    // Only the first record with this name is considered; a finishing or destroyed activity yields null.
    fun get(activityName: String): Activity? {
        for (r in records) {
            if (r.first == activityName) {
                return r.second.get()?.let {
                    if (it.isFinishing || it.isDestroyed) {
                        null
                    } else {
                        it
                    }
                }
            }
        }
        return null
    }

    fun lastIndexOf(activityName: String): Int {
        // Scans from the end, so the newest record with the name wins; returns -1 when there is
        // none.
        for (i in records.size - 1 downTo 0) {
            if (records[i].first == activityName) {
                return i
            }
        }
        return -1
    }

    fun subRecord(from: Int): MutableList<Pair<String, WeakReference<Activity>>> {
        val c = mutableListOf<Pair<String, WeakReference<Activity>>>()
        // from must lie in 0..size or subList throws; the copy keeps later add or remove calls
        // from changing the caller's list.
        c.addAll(records.subList(from, records.size))
        return c
    }
}
