/*
 * Starts a registered native Activity. It strips the "native:" prefix from the given code or type
 * and looks up the Activity class in NativeActivityRegister. When no class is registered for that
 * code, it throws instead of starting anything.
 */
package com.ixrenix.apaas.engine.bizuiengine

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.ixrenix.apaas.engine.bizuiengine.register.NativeActivityRegister

/**
 *
 * 用于在ViewModel中启动自定义的Activity
 */
object NativeActivityEntry {

    /**
     * 启动一个原生的Activity
     * @param activity : 从哪个Activity发起的
     * @param codeOrType : 一般为native:PageType, native:PageCode
     * @param param : 传递的参数
     */
    @Throws(Exception::class)
    fun start(activity: Activity, codeOrType: String, param: Bundle? = null) {

        val pageCode = codeOrType.replace("native:", "")

        val clazz = NativeActivityRegister.getActivityClass(pageCode) ?: throw(Exception("类型为${pageCode}的界面没有找到"))
        val i = Intent(activity, clazz)
        i.putExtra("type", pageCode)
        // The caller's extras are added after "type", so a "type" key in the bundle replaces the
        // page code.
        param?.run {
            i.putExtras(this)
        }
        activity.startActivity(i)
    }

    @Throws(Exception::class)
    fun start(activity: Activity, codeOrType: String, bundle: Bundle? = null, linkParam: Map<String, Any?>) {

        val pageCode = codeOrType.replace("native:", "")

        val clazz = NativeActivityRegister.getActivityClass(pageCode) ?: throw(Exception("类型为${pageCode}的界面没有找到"))
        val i = Intent(activity, clazz)
        // Link parameters are copied into the bundle as strings only when a bundle is passed. With
        // a null bundle they are dropped, and unlike the other overload no "type" extra is set.
        bundle?.run {
            ((linkParam[linkParamKey] as? Map<*, *>)?.map {
                putString(it.key.toString(), it.value.toString())
            })
            i.putExtras(this)
        }
        activity.startActivity(i)
    }

}
