/*
 * Static helpers show short messages (toasts and a snackbar) and modal MaterialDialog dialogs tied
 * to an Activity. Each dialog method first returns early if the Activity is finishing or
 * destroyed. It then builds the dialog, checks that state again right before showing it, and
 * reports button clicks to an optional callback as a ButtonType value. showException turns an
 * exception into a multi-line detail text, and its negative button hands that text and the same
 * callback on to showInfo. Most titles and button labels go through translate, but showAskRetry
 * and showTip use the given title as is.
 */
package com.ixrenix.apaas.widget

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.snackbar.Snackbar
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.quarora_lib.R

/**
 * 提示、错误、询问等对话框及Toast、Snackbar的显示工具
 */
class TipDialog {
    /**
     * Names the button the user pressed. Callbacks of type ButtonType.() -> Unit receive it as
     * their receiver, so clickedHandler(ButtonType.POSITIVE) passes POSITIVE as `this`.
     */
    enum class ButtonType {
        POSITIVE,
        NEGATIVE,
        NEUTRAL
    }

    /**
     * Holds no state, so each call builds its own toast, snackbar or dialog from its arguments
     * alone.
     */
    companion object {

        /**
         * Plain short toast with the system look; the empty text given to makeText is replaced by
         * setText before the toast is shown.
         */
        fun showToast(text: String, context: Context) {
            val toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
            toast.setText(text)
            toast.show()
        }

        /**
         * 以Toast的样式显示信息
         *
         * @param message
         * @param context
         */
        fun showCenterToast(message: String?, context: Context) {
            // Inflating with a null parent means the layout has no parent, so layout params on the
            // root of layout_custom_toast are not applied.
            val mToastView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.layout_custom_toast,
                null
            )
            val mTextView = mToastView.findViewById<TextView>(R.id.textToast)
            mTextView.text = message
            val mToastStart = Toast(context)
            // Places the toast in the middle of the screen with zero x and y offsets.
            mToastStart.setGravity(Gravity.CENTER, 0, 0)
            mToastStart.duration = Toast.LENGTH_SHORT
            mToastStart.view = mToastView
            mToastStart.show()
        }

        fun showSnackMsg(msgStr: String?, activity: Activity) {
            // The window's decor view is the anchor, so this works from any Activity without a
            // specific container view.
            val view = activity.window.decorView
            // A null msgStr is shown as an empty message.
            val snackbar = Snackbar.make(view, msgStr.orEmpty(), Snackbar.LENGTH_LONG)
            // 修改Snackbar中左侧文字的颜色
            val subLayout = snackbar.view
            val tv = subLayout.findViewById(R.id.snackbar_text) as TextView
            // 0xffffffff does not fit in an Int, so Kotlin reads it as a Long; toInt() gives -1,
            // which is opaque white as an ARGB color int.
            tv.setTextColor(0xffffffff.toInt())
            snackbar.show()
        }

