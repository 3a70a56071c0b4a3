/*
 * Process-wide registry that maps a page type string to an Activity class name; register calls
 * fill it and lookups read it. A lookup takes the first entry added for a type, so registering the
 * same type again never replaces the earlier entry. The class itself is resolved only at lookup
 * time, not when it is registered.
 */
package com.ixrenix.apaas.engine.bizuiengine.register

import android.app.Activity

object NativeActivityRegister {
    private class RegisterInfo(
        val type: String,
        val activityClass: String
    )

    private val info = mutableListOf<RegisterInfo>()

    /**
     * 注册跳转页面的类型以及对应的页面
     *
     * @param type          跳转页面类型
     * @param activityClass 跳转页面类
     * @param <A>           类型为Activity的子类
     */
    fun <A : Activity> register(type: String, activityClass: Class<A>) {
        register(type, activityClass.name)
    }

    /**
     * 注册跳转页面的类型以及对应的页面
     *
     * @param type          跳转页面类型
     * @param activityName  跳转页面类名
     */
    fun register(type: String, activityName: String) {
        info.apply {
            this.add(RegisterInfo(type, activityName))
        }
    }

    fun getActivityClass(type: String): Class<*>? {
        val className = getActivityName(type)
        // An unregistered type or an empty name gives null, and a name that fails to load is
        // logged and also gives null.
        return if (!className.isNullOrEmpty()) {
            try {
                Class.forName(className)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else null
    }

    fun getActivityName(type: String): String? {
        return info.firstOrNull { it.type == type }?.activityClass
    }
}
