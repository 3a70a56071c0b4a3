/*
 * Shows a custom toast by adding a view straight into an activity's decor view, fading and sliding
 * it in, then fading it out and removing it after a delay. The public show and dismiss run their
 * work through Dispatcher.mainIfNeed and drop any exception. showOnMain first clears whatever
 * toast is already shown, then inflates and fills the view, caps its text width, places it by
 * position, animates it in and posts a timed dismiss. Pending dismiss runnables live in a map
 * keyed by activity, so each activity has at most one toast and one scheduled dismiss.
 */
package com.ixrenix.apaas.widget.toast

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.quarora_lib.R
import java.lang.ref.WeakReference
import java.util.WeakHashMap

object QuaroraToast {

    /**
     * Bound to the main looper, so the delayed dismiss always runs on the main thread, whatever
     * thread called show.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Weak keys let an activity that is gone drop its entry without explicit cleanup.
     */
    private val dismissActions = WeakHashMap<Activity, Runnable>()

    fun show(activity: Activity, config: ToastConfig) {
        Dispatcher.mainIfNeed {
            try {
                showOnMain(activity, config)
            } catch (e: Exception) {
            }
        }
    }

    fun dismiss(activity: Activity) {
        Dispatcher.mainIfNeed {
            try {
                dismissOnMain(activity)
            } catch (e: Exception) {
            }
        }
    }

    private fun dismissOnMain(activity: Activity) {
        // Cancel the old timed dismiss before removing its view, so a stale runnable is not left
        // in the map or on the handler.
        dismissActions.remove(activity)?.let(handler::removeCallbacks)
        val container = activity.window?.decorView as? ViewGroup ?: return
        val toast = findCurrentToast(container) ?: return
        // Stops a running enter or exit animation; a cancelled animation does not run its
        // withEndAction, so that block won't fire later.
        toast.animate().cancel()
        if (toast.parent == container) {
            container.removeView(toast)
        }
    }

    private fun showOnMain(activity: Activity, config: ToastConfig) {
        if (activity.isFinishing || activity.isDestroyed) return
        val container = activity.window?.decorView as? ViewGroup ?: return
        // Showing replaces any toast already on this activity instead of stacking a second one.
        dismissOnMain(activity)
        val toast = LayoutInflater.from(activity)
            .inflate(R.layout.layout_quarora_toast, container, false)
            .apply {
                // The tag is how findCurrentToast tells this view apart from the activity's own
                // decor children.
                setTag(R.id.quarora_toast_tag, true)
                // Not clickable or focusable, so the toast does not take clicks or focus from the
                // page beneath it.
                isClickable = false
                isFocusable = false
            }

        bindContent(toast, config)

        // Before the first layout the decor width is 0, so the screen width is used instead.
        val containerWidth = container.width.takeIf { it > 0 } ?: activity.resources.displayMetrics.widthPixels
        // Example: width 1080 px at density 3 gives 756 − 96 = 660 px; coerceAtLeast(1) keeps the
        // limit positive on very narrow widths.
        val maxContentWidth = ((containerWidth * WIDTH_RATIO).toInt() - 32.dp(activity)).coerceAtLeast(1)
        toast.findViewById<TextView>(R.id.quaroraToastTitle).maxWidth = maxContentWidth
        toast.findViewById<TextView>(R.id.quaroraToastMessage).maxWidth = maxContentWidth

        container.addView(toast, createLayoutParams(activity, container, config.position))
        playEnterAnimation(toast, config.position, activity)

        // Weak references keep the posted runnable from holding the activity or its views alive
        // for the whole delay.
        val activityRef = WeakReference(activity)
        val toastRef = WeakReference(toast)
        val containerRef = WeakReference(container)
        val dismiss = object : Runnable {
            override fun run() {
                val currentActivity = activityRef.get() ?: return
                val currentToast = toastRef.get() ?: return
                val currentContainer = containerRef.get() ?: return
                if (currentActivity.isFinishing || currentActivity.isDestroyed) return
                // Skip if the toast was already removed or replaced by a newer show.
                if (currentToast.parent != currentContainer) return
                currentToast.animate().cancel()
                currentToast.animate()
                    .alpha(0f)
                    .setDuration(ANIMATION_DURATION_MS)
                    .withEndAction {
                        if (currentToast.parent == currentContainer) {
                            currentContainer.removeView(currentToast)
                        }
                        // Identity check: a newer show may have stored its own runnable, and that
                        // entry must stay.
                        if (dismissActions[currentActivity] === this) {
                            dismissActions.remove(currentActivity)
                        }
                    }
                    .start()
            }
        }
        dismissActions[activity] = dismiss
        handler.postDelayed(dismiss, config.durationMillis)
    }