        /**
         * 输出异常信息
         *
         * @param context
         * @param exp 异常
         * @param content 对话框的显示文本，为空时使用Exception的message
         * @param clickedHandler 点击Positive按钮的回调
         */
        @JvmOverloads
        fun showException(context: Activity, exp: Exception, content: String? = null, clickedHandler: (ButtonType.() -> Unit)? = null) {
            // No dialog is built for an Activity that is finishing or destroyed; the same guard
            // opens every dialog method below.
            if (context.isFinishing || context.isDestroyed) return

            // detail collects one line per fact: the simple class name, then the message if it is
            // non-empty, then optional Detail, Cause and CauseMessage lines.
            var detail = "Exception: ${exp.javaClass.simpleName}"
            if (!exp.message.isNullOrEmpty()) detail += "\nMessage: ${exp.message}"
            try {
                // Strips the "full.class.Name: " prefix from toString() to get the text after it.
                // Example: IOException("disk full") gives "java.io.IOException: disk full";
                // removing its first 21 characters leaves "disk full", which equals the message,
                // so no Detail line is added. If the message is null, toString() is only the class
                // name, shorter than the prefix, so removeRange throws and the empty catch skips
                // this step.
                val detailTemp = exp.toString().removeRange(0, (exp.javaClass.name + ": ").length).toString()
                if (!exp.message.isNullOrEmpty() && detailTemp != exp.message) detail += "\nDetail: ${detailTemp}"
            } catch (e: Exception) {
            }

            if (exp.cause != null) {
                // Keeps the part after the last dot of the cause's full class name; for example
                // "java.net.SocketTimeoutException" becomes "SocketTimeoutException".
                val cause = exp.cause!!.javaClass.name.split(".").last()
                detail += "\nCause: ${cause}"
                if (!exp.cause!!.message.isNullOrEmpty()) {
                    detail += "\nCauseMessage: ${exp.cause!!.message}"
                }
            }
            val _content: String

            // With null or empty content, the dialog body is the exception message; if that is
            // null too, it is the translated fallback text.
            if (content.isNullOrEmpty()) {
                _content = exp.message
                        ?: "${translate("异常错误")}"
            } else _content = content

            val builder = MaterialDialog.Builder(context).title("${translate("错误")}").content(_content).canceledOnTouchOutside(false)
            // The negative button closes this dialog and opens an info dialog holding detail.
            // clickedHandler moves on with it, so the caller hears POSITIVE either from the close
            // button here or from the info dialog's positive button.
            builder.negativeText("${translate("详细信息")}").onNegative { dialog, _ ->
                dialog.dismiss()
                showInfo(context, detail, clickedHandler)
            }.positiveText("${translate("关闭")}").onPositive { _, _ ->
                if (clickedHandler != null) {
                    clickedHandler(ButtonType.POSITIVE)
                }
            }

            builder.build()
            // Repeats the guard right before the window is shown.
            if (context.isFinishing || context.isDestroyed) return
            builder.show()
        }

        /**
         * 显示错误对话框
         *
         * @param context
         * @param content 对话框的显示文本
         * @param clickedHandler 点击Positive按钮的回调
         */
        @JvmOverloads
        fun showError(context: Activity, content: String, clickedHandler: (ButtonType.() -> Unit)? = null) {
            if (context.isFinishing || context.isDestroyed) return
            // Only a positive button is set, so the callback only ever receives POSITIVE.
            val dialog = MaterialDialog.Builder(context).canceledOnTouchOutside(false).title("${translate("错误")}")
                    .content(content).positiveText("${translate("确定")}").onPositive { _, _ ->
                        if (clickedHandler != null) {
                            clickedHandler(ButtonType.POSITIVE)
                        }
                    }.build()
            if (context.isFinishing || context.isDestroyed) return
            dialog.show()
        }

        /**
         * 显示错误对话框
         *
         * @param context
         * @param content 对话框的显示文本
         * @param cancelable 是否可取消
         * @param positiveText Positive按钮的文本
         * @param clickedHandler 点击Positive按钮的回调
         */
        fun showError(context: Activity, content: String, cancelable: Boolean, positiveText: String = translate("确定"), clickedHandler: (ButtonType.() -> Unit)? = null) {
            if (context.isFinishing || context.isDestroyed) return
            // cancelable(false) also stops the back button from closing the dialog. When
            // cancelable is true and the user backs out, no callback is made, because only
            // onPositive reports.
            val dialog = MaterialDialog.Builder(context).cancelable(cancelable).canceledOnTouchOutside(false).title("${translate("错误")}")
                    .content(content).positiveText(positiveText).onPositive { _, _ ->
                        if (clickedHandler != null) {
                            clickedHandler(ButtonType.POSITIVE)
                        }
                    }.build()
            if (context.isFinishing || context.isDestroyed) return
            dialog.show()
        }

