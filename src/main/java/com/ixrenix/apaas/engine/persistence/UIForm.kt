/*
 * Gives access to UI templates and page protocols held by the uiFormManager of the current
 * persistence instance. Refreshing and loading run on a background thread through
 * Dispatcher.thread and report back on the main thread, with null on success or the exception on
 * failure. The lookup methods answer synchronously with "", null or false when no persistence
 * instance exists.
 */
package com.ixrenix.apaas.engine.persistence

import com.ixrenix.apaas.engine.persistence.uiform.PageIndex
import com.ixrenix.apaas.utils.Dispatcher

object UIForm {
    /**
     * 更新ui模板总目录
     * @param refreshFinished 刷新回调
     */
    fun refreshUIForm(refreshFinished: (Exception?) -> Unit) {
        // With no persistence instance this returns without ever calling refreshFinished, so
        // callers waiting on the callback get no answer.
        if (EnginePersistence.enginePersistence == null) return
        val enginePersistence = EnginePersistence.enginePersistence!!
        Dispatcher.thread {
            try {
                enginePersistence.uiFormManager.refreshUIForm()
                // The callback runs only after refreshUIForm returns, and always on the main
                // thread.
                Dispatcher.main { refreshFinished(null) }
            } catch (e: Exception) {
                Dispatcher.main { refreshFinished(e) }
            }
        }
    }

    /**
     * 获取页面编码
     * @param title 页面名称
     */
    fun getPageCode(title: String): String {
        if (EnginePersistence.enginePersistence == null) return ""
        // "" both when persistence is missing and, possibly, when the manager finds no page for
        // the title.
        return EnginePersistence.enginePersistence!!.uiFormManager.getPageCode(title)
    }

    /**
     * 获取页面索引信息
     * @param pageCode 页面code
     * @return PageIndex
     */
    fun getPageIndex(pageCode: String): PageIndex? {
        if (EnginePersistence.enginePersistence == null) return null
        // Null here also covers the case of no persistence instance.
        return EnginePersistence.enginePersistence!!.uiFormManager.getPageIndex(pageCode)
    }

    /**
     * 装载ui协议
     * @param pageCode 页面code
     * @param loadFinished 加载回调
     */
    fun loadUiProtocol(pageCode: String, loadFinished: (Exception?) -> Unit) {
        // As with refreshUIForm, loadFinished is never called when persistence is missing.
        if (EnginePersistence.enginePersistence == null) return
        val enginePersistence = EnginePersistence.enginePersistence!!
        Dispatcher.thread {
            try {
                enginePersistence.uiFormManager.loadUiProtocol(pageCode)
                // Success is reported only after loadUiProtocol returns without throwing.
                Dispatcher.main { loadFinished(null) }
            } catch (e: Exception) {
                Dispatcher.main { loadFinished(e) }
            }
        }
    }

    /**
     * 检查ui协议文件是否存在
     * @param pageCode 页面code
     */
    fun checkLocalUiProtocolExist(pageCode: String): Boolean {
        if (EnginePersistence.enginePersistence == null) return false
        // Only checks the local copy; false is also returned when persistence is missing.
        return EnginePersistence.enginePersistence!!.uiFormManager.checkLocalUiProtocolExist(pageCode)
    }
}
