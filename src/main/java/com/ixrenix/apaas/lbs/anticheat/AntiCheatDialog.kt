/*
 * Builds a centered dialog in code and shows it for an activity. Warning mode gets a yellow icon
 * and an acknowledge button; strict mode gets a red icon and no button, and neither mode can be
 * cancelled by the user. The object tracks the one current dialog and its mode. show() skips
 * identical requests and otherwise closes the old dialog and stores the new one, while the dismiss
 * listener, dismiss() and dismissStrictIfNeeded() clear that state. The manager reaches it only
 * through its main-thread handler.
 */
package com.ixrenix.apaas.lbs.anticheat

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.widget.manager.IconDataManager

/**
 * @file AntiCheatDialog
 * @description 作弊环境弹窗：代码构建的居中小型 Dialog，不可取消
 */
internal object AntiCheatDialog {
    /**
     * The current dialog and its mode let repeated show calls be skipped and a strict dialog be
     * closed when the mode changes.
     */
    private var dialog: Dialog? = null
    private var showingMode: AntiCheatMode? = null

    fun show(activity: Activity, mode: AntiCheatMode, onWarningAcknowledged: () -> Unit) {
        // Returning here leaves any existing dialog untouched, so a disabled mode or dead activity
        // neither shows nor closes anything.
        if (activity.isFinishing || activity.isDestroyed || mode == AntiCheatMode.DISABLED) return
        // The dialog's context wraps the activity, so its base context is compared to tell whether
        // the showing dialog already belongs to this activity with the same mode.
        if (dialog?.isShowing == true && showingMode == mode &&
            (dialog?.context as? ContextWrapper)?.baseContext == activity
        ) return
        // A dialog of the other mode or on another activity is closed before the new one is built,
        // so at most one is tracked.
        dismiss()
        val isWarning = mode == AntiCheatMode.WARNING
        val d = Dialog(activity)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside taps cannot close it; only the warning button or a dismiss call
        // from code does.
        d.setCancelable(false)
        d.setCanceledOnTouchOutside(false)
        val inflated = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(dp(activity, 16f), dp(activity, 20f), dp(activity, 16f), dp(activity, 20f))
            background = GradientDrawable().apply {
                cornerRadius = dp(activity, 14f).toFloat()
                setColor(Color.WHITE)
            }
            // 警告图标：预警用黄色，强管控用红色
            addView(
                ImageView(activity).apply {
                    contentDescription = "定位环境存在风险"
                    setImageBitmap(
                        IconDataManager.getIcon(
                            activity, "error",
                            Color.parseColor(if (isWarning) "#FAAD14" else "#FF4D4F"), 36
                        )
                    )
                },
                LinearLayout.LayoutParams(dp(activity, 36f), dp(activity, 36f))
            )
            addView(
                TextView(activity).apply {
                    text = "定位环境存在风险"
                    textSize = 17f
                    setTextColor(Color.parseColor("#1B1B1F"))
                    gravity = Gravity.CENTER
                    setTypeface(typeface, android.graphics.Typeface.BOLD)
                },
                LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(activity, 12f) }
            )
            addView(
                TextView(activity).apply {
                    text = if (isWarning) {
                        "系统检测到当前设备处于多开或虚拟环境，存在定位作弊风险，位置信息可能不可信。"
                    } else {
                        "系统检测到当前设备处于多开或虚拟环境，存在定位作弊风险，已暂停使用。请退出多开或虚拟环境并重启手机后重试。"
                    }
                    textSize = 13f
                    setTextColor(Color.parseColor("#61666D"))
                    gravity = Gravity.CENTER
                    setLineSpacing(0f, 1.4615384f)
                },
                LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(activity, 8f) }
            )
            // Only warning mode gets a button, so a strict dialog stays until dismiss() or
            // dismissStrictIfNeeded() closes it.
            if (isWarning) {
                addView(
                    TextView(activity).apply {
                        text = "我知道了"
                        textSize = 16f
                        setTextColor(Color.WHITE)
                        gravity = Gravity.CENTER
                        background = GradientDrawable().apply {
                            cornerRadius = dp(activity, 8f).toFloat()
                            setColor(Color.parseColor("#1A85FF"))
                        }
                        // The callback runs before dismissing, so the acknowledgement is recorded
                        // even though the dialog then closes.
                        setOnClickListener {
                            onWarningAcknowledged()
                            dismiss()
                        }
                    },
                    LinearLayout.LayoutParams(-1, dp(activity, 44f)).apply { topMargin = dp(activity, 20f) }
                )
            }
        }
        d.setContentView(inflated)
        // The old dialog's listener can fire after a replacement has been stored; the identity
        // check keeps it from clearing the new dialog's state.
        d.setOnDismissListener { if (dialog === d) { dialog = null; showingMode = null } }
        d.show()
        // Transparent window background lets the rounded white drawable show, with a 35% dim
        // behind it.
        d.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            attributes = attributes.also { it.dimAmount = 0.35f }
            // Width is the smaller of 270dp and 75% of the screen, e.g. density 2.75 on 1080px
            // gives min(742, 810) = 742px; -2 is wrap content height.
            setLayout(
                minOf(
                    dp(activity, 270f),
                    (activity.resources.displayMetrics.widthPixels * 0.75f).toInt()
                ),
                -2
            )
        }
        dialog = d
        showingMode = mode
    }

    /**
     * Truncates toward zero, e.g. 14dp at density 2.75 is 38.5, giving 38px.
     */
    private fun dp(activity: Activity, dp: Float): Int =
        (dp * activity.resources.displayMetrics.density).toInt()

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
        showingMode = null
    }

    /** 模式降级后收掉已展示的强管控弹窗 */
    fun dismissStrictIfNeeded(currentMode: AntiCheatMode) {
        // A showing warning dialog is left alone here; a later show() with the other mode replaces
        // it.
        if (showingMode == AntiCheatMode.STRICT && currentMode != AntiCheatMode.STRICT) dismiss()
    }
}
