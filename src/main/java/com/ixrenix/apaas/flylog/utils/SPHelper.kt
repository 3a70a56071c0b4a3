/*
 * Reads and writes named SharedPreferences files, opened in private mode through the context held
 * by ApplicationContext, and looks the file up by name on every call. Each write commits
 * synchronously and returns whether the commit succeeded.
 */
package com.ixrenix.apaas.flylog.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.Editor

object SPHelper {
    fun putString(name: String, key: String, value: String): Boolean {
        return getSp(name).putString(key, value).commit()
    }

    @SuppressLint("ApplySharedPref")
    fun put(name: String, edit: (Editor) -> Unit): Boolean {
        val ed = getSp(name)
        edit.invoke(ed)
        return ed.commit()
    }

    fun getString(name: String, key: String, defValue: String): String {
        // Falls back to defValue when the key is missing or its stored value is null.
        return getSp(name).let { sp(name).getString(key, defValue) } ?: defValue
    }


    fun putBoolean(name: String, key: String, value: Boolean): Boolean {
        return getSp(name).putBoolean(key, value).commit()
    }

    fun getBoolean(name: String, key: String, defValue: Boolean): Boolean {
        return sp(name).getBoolean(key, defValue)
    }

    fun clear(name: String): Boolean {
        return getSp(name).clear().commit()
    }

    private fun getSp(name: String): Editor {
        return sp(name).edit()
    }

    private fun sp(name: String): SharedPreferences {
        return ApplicationContext.context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }
}