    private fun bindContent(toast: View, config: ToastConfig) {
        val titleView = toast.findViewById<TextView>(R.id.quaroraToastTitle)
        val messageView = toast.findViewById<TextView>(R.id.quaroraToastMessage)

        titleView.text = config.title
        titleView.visibility = if (config.title.isBlank()) View.GONE else View.VISIBLE

        messageView.text = config.message
        messageView.visibility = if (config.message.isBlank()) View.GONE else View.VISIBLE

        (messageView.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            if (titleView.visibility == View.VISIBLE && messageView.visibility == View.VISIBLE) {
                // The 2dp gap is added only when both title and message are visible.
                2.dp(toast.context)
            } else {
                0
            }
        // Setting the params again makes the view lay out again, so the new margin takes effect.
        messageView.layoutParams = messageView.layoutParams

        // Only non-blank parts are joined, so a toast with just one line has no leading or
        // trailing separator.
        toast.contentDescription = listOf(config.title, config.message)
            .filter { it.isNotBlank() }
            .joinToString("\uff0c")
        toast.announceForAccessibility(toast.contentDescription)
    }

    private fun createLayoutParams(
        activity: Activity,
        container: ViewGroup,
        position: ToastPosition,
    ): FrameLayout.LayoutParams {
        // Insets can be null before the view is attached; the margin then falls back to the edge
        // margin alone.
        val insets = ViewCompat.getRootWindowInsets(container)?.getInsets(WindowInsetsCompat.Type.systemBars())
        val margin = EDGE_MARGIN_DP.dp(activity)
        return FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        ).apply {
            gravity = when (position) {
                ToastPosition.TOP -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
                ToastPosition.CENTER -> Gravity.CENTER
                ToastPosition.BOTTOM -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }
            when (position) {
                // Example: density 3 and a 72 px top inset give 60 + 72 = 132 px from the top.
                ToastPosition.TOP -> topMargin = margin + (insets?.top ?: 0)
                ToastPosition.BOTTOM -> bottomMargin = margin + (insets?.bottom ?: 0)
                ToastPosition.CENTER -> Unit
            }
        }
    }

    private fun playEnterAnimation(toast: View, position: ToastPosition, activity: Activity) {
        toast.alpha = 0f
        // The toast starts 8dp nearer the screen centre and moves out to its edge; a centred toast
        // only fades.
        toast.translationY = when (position) {
            ToastPosition.TOP -> TRANSLATION_DP.dp(activity).toFloat()
            ToastPosition.CENTER -> 0f
            ToastPosition.BOTTOM -> -TRANSLATION_DP.dp(activity).toFloat()
        }
        toast.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(ANIMATION_DURATION_MS)
            .start()
    }

    private fun findCurrentToast(container: ViewGroup): View? {
        // Only direct children are checked, and the first tagged one is returned.
        for (index in 0 until container.childCount) {
            val child = container.getChildAt(index)
            if (child.getTag(R.id.quarora_toast_tag) == true) {
                return child
            }
        }
        return null
    }

    private fun Int.dp(context: Context): Int {
        // Adding 0.5 rounds to the nearest pixel: 20dp at density 2.75 is 55.5, which gives 55.
        return (this * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    private const val ANIMATION_DURATION_MS = 200L
    private const val EDGE_MARGIN_DP = 20
    private const val TRANSLATION_DP = 8
    private const val WIDTH_RATIO = 0.7f
}
