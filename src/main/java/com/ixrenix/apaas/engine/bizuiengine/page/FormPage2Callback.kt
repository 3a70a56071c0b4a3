/*
 * Host contract for FormPage2, supplying the activity and rendering the body, title and menu. Its
 * default methods bind and unbind external listeners through PageListenerRegister, keyed by
 * activity, type and page code.
 */
package com.ixrenix.apaas.engine.bizuiengine.page

import android.app.Activity
import android.view.View
import com.ixrenix.apaas.engine.bizuiengine.external.PageListenerRegister

/**
 * FormPage2 回调接口
 */
interface FormPage2Callback {
    /**
     * 获取Activity实例
     */
    fun getActivity(): Activity?

    /**
     * 渲染页面主体内容
     */
    fun renderBodyToView(): View

    /**
     * 渲染页面标题
     */
    fun renderPageTitle(pageTitle: Any)

    /**
     * 渲染页面菜单
     */
    fun renderPageMenu(menuView: View?)

    /**
     * 注册设备/外部监听器
     */
    fun registerDeviceListener(type: String, pageCode: String, callback: (Any) -> Unit) {
        // Without an activity nothing is bound and the callback never fires.
        getActivity()?.let { activity ->
            try{
                // Adapter that forwards each page result to the supplied lambda.
                val externalListener = object : PageListenerRegister.ExternalPageListener {
                    override fun onPageResult(data: Any) {
                        callback.invoke(data)
                    }
                }
                PageListenerRegister.bindPageAction(activity,type, pageCode, externalListener)
            }catch (e:Exception){
                // Binding errors are printed and swallowed, so the caller gets no failure signal.
                e.printStackTrace()
            }
        }
    }

    /**
     * 取消注册设备/外部监听器
     */
    fun unregisterDeviceListener(type: String, pageCode: String) {
        // Unbind with the same type and page code used to bind; the activity may be null here.
        PageListenerRegister.unbindPageAction(getActivity(),type, pageCode)
    }
}
