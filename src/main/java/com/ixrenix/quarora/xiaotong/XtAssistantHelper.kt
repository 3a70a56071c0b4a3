/*
 * Connects the assistant's floating icon to app state. init registers observers: an "initXt"
 * SmartXt payload sets the enterprise flag, turns the service on in icon mode when no mode is
 * stored yet, and passes the model, URL and key to AiRequest; "exitXt" clears the flag. The icon
 * shows only when both the stored enable flag and the enterprise flag are true, so startService
 * needs a prior enabled config.
 */
package com.ixrenix.quarora.xiaotong

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import com.ixrenix.apaas.servicese.multiplatconfig.data.SmartXt
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.quarora.xiaotong.request.AiRequest

/**
 * 小通助手帮助类
 */
object XtAssistantHelper {

    private var serviceIntent: Intent? = null
    /**
     * Set only by the initXt observer and cleared on logout; while it is false, getServiceEnable
     * returns false.
     */
    var entConfigEnable = false
    private var floatingIcon: XtFloatingIcon? = null


    /**
     * initXt 小通配置有效时，设置见面图标为启用状态
     * exitXt 退出登录时，重置启用状态
     */
    fun init(context: Context){
        XtFloatingIcon.resetPosition(context)

        GlobalObservable.addObserver("initXt"){
            if (it != null && it is SmartXt){
                entConfigEnable = it.enable
                // A blank mode means none has ever been stored, so only the first enabled config
                // turns the service on and picks icon mode; an existing stored mode is left as is.
                if (entConfigEnable && getMode(context).isBlank()){
                    enableService(context)
                    switchMode(context, XtAssistantConst.XT_ASSISTANT_MODE_ICON)
                }
                setModelConfig(it.model, it.xtUrl, it.xtKey)
            }else{
                entConfigEnable = false
                setModelConfig(null, null, null)
            }
        }

        GlobalObservable.addObserver("exitXt"){
            resetWhenLogout()
        }
    }

    /**
     * 设置导航回调
     */
    fun setNavigationCallback(callback: XtNaviAssistant.NavigationCallback) {
        XtNaviAssistant.setNavigationCallback(callback)
    }

    /**
     * 启动服务
     */
    fun startService(context: Activity) {
        if (getMode(context) == XtAssistantConst.XT_ASSISTANT_MODE_ICON) {
            if (getServiceEnable(context)) {
                // The old icon is removed before a new one is created on the activity's content
                // view, so repeated calls replace the icon instead of adding another.
                floatingIcon?.removeFloatingButton()
                floatingIcon = XtFloatingIcon("AiIconPosition")
                val rootView: ViewGroup = context.findViewById(android.R.id.content)
                floatingIcon?.showIcon(rootView)
            } else {
                floatingIcon?.removeFloatingButton()
            }
        } else if (getMode(context) == XtAssistantConst.XT_ASSISTANT_MODE_ASR) {

        }
    }

    /**
     * 停止服务
     */
    fun stopService(context: Context) {
        // Dropping the reference lets the next startService build a fresh icon.
        floatingIcon?.removeFloatingButton()
        floatingIcon = null
    }


    /**
     * 关闭聊天窗口
     */
    fun closeChatView() {
    }

    /**
     * 重置小通状态
     */
    private fun resetWhenLogout() {
        // Only the in-memory flag is cleared; the stored enable flag and mode remain, so a later
        // enabled config restores the icon without changing the mode.
        entConfigEnable = false
    }

    /**
     * 检查服务是否处于活动状态
     */
    fun isActive(): Boolean {
        return false
    }

    /**
     * 启用助手服务
     */
    fun enableService(context: Context) {
        SPUtils.putBoolean(
            context,
            XtAssistantConst.XT_ASSISTANT_SERVICE,
            XtAssistantConst.XT_ASSISTANT_ENABLE,
            true
        )
    }

    /**
     * 禁用助手服务
     */
    fun disableService(context: Context) {
        SPUtils.putBoolean(
            context,
            XtAssistantConst.XT_ASSISTANT_SERVICE,
            XtAssistantConst.XT_ASSISTANT_ENABLE,
            false
        )
    }

    /**
     * 获取助手服务启用状态
     */
    fun getServiceEnable(context: Context): Boolean{
        val enable = SPUtils.getBoolean(
            context,
            XtAssistantConst.XT_ASSISTANT_SERVICE,
            XtAssistantConst.XT_ASSISTANT_ENABLE,
            false
        )
        return enable && entConfigEnable
    }

    /**
     * 切换助手模式
     */
    fun switchMode(context: Context, mode: String) {
        // Values other than the two mode constants are ignored.
        if (mode == XtAssistantConst.XT_ASSISTANT_MODE_ASR ||
            mode == XtAssistantConst.XT_ASSISTANT_MODE_ICON) {
            SPUtils.putString(
                context,
                XtAssistantConst.XT_ASSISTANT_SERVICE,
                XtAssistantConst.XT_ASSISTANT_MODE,
                mode
            )
        }
    }

    /**
     * 获取当前助手模式
     */
    fun getMode(context: Context): String {
        val mode = SPUtils.getString(
            context,
            XtAssistantConst.XT_ASSISTANT_SERVICE,
            XtAssistantConst.XT_ASSISTANT_MODE,
            ""
        )
        return mode
    }

    /**
     * 设置模型配置
     */
    private fun setModelConfig(model: String?, url: String?, key: String?) {
        AiRequest.model = model
        AiRequest.apiKey = key
        AiRequest.apiUrl = url
    }
}
