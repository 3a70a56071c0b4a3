/*
 * Keeps a process-wide registry of external actions by action code, and of page listeners keyed by
 * "actionCode_pageCode". Binding a page stores its listener once per key, then registers the
 * action with the activity if the action is not registered yet. Binding while the action is
 * already registered throws. Unbinding a known page key unregisters the action if it is
 * registered, then drops the listener. Results pushed through callbackToPage reach every listener
 * bound under that action code, and all three maps are plain mutable maps with no locking.
 */
package com.ixrenix.apaas.engine.bizuiengine.external

import android.app.Activity
import android.util.Log

/**
 * @Description: 页面监听注册和回调机制
 */
object PageListenerRegister {
    private val externalActions = mutableMapOf<String, ExternalAction>()
    private val pageListeners = mutableMapOf<String, ExternalPageListener>()
    /**
     * Records the action code each page key was bound with, so callbackToPage can tell apart keys
     * that merely share a prefix.
     */
    private val pageListenerActions = mutableMapOf<String, String>()

    interface ExternalAction {
        val name: String?
        fun hasRegister(): Boolean
        fun register(activity: Activity)
        fun unRegister(activity: Activity?)
    }

    interface ExternalPageListener {
        fun onPageResult(data: Any)
    }

    fun registerExternalActions(actionCode: String, action: ExternalAction) {
        externalActions[actionCode] = action
    }

    private fun unregisterExternalActions(actionCode: String) {
        externalActions.remove(actionCode)
    }

    @Throws(Exception::class)
    fun bindPageAction(
        context: Activity,
        actionCode: String,
        pageCode: String,
        listener: ExternalPageListener
    ) {
        Log.d("PageListenerRegister", "bindPageAction")
        // This check runs before the listener is stored, so a throw leaves every map unchanged.
        externalActions[actionCode]?.let {
            if (it.hasRegister()) {
                throw Exception("外部能力[${externalActions[actionCode]?.name ?: ""}]已注册")
            }
        }
        generatePageKey(actionCode, pageCode).let {
            // A second bind for the same action and page keeps the first listener and ignores the
            // new one.
            if (!pageListeners.containsKey(it)) {
                pageListeners[it] = listener
                pageListenerActions[it] = actionCode
            }
        }
        externalActions[actionCode]?.let {
            if (!it.hasRegister()) {
                it.register(context)
            }
        }
    }

    fun unbindPageAction(
        context: Activity?,
        actionCode: String,
        pageCode: String,
    ) {
        generatePageKey(actionCode, pageCode).let {
            if (pageListeners.containsKey(it)) {
                // This unregisters the whole action, even if other pages are still bound under the
                // same action code.
                externalActions[actionCode]?.let {
                    if (it.hasRegister()) {
                        externalActions[actionCode]?.unRegister(context)
                    }
                }
                pageListeners.remove(it)
                pageListenerActions.remove(it)
            }
        }
    }

    fun callbackToPage(
        actionCode: String,
        data: Any
    ) {
        // Every page bound under this action code gets the data; keys are built as
        // "actionCode_pageCode" and the action code each page was bound with is checked too.
        val pageKey = "${actionCode}_"
        pageListeners.forEach {
            if (it.key.startsWith(pageKey) && pageListenerActions[it.key] == actionCode) {
                it.value.onPageResult(data)
            }
        }
    }

    fun getExternalAction(actionCode: String): ExternalAction? {
        return externalActions[actionCode]
    }

    private fun generatePageKey(actionCode: String, pageCode: String): String {
        return "${actionCode}_${pageCode}"
    }

}
