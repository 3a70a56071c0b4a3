/*
 * Shows the user-agreement sheet as a popup at the bottom of an activity. Each entry stored in the
 * `app_agreements` preferences file becomes a text button that opens `WebActivity` for that
 * agreement. While the popup is open the host window is made half transparent, and the dismiss
 * listener restores it. The agree button runs the caller's callback and then dismisses the popup.
 * The close icon and outside taps only dismiss it.
 */
package com.ixrenix.apaas.android.login.userlogin.useragreement

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.ixrenix.apaas.android.quarora_app_login.R
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.apaas.widget.activity.WebActivity

object UserAgreementUtil{
    interface CallBack {
        fun onCallBack()
    }

    fun showPopupWindow(activity: Activity, view: View, callBack: CallBack? = null) {
        // This overload passes the app's primary colour as the theme colour.
        showPopupWindow(activity, view, activity.getColor(R.color.primary), callBack)
    }

    fun showPopupWindow(
        activity: Activity,
        view: View,
        themeColor: Int? = null,
        callBack: CallBack? = null
    ) {
        // 加载布局文件
        val popupView = LayoutInflater.from(activity)
            .inflate(R.layout.layout_popup_window_agreement, null, false)

        // 背景半透明
        val params = activity.window.attributes
        // The dismiss listener sets this back to 1, so every way of closing the popup restores the
        // window.
        params.alpha = 0.5f
        activity.window.attributes = params

        val popupWidth = ViewGroup.LayoutParams.MATCH_PARENT
        val popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT

        // 创建PopupWindow
        val popupWindow = PopupWindow(popupView, popupWidth, popupHeight)
        // Focusable lets the popup take key and touch input. Outside-touchable lets a tap outside
        // dismiss it.
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.animationStyle = R.style.PopupAnimation

        // 需要设置PopupWindow的背景图，不然outside touch不生效
        popupWindow.setBackgroundDrawable(BitmapDrawable())

        // 在屏幕底部显示PopupWindow

        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0)

        popupWindow.setOnDismissListener {
            val params = activity.window.attributes
            params.alpha = 1f
            activity.window.attributes = params
        }

        val iv_close = popupView.findViewById<ImageView>(R.id.iv_pop_close)
        val btn_agreed = popupView.findViewById<Button>(R.id.btn_agree)
        val layout = popupView.findViewById<LinearLayout>(R.id.layout_protocol_view)
        val agreements = SPUtils.getAll(activity, "app_agreements")
        // Sorting the keys fixes the order of the buttons from top to bottom.
        val keys = agreements.keys.sorted()
        for (index in 0 until keys.size) {
            val key = keys[index]
            // A stored value is read as "name,value". For example, "Terms,terms_page" gives the
            // label "Terms" and the value "terms_page". Trailing empty fields are dropped, so each
            // value needs a non-empty second field, or `valueFull[1]` throws.
            val nameFull = agreements[key]!!.toString().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val name = nameFull[0]
            val valueFull = agreements[key]!!.toString().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val value = valueFull[1]
            val btn = Button(activity)
            btn.text = name
            btn.textSize = 16f
            // 设置按钮的宽高和间距
            val paddingInDp = 32
            // The 32 dp value is used as the button height. At density 2.0 it becomes 64 px.
            val scale = btn.resources.displayMetrics.density
            val padding = (paddingInDp * scale).toInt()
            btn.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                padding
            )
            btn.setPadding(0, 0, 0, 0)
            // Clearing the background leaves only coloured text, so the buttons read as links.
            btn.background = null
            btn.setTextColor(themeColor ?: activity.getColor(R.color.primary))
            btn.gravity = Gravity.CENTER
            btn.setOnClickListener {
                val intent = Intent(activity, WebActivity::class.java)
                val bundle = Bundle()
                bundle.putString("title", name)
                bundle.putString("value", value)
                // The title and value go to `WebActivity` wrapped in one bundle under the "params"
                // extra.
                intent.putExtra("params", bundle)
                activity.startActivity(intent)
            }
            layout.addView(btn)
        }

        btn_agreed.setBackgroundColor(themeColor ?: activity.getColor(R.color.primary))
        // 定义圆角大小（dp 转换为 px）
        val mScale = activity.resources.displayMetrics.density
        // At density 3.0 the 8 dp radius becomes 24 px.
        val cornerRadius = (8.toFloat() * mScale).toInt()
        // 创建 GradientDrawable 并设置圆角
        val radiusDrawable = GradientDrawable().apply {
            // 设置圆角半径
            this.cornerRadius = cornerRadius.toFloat()
            // 设置填充颜色
            setColor(themeColor ?: activity.getColor(R.color.primary))
        }
        btn_agreed.background=radiusDrawable
        // The callback runs before the dismiss, so it still sees the dimmed window.
        btn_agreed.setOnClickListener {
            afterUserAgreement(activity, callBack)
            // 关闭PopupWindow
            popupWindow.dismiss()
        }

        // 关闭按钮的点击事件处理
        iv_close.setOnClickListener {
            // 关闭PopupWindow
            popupWindow.dismiss()
        }
    }

    /**
     * Only the agree button reaches this method. Closing the popup in any other way never invokes
     * the callback.
     */
    private fun afterUserAgreement(activity: Activity,callBack: CallBack?){
        /**
         * 用户同意授权后
         */
        callBack?.onCallBack()

    }
}