        /**
         * 显示信息对话框
         *
         * @param context
         * @param content 对话框的显示文本
         * @param clickedHandler 点击Positive按钮的回调
         */
        @JvmOverloads
        fun showInfo(context: Activity, content: String, clickedHandler: (ButtonType.() -> Unit)? = null) {
            if (context.isFinishing || context.isDestroyed) return
            // Same shape as showError but with the info title; the callback receives only
            // POSITIVE.
            val dialog = MaterialDialog.Builder(context).canceledOnTouchOutside(false).title("${translate("信息")}")
                    .content(content).positiveText("${translate("确定")}").onPositive { _, _ ->
                        if (clickedHandler != null) {
                            clickedHandler(ButtonType.POSITIVE)
                        }
                    }.build()
            if (context.isFinishing || context.isDestroyed) return
            dialog.show()
        }

        /**
         * 显示信息对话框
         *
         * @param context
         * @param content 对话框的显示文本
         * @param title
         * @param clickedHandler 点击Positive按钮的回调
         */
        @JvmOverloads
        fun showInfo(context: Activity, content: String, title: String, clickedHandler: (ButtonType.() -> Unit)? = null) {
            if (context.isFinishing || context.isDestroyed) return
            // Unlike showAskRetry and showTip, this overload passes the caller's title through
            // translate.
            val dialog = MaterialDialog.Builder(context).canceledOnTouchOutside(false).title(translate(title)).content(content)
                    .positiveText("${translate("确定")}").onPositive { _, _ ->
                        if (clickedHandler != null) {
                            clickedHandler(ButtonType.POSITIVE)
                        }
                    }.build()
            if (context.isFinishing || context.isDestroyed) return
            dialog.show()
        }

        @JvmOverloads
        fun showAsk(
            context: Activity,
            content: String,
            clickedHandler: (ButtonType.() -> Unit)? = null
        ) {
            if (context.isFinishing || context.isDestroyed) return
            // Two buttons report POSITIVE or NEGATIVE. Closing the dialog any other way triggers
            // neither callback.
            val dialog = MaterialDialog.Builder(context).canceledOnTouchOutside(false).title("${translate("请求")}")
                .content(content)
                .positiveText("${translate("确定")}").onPositive { _, _ ->
                    if (clickedHandler != null) {
                        clickedHandler(ButtonType.POSITIVE)
                    }
                }
                .negativeText("${translate("取消")}")
                .onNegative { _, _ -> clickedHandler?.invoke(ButtonType.NEGATIVE) }.build()
            if (context.isFinishing || context.isDestroyed) return
            dialog.show()
        }

        /**
         * 显示请求对话框
         *
         * @param context
         * @param content 对话框的显示文本
         * @param title 标题
         * @param clickedHandler 点击按钮的回调
         */
        @JvmOverloads
        fun showAsk(context: Activity, content: String, title: String, clickedHandler: (ButtonType.() -> Unit)? = null) {
            if (context.isFinishing || context.isDestroyed) return
            // Same as the overload above, but the caller's title is shown after passing through
            // translate.
            val dialog = MaterialDialog.Builder(context).canceledOnTouchOutside(false).title(translate(title)).content(content)
                .positiveText("${translate("确定")}").onPositive { _, _ ->
                    if (clickedHandler != null) {
                        clickedHandler(ButtonType.POSITIVE)
                    }
                }
                .negativeText("${translate("取消")}")
                .onNegative { _, _ -> clickedHandler?.invoke(ButtonType.NEGATIVE) }.build()
            if (context.isFinishing || context.isDestroyed) return
            dialog.show()
        }

