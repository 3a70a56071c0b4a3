/*
 * Hosts a full-screen panel around a SmartAgentWebView inside an activity's decor view, sliding it
 * up from the bottom on show and down on dismissal. show attaches the view, requests insets, hooks
 * the back dispatcher, starts the H5 load and then plays the enter animation once layout supplies
 * a real height. The back callback and the web view's close request both route into dismissSafely.
 * It runs its exit only once, then detaches the panel, releases the web view and fires
 * onDismissed.
 */
package com.ixrenix.quarora.apaas.agent

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * 智能体面板容器，承载 H5 智能体的 [SmartAgentWebView]。
 *
 * - 铺满添加到 Activity 的 DecorView；
 * - 从底部上滑进入、向下滑出关闭；
 * - 为系统栏留出内边距；
 * - 返回键关闭面板。
 */
class SmartAgentPanelView(context: Context) : FrameLayout(context) {

  /** 面板被实际移除后的回调 */
  var onDismissed: (() -> Unit)? = null

  /**
   * Created in init and nulled by releaseWebView after the exit animation, so the ?. calls
   * elsewhere become no-ops afterwards.
   */
  private var webView: SmartAgentWebView? = null
  /**
   * Kept so dismissSafely can unregister it; stays null when the activity is not a
   * ComponentActivity.
   */
  private var backCallback: OnBackPressedCallback? = null
  /**
   * Set when the exit begins and not cleared afterwards, so repeated back presses or close
   * requests during the animation start only one exit.
   */
  private var isDismissing = false

  init {
    // 不透明白色背景
    setBackgroundColor(Color.WHITE)

    // 为系统栏留出上下内边距
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
      val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
      // Padding goes on the panel itself, so the full-size web view child sits between the status
      // and navigation bars; insets are returned unconsumed.
      v.setPadding(0, bars.top, 0, bars.bottom)
      insets
    }

    // The web view's own close request uses the same guarded dismissal as the back key.
    webView = SmartAgentWebView(context).apply {
      onCloseRequest = { dismissSafely() }
      this@SmartAgentPanelView.addView(
        this,
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
      )
    }
  }

  /**
   * 在 [activity] 内前台显示面板并加载 H5 资源。
   */
  fun show(
    activity: Activity,
    localEntryPath: String,
    h5Context: SmartAgentConfig.H5Context,
    debugUrl: String
  ) {
    if (activity.isFinishing || activity.isDestroyed) return
    // 已在某 parent 中则先移除
    (parent as? ViewGroup)?.removeView(this)
    // The panel has already been detached from any old parent even if this returns.
    val decor = activity.window.decorView as? ViewGroup ?: return

    // 添加到根视图末尾
    decor.addView(this, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    // The insets listener only runs on dispatch, so a fresh attach needs a new request to get its
    // padding.
    ViewCompat.requestApplyInsets(this)

    registerBackCallback(activity)

    // 加载 H5
    webView?.loadAgentH5(debugUrl, localEntryPath, h5Context)

    // 进入动画：从底部上滑
    playEnterAnimation()
  }

  private fun playEnterAnimation() {
    // 首次布局后才有正确的 height，在布局回调里开始动画
    visibility = View.INVISIBLE
    // One-shot listener: it removes itself on the first layout so later passes, such as inset
    // padding changes, don't restart the slide. With a height of 2000 the panel starts at
    // translationY 2000, just below its place, and eases to 0 over 300 ms.
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
      override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
      ) {
        removeOnLayoutChangeListener(this)
        translationY = height.toFloat()
        visibility = View.VISIBLE
        animate()
          .translationY(0f)
          .setDuration(ANIM_DURATION_MS)
          .setInterpolator(DecelerateInterpolator())
          .start()
      }
    })
  }

  /**
   * 安全关闭面板：滑出动画 + 移除自己。
   */
  fun dismissSafely() {
    // parent == null covers a panel never shown or already removed.
    if (isDismissing || parent == null) return
    isDismissing = true

    // 解注册返回回调
    backCallback?.remove()
    backCallback = null

    animate()
      .translationY(height.toFloat())
      .setDuration(ANIM_DURATION_MS)
      .setInterpolator(AccelerateInterpolator())
      .withEndAction {
        (parent as? ViewGroup)?.removeView(this)
        // Children are detached and the web view released only after the slide finishes, then the
        // listener is told.
        releaseWebView()
        onDismissed?.invoke()
      }
      .start()
  }

  // ---- 返回键处理 ----
  private fun registerBackCallback(activity: Activity) {
    val comp = activity as? ComponentActivity ?: return
    val callback = object : OnBackPressedCallback(true) {
      override fun handleOnBackPressed() {
        dismissSafely()
      }
    }
    // Passing the activity as lifecycle owner lets the dispatcher drop the callback when it is
    // destroyed.
    comp.onBackPressedDispatcher.addCallback(comp, callback)
    backCallback = callback
  }

  private fun releaseWebView() {
    // 移除子视图并释放 WebView
    removeAllViews()
    webView?.release()
    webView = null
  }

  private companion object {
    const val ANIM_DURATION_MS = 300L
  }
}
