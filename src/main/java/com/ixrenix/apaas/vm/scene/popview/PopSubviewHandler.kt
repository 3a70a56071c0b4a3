/*
 * Shows a form sub-view model as a popup dialog, started either by an action through exceHandler
 * or directly through showPopSubView. Both paths resolve a FormPopViewViewModel by code from the
 * page's subViewModels and pass it to showPopView. showPopView sizes the window with
 * adjustPopViewWMParams, inflates a fixed-height or wrap-content layout and renders the view model
 * into it. It then wires the title, close and confirm controls to the view model's close and
 * confirm events. The companion flags manualDismiss, is_wrap_content and isClickConfirm are shared
 * by every popup; dismissAndCloseKeyBoard sets manualDismiss so the dismiss listener does not run
 * the close event a second time.
 */
package com.ixrenix.apaas.vm.scene.popview

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelRenderer
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.vm.scene.popview.bean.PopSubviewBean
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.manager.IconDataManager

class PopSubviewHandler : ActionHandler() {
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // The cast throws ClassCastException when the action bean is not a PopSubviewBean.
        val popSubviewBean = actionBean as PopSubviewBean
        // An ERROR result is returned when no sub-view has this code or the match is not a
        // FormPopViewViewModel.
        val popViewViewModel =
            getPopViewViewModel(formPage, popSubviewBean.viewCode) ?: return ActionResult(
                ActionResult.Type.ERROR
            )
        showPopView(activity, popSubviewBean, popViewViewModel, formPage)
        // The open event runs only after the dialog is already visible.
        popViewViewModel.execOnOpen()
        return ActionResult(ActionResult.Type.YES)
    }


    private fun getPopViewViewModel(page: FormPage2, viewCode: String): FormPopViewViewModel? {
        // With duplicate codes the first match wins; the safe cast gives null for a null list or a
        // view model of another type.
        return page.uiSet.subViewModels?.firstOrNull { vm -> vm.code == viewCode } as? FormPopViewViewModel
    }

    companion object {
        /**
         * These flags live in the companion object, so all popups shown by this class share them.
         */
        private var is_wrap_content = false
        /**
         * Reset to false at the start of showPopView and set to true by dismissAndCloseKeyBoard;
         * the dismiss listener reads it to decide whether the close event still has to run.
         */
        private var manualDismiss = false
        /**
         * Set by a confirm click or by the first dismissDialog call; dismissDialog then dismisses
         * without running the confirm event again.
         */
        internal var isClickConfirm = false // 是否已经有过点击确认
        @JvmStatic
        fun showPopSubView(
            page: FormPage2,
            viewCode: String,
            viewTitle: String,
            viewWidth: String,
            viewHeight: String
        ) {
            // The arguments are wrapped in JSON so this entry point builds the same PopSubviewBean
            // that the action path receives.
            val jsonObject = JsonObject()
            jsonObject.addProperty("viewcode", viewCode)
            jsonObject.addProperty("viewtitle", viewTitle)
            jsonObject.addProperty("viewwidth", viewWidth)
            jsonObject.addProperty("viewheight", viewHeight)
            val popSubviewBean = PopSubviewBean(jsonObject)
            val activity = page.pageCallback.getActivity()
            val viewModel = page.uiSet.subViewModels?.firstOrNull { vm -> vm.code == viewCode }
            val vm = viewModel as? FormPopViewViewModel
            // Each !! throws NullPointerException when the page has no activity or no matching
            // FormPopViewViewModel. Unlike exceHandler, this path does not call execOnOpen.
            showPopView(
                activity!!, popSubviewBean,
                vm!!, page
            ) {
                // 弹窗销毁成功回调
                page.showFloatOverlay()
            }
        }

        /**
         * @param onDismiss : invoke this dialog has been destroy and nothing left
         */
        private fun showPopView(activity: Activity, popSubviewBean: PopSubviewBean,
                                 popViewViewModel: FormPopViewViewModel, formPage: FormPage2?,
                                 onDismiss: (() -> Unit)? = null
        ): AlertDialog {
            // Each new popup starts unmarked, so its dismiss listener runs the close event unless
            // dismissAndCloseKeyBoard is what closes it.
            manualDismiss = false
            // The page's float overlay is hidden while the popup is up and restored by
            // dismissCallback.
            formPage?.hideFloatOverlay()
            // 未传入回调时，弹窗销毁后恢复页面浮层
            val dismissCallback = onDismiss ?: if (formPage != null) ({
                // 弹窗销毁成功回调
                formPage.showFloatOverlay()
            }) else null
            val context = activity
            // The window is fetched before show; a dialog without one throws here.
            val dialog = AlertDialog.Builder(context).create()
            val window = dialog.window ?: throw Exception("无法找到window")
            // show runs first so the dialog installs its own content before window.setContentView
            // below replaces it.
            dialog.show()
            //允许弹窗获取焦点并弹出软键盘
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            // Clearing these focus flags lets input fields inside the popup take focus and raise
            // the soft keyboard.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

            val popupMode = popSubviewBean.popupMode
            var viewWidth = popSubviewBean.viewWidth
            var viewHeight = popSubviewBean.viewHeight
            dialog.setCanceledOnTouchOutside(false)

            // Bottom mode with an empty height becomes height "40%", width "100%". Right mode with
            // an empty width becomes width "80%", height "100%". Other modes keep the bean's
            // values.
            when (popupMode) {
                "bottom" -> {
                    if (viewHeight.isNullOrEmpty()) {
                        viewHeight = "40%"
                    }
                    viewWidth = "100%"
                }

                "right" -> {
                    if (viewWidth.isNullOrEmpty()) {
                        viewWidth = "80%"
                    }
                    viewHeight = "100%"
                }

                else -> {}
            }
            adjustPopViewWMParams(activity, dialog, viewWidth, viewHeight, popupMode)
            val popView: View
            // A height of "0", "" or "0%" selects the wrap-content layout. Bottom mode never
            // reaches this, because an empty height was already turned into "40%".
            if (viewHeight == "0" || viewHeight == "" || viewHeight == "0%") {
                popView = LayoutInflater.from(context).inflate(R.layout.layout_form_wrap_popview, null)
                is_wrap_content = true
            } else {
                popView = LayoutInflater.from(context).inflate(R.layout.layout_form_popview, null)
                is_wrap_content = false
            }
            window.setContentView(popView)
            //空态的背景默认应该是全透明
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val closeLayout = popView.findViewById<LinearLayout>(R.id.close_layout)
            val titleTv = popView.findViewById<TextView>(R.id.popview_title)
            val popViewContent = popView.findViewById<FormDynamicView>(R.id.popview_content)
            //底部确认按钮
            val confirmbtn = popView.findViewById<Button>(R.id.popview_confirm)

            //右上角叉号
            val closeButton = popView.findViewById<ImageView>(R.id.popview_close)

            if (popViewViewModel.showclosebutton) {
                closeButton.visibility = View.VISIBLE
            } else {
                closeButton.visibility = View.GONE
            }
            closeButton.setImageBitmap(
                IconDataManager.getIcon(
                    context,
                    "dismiss-f",
                    Color.BLACK,
                    20
                )
            )

            //内容
            ViewModelRenderer.render(activity, popViewContent!!, popViewViewModel)

            // With a positive window width, for example 864 px, content is measured at exactly 864
            // px wide and at whatever height it needs. A width of MATCH_PARENT or WRAP_CONTENT is
            // negative, so both specs fall back to 0, which is an UNSPECIFIED spec of size 0.
            if (is_wrap_content) {
                val heightSpec: Int
                val widthSpec: Int
                val wAttr = dialog.window?.attributes?.width ?: 0
                if (wAttr > 0) {
                    widthSpec = View.MeasureSpec.makeMeasureSpec(wAttr, View.MeasureSpec.EXACTLY)
                    heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                } else {
                    widthSpec = 0
                    heightSpec = 0
                }
                popView.measure(
                    widthSpec,
                    heightSpec
                )//重新测量，使子视图适应wrap_content的父容器
            }

            titleTv.text = popViewViewModel.title
            // A non-empty title from the bean overrides the view model's title.
            if (TextUtils.isEmpty(popSubviewBean.viewtitle)) {
                titleTv.text = popViewViewModel.title
            } else {
                titleTv.text = popSubviewBean.viewtitle
            }
            // Title margins default to 10dp on both sides. Centered titles with a close button get
            // 30dp on both sides; other alignments with a close button get 30dp only at the end,
            // clear of the cross icon.
            val titleLayoutParams = titleTv.layoutParams as RelativeLayout.LayoutParams
            titleLayoutParams.marginStart = DisplayUtil.dp2px(10f)
            titleLayoutParams.marginEnd = DisplayUtil.dp2px(10f)
            if (popViewViewModel.titleAlignment == "center") {
                titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                if (popViewViewModel.showclosebutton) {
                    titleLayoutParams.marginEnd = DisplayUtil.dp2px(30f)
                    titleLayoutParams.marginStart = DisplayUtil.dp2px(30f)
                }
            } else {
                if (popViewViewModel.showclosebutton) {
                    titleLayoutParams.marginEnd = DisplayUtil.dp2px(30f)
                }
            }

            titleTv.layoutParams = titleLayoutParams

            confirmbtn.text = popViewViewModel.confirmTitle
            // The confirm button is hidden unless needConfirm is exactly "1".
            if (popViewViewModel.needConfirm != "1") {//popView 是否显示确定按钮 1显示
                //根据动态参数进行显示或隐藏按钮
                confirmbtn.visibility = View.GONE
            }

            // This lets the view model close the popup itself. The first call runs the confirm
            // event; calls made after confirmation only dismiss.
            popViewViewModel.closePopViewListener = (object :
                FormPopViewViewModel.ClosePopViewListener {
                override fun dismissDialog() {
                    //宏handler执行完回调里调用
                    if (isClickConfirm) {
                        dismissAndCloseKeyBoard(dialog)
                    } else {
                        // A true return means the confirm event is handled asynchronously and its
                        // callback dismisses; otherwise the dialog is dismissed at once. The
                        // callback ignores the result flag.
                        val hasHandle = popViewViewModel.execOnConfirm(object :
                            EventCompletionCallback {
                            override fun handler(result: Boolean) {
                                dismissAndCloseKeyBoard(dialog)
                            }
                        }
                        )
                        isClickConfirm = true
                        if (!hasHandle) {//如果有异步，则等着回调再关吧
                            dismissAndCloseKeyBoard(dialog)
                        }
                    }
                }

            })

            closeLayout.setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(v: View) {
                    // The close area follows the same pattern: when execOnClose reports async
                    // handling, its callback dismisses, otherwise the dialog is dismissed
                    // directly.
                    var hasHandle = popViewViewModel.execOnClose(object :
                        EventCompletionCallback {
                        override fun handler(result: Boolean) {
                            dismissAndCloseKeyBoard(dialog)
                        }
                    })
                    if (!hasHandle) {
                        dismissAndCloseKeyBoard(dialog)
                    }
                }
            })

            confirmbtn.setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(v: View) {
                    // isClickConfirm is set before the event runs, so a dismissDialog call during
                    // confirm handling skips a second confirm event.
                    isClickConfirm = true
                    var hasHandle = popViewViewModel.execOnConfirm(object :
                        EventCompletionCallback {
                        override fun handler(result: Boolean) {
                            dismissAndCloseKeyBoard(dialog)
                        }
                    })
                    if (!hasHandle) {
                        dismissAndCloseKeyBoard(dialog)
                    }
                }
            })
            // This runs on every dismissal, including the back key. If dismissAndCloseKeyBoard was
            // not used, the close event runs here with an empty callback. The page's float overlay
            // is then restored.
            dialog.setOnDismissListener {
                if(!manualDismiss) {
                    //非手动关闭时执行关闭事件，回调中不再处理
                    popViewViewModel.execOnClose(object :
                        EventCompletionCallback {
                        override fun handler(result: Boolean) {
                        }
                    })
                }
                dismissCallback?.invoke()
            }
            return dialog
        }

        /**
         * Converts the width and height strings to window pixels and applies the mode's gravity.
         */
        private fun adjustPopViewWMParams(activity: Activity, dialog: AlertDialog, viewWidth: String, viewHeight: String, popupMode: String = "") {
            val displayMetrics = activity.windowManager.defaultDisplay
            val window = dialog.window ?: throw Exception("无法找到window")

            val lp = window.attributes
            // "80%" on a 1080 px wide display gives 1080 * 80 / 100 = 864. A plain number such as
            // "300" is read as dp and converted to pixels. A prefix like "50.5" before % makes
            // toInt throw NumberFormatException.
            val width = when {
                viewWidth.contains("%") -> {
                    val percent = viewWidth.substring(0,viewWidth.indexOf('%')).toInt() // 字符串x%-->int x
                    displayMetrics.width * percent / 100
                }
                else -> {
                    DisplayUtil.dp2px(SafeParser.safeToFloat(viewWidth))
                }
            }
            val height = when {
                viewHeight.contains("%") -> {
                    val percent = viewHeight.substring(0,viewHeight.indexOf('%')).toInt() // 字符串x%-->int x
                    displayMetrics.height * percent / 100
                }
                else -> {
                    DisplayUtil.dp2px(SafeParser.safeToFloat(viewHeight))
                }
            }
            // A width of 0 becomes 80% of the display width, and a height of 0 becomes
            // WRAP_CONTENT. Both are then clamped to the display size; WRAP_CONTENT is negative,
            // so it is never clamped.
            val widthReal = if(width == 0){//未设置宽度时默认为屏幕宽度的80%
                80 *(displayMetrics.width)/100
            }else width
            val heightReal = if(height == 0)WindowManager.LayoutParams.WRAP_CONTENT else height//未设置高度时自适应
            lp.width = if(widthReal > displayMetrics.width){// 最大宽度为屏幕宽度
                displayMetrics.width
            }else widthReal
            lp.height = if(heightReal > displayMetrics.height){// 最大高度为屏幕高度
                displayMetrics.height
            }else heightReal
            // Bottom and right modes pin the window to that edge; other modes keep the dialog's
            // default gravity.
            when (popupMode) {
                "bottom" -> {
                    lp.gravity = Gravity.BOTTOM
                }
                "right" -> {
                    lp.gravity = Gravity.RIGHT
                }
                else -> {}//Do nothing
            }
            window.attributes = lp
            // The dialog is told about the new attributes after they have been set on the window.
            dialog.onWindowAttributesChanged(lp)
        }

        private fun dismissAndCloseKeyBoard(dialog: AlertDialog){
            // Marks this dismissal so the dismiss listener skips the close event, which the caller
            // has already handled.
            manualDismiss = true
            //关闭弹窗时，要关闭软键盘
            val imm = dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val window = dialog.window
            // The decor view's window token is used to hide the keyboard; when no decor view
            // exists yet, the keyboard step is skipped.
            val currentFocus: View? = window?.peekDecorView()
            if (currentFocus != null) {
                imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
            }
            // The isShowing check keeps a second call from dismissing twice, for example when a
            // callback dismisses after a synchronous dismiss has already happened.
            if(dialog.isShowing){
                dialog.dismiss()
            }
        }
    }
}