        @JvmOverloads
        fun showSettingAlert(
            context: Activity,
            content: String,
            icon: Drawable,
            title: String,
            clickedHandler: (ButtonType.() -> Unit)? = null
        ) {
            if (context.isFinishing || context.isDestroyed) return
            // The icon is shown beside the title; choosing either button reports the choice.
            val dialog = MaterialDialog.Builder(context).canceledOnTouchOutside(false).icon(icon).title(translate(title))
                .content(content)
                .positiveText(translate("去设置")).onPositive { _, _ ->
                    if (clickedHandler != null) {
                        clickedHandler(ButtonType.POSITIVE)
                    }
                }
                .negativeText(translate("暂不设置"))
                .onNegative { _, _ -> clickedHandler?.invoke(ButtonType.NEGATIVE) }.build()

            if (context.isFinishing || context.isDestroyed) return
            dialog.show()
        }

        @JvmOverloads
        fun showAskRetry(
            context: Activity,
            title: String,
            content: String,
            clickedHandler: (ButtonType.() -> Unit)? = null
        ) {
            if (context.isFinishing || context.isDestroyed) return
            // Unlike the other ask dialogs, the title here is not passed through translate; only
            // the two button labels are.
            val dialog = MaterialDialog.Builder(context)
                .canceledOnTouchOutside(false)
                .title(title)
                .content(content)
                .positiveText(translate("继续上传"))
                .onPositive { _, _ ->
                    if (clickedHandler != null) {
                        clickedHandler(ButtonType.POSITIVE)
                    }
                }
                .negativeText(translate("放弃图片"))
                .onNegative { _, _ -> clickedHandler?.invoke(ButtonType.NEGATIVE) }.build()
            if (context.isFinishing || context.isDestroyed) return
            dialog.show()
        }

        fun showAsk(
            context: Activity,
            title: String,
            view: View,
            clickedHandler: ((ButtonType, MaterialDialog) -> Unit)? = null
        ) {
            if (context.isFinishing || context.isDestroyed) return
            val dialog = MaterialDialog.Builder(context)
                .title(title)
                .customView(view, true)
                .positiveText(translate(context.getString(R.string.tip_ensure_btn_hint)))
                .onPositive { dialog: MaterialDialog, _: DialogAction ->
                    clickedHandler?.invoke(
                        ButtonType.POSITIVE,
                        dialog
                    )
                }
                .negativeText(translate(context.getString(R.string.tip_cancel_btn_hint)))
                .onNegative { dialog: MaterialDialog, _: DialogAction ->
                    clickedHandler?.invoke(
                        ButtonType.NEGATIVE,
                        dialog
                    )
                }
                .autoDismiss(false)
                .build()
            if (context.isFinishing || context.isDestroyed) return
            dialog.show()
        }

        /**
         * 显示信息对话框
         *
         * @param context
         * @param content 对话框的显示文本
         * @param title
         * @param clickedHandler 点击按钮的回调
         */
        fun showTip(
            context: Activity,
            title: String,
            content: String,
            positiveText: String = translate("确定"),
            negativeText: String? = null,
            neutralText: String? = null,
            clickedHandler: (ButtonType.() -> Unit)? = null
        ) {
            if (context.isFinishing || context.isDestroyed) return
            // Title and content are used as given, without translate.
            val builder = MaterialDialog.Builder(context).canceledOnTouchOutside(false)
                .title(title).content(content)

            // Neutral and negative buttons are added only when their text is non-null, but the
            // positive button always is. Example: showTip(a, "t", "c", negativeText = "No") shows
            // two buttons, and the handler receives NEGATIVE or POSITIVE.
            if (neutralText != null)
                builder.neutralText(neutralText).onNeutral { _, _ ->
                    clickedHandler?.invoke(ButtonType.NEUTRAL)
                }
            if (negativeText != null)
                builder.negativeText(negativeText).onNegative { _, _ ->
                    clickedHandler?.invoke(ButtonType.NEGATIVE)
                }
            builder.positiveText(positiveText).onPositive { _, _ ->
                clickedHandler?.invoke(ButtonType.POSITIVE)
            }
            builder.build()
            if (context.isFinishing || context.isDestroyed) return
            // Builds the dialog from the builder and shows it once the guard above has passed.
            builder.show()
        }
    }
}
