/*
 * The base of a singly linked chain of requests. Builder.with wraps the activity in a
 * WeakReference and returns a BuilderManger. BuilderManger gives each added request that reference
 * and the control bean, then links it after the last one; build returns the head. After that, each
 * step reaches its successor through next.
 */
package com.ixrenix.quarora.base

import android.app.Activity

import com.ixrenix.apaas.base.component.bean.ControlBean

import java.lang.ref.WeakReference

abstract class AiRequestBase<T> {
    var next: AiRequestBase<T>? = null
    /**
     * Held weakly so the chain does not keep a finished activity in memory.
     */
    private var weakReferenceActivity: WeakReference<Activity>? = null
    private var controlBean: ControlBean? = null
    var aiRequesList = mutableListOf<String>()

    private fun setActivity(weakReferenceActivity: WeakReference<Activity>) {
        this.weakReferenceActivity = weakReferenceActivity
    }

    abstract fun call(param: T, id: String)

    abstract fun doRequest(param: T)

    abstract fun requestException(e: Exception)

    fun getActivity(): Activity? {
        // Throws if the request was never added through BuilderManger, because only addRequest
        // sets the reference.
        return weakReferenceActivity!!.get()
    }

    private fun setControlBean(controlBean: ControlBean?) {
        this.controlBean = controlBean
    }

    private fun setAiRequesList(aiRequesList: String) {
        this.aiRequesList.add(aiRequesList)
    }

    abstract fun cancel()

    fun getControlBean(): ControlBean? {
        return controlBean
    }

    class BuilderManger<T>(
        private val activityWeakReference: WeakReference<Activity>,
        private val controlBean: ControlBean
    ) {
        private var head: AiRequestBase<T>? = null
        private var tail: AiRequestBase<T>? = null

        fun addRequest(base: AiRequestBase<T>): BuilderManger<T> {
            base.setActivity(activityWeakReference)
            base.setControlBean(controlBean)
            // For example, adding A, B and C in turn gives head A, A.next = B, B.next = C and tail
            // C.
            if (head == null) {
                this.tail = base
                head = base
            } else {
                tail!!.next = base
                tail = base
            }
            return this
        }

        fun addAiRequestType(aiRequestType: String) {
            // Requires at least one addRequest call first; request types are recorded only on the
            // head.
            head!!.setAiRequesList(aiRequestType)
        }

        fun build(): AiRequestBase<T>? {
            // Null when no request was added.
            return head
        }

    }

    class Builder<T> {
        fun with(activity: Activity, controlBean: ControlBean): BuilderManger<T> {
            return BuilderManger(WeakReference(activity), controlBean)
        }
    }
}
