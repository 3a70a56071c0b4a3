/*
 * Wraps each screen in a drawer layout. onCreate installs a fixed frame and a themed navigation
 * bar with a round default avatar, and later setContentView calls append the screen's view below
 * that bar. The bar's left button hides the keyboard and opens the drawer. A receiver is
 * registered on the first data load and released in onDestroy; on each broadcast it reloads the
 * avatar from the given file path into both the bar and the drawer header.
 */
package com.ixrenix.quarora.apaas.ui.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ListView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.activity.BasicActivity
import com.ixrenix.apaas.widget.navigationbar.NavigationBar
import com.ixrenix.apaas.widget.navigationbar.NavigationBarListener
import com.ixrenix.apaas.widget.theme.CustomAppTheme
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.util.BitmapUtil
import com.ixrenix.quarora.widget.CircleImageDrawable
import com.ixrenix.quarora.widget.RoundImageView

/**
 * spark新风格基类，容器MainLayout嵌入DrawLayout和NavigationBar。
 * 使用方法：setContentView输入layout，并获取navigationBar及navigationView进行加载
 */
open class SherlockStructActivity : BasicActivity(), NavigationBarListener {
    private lateinit var mainDrawerLayout: DrawerLayout
    private lateinit var mainLayout: LinearLayout
    lateinit var navigationBar: NavigationBar
    lateinit var navigationView: NavigationView
    var logoChangeReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calls the superclass directly because this class's own setContentView overrides add into
        // mainLayout, which is not yet assigned here.
        super.setContentView(R.layout.activity_sherlock_struct)
        mainDrawerLayout = findViewById(R.id.main_drawer_layout)
        mainLayout = findViewById(R.id.main_layout)
        navigationView = findViewById(R.id.side_navigation)
        // 设置自适应状态栏
        window.statusBarColor = CustomAppTheme.getThemeColor(this)
        // 设置容器的导航栏
        navigationBar = NavigationBar(this)
        // Reads the status bar colour set just above, so these two steps must stay in this order.
        navigationBar.setBackgroundColor(window.statusBarColor)
        navigationBar.listener = this
        // The bar is added before any subclass content, so it stays at the top of mainLayout; the
        // 56f dp height is converted to pixels.
        mainLayout.addView(navigationBar, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(56f)))

        //默认左上角头像
        val options = BitmapFactory.Options()
        options.inSampleSize = 1
        val bitmap = BitmapFactory.decodeResource(this.resources, com.ixrenix.apaas.vm.R.drawable.head_default, options)
        val headDrawable = CircleImageDrawable(bitmap)
        navigationBar.setLeftButton(headDrawable)

        // Unlocks the drawer by default; subclasses can call closeDrawer to lock it.
        openDrawer()
    }

    override fun onClickRightButton(targetView: View) {}

    override fun setContentView(layoutResID: Int) {
        // The view is inflated with no parent, so the layout's root layout attributes are not
        // applied when it is added.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null))
    }

    override fun setContentView(view: View?) {
        // Requires super.onCreate to have run first, since mainLayout is lateinit and throws if
        // read earlier.
        mainLayout.addView(view)
    }

    override fun onResumeLoadData(firstLoad: Boolean) {
        super.onResumeLoadData(firstLoad)
        // Only the first load registers the receiver; the null check inside also guards against a
        // second registration.
        if (!firstLoad) {
            return
        }
        registerLogoChangeBroadcast()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterLogoChangeBroadcast()
    }

    override fun onClickLeftButton() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm != null) {
            imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
        }
        mainDrawerLayout.openDrawer(GravityCompat.START)
    }

    fun setHeaderLogo(bitmap: Bitmap) {
        var bitmap: Bitmap? = bitmap
        // Crops a centred square: a 400x300 bitmap gives length 300, x offset 50 and y offset 0.
        val length: Int = Math.min(bitmap!!.width, bitmap.height)
        bitmap = Bitmap.createBitmap(
            bitmap,
            (bitmap.width - length) / 2,
            (bitmap.height - length) / 2,
            length,
            length
        )
        val finalBitmap = BitmapUtil.fitBitmap(this, bitmap, 36)
        navigationBar.setLeftButton(CircleImageDrawable(finalBitmap))
        // The same fitted bitmap is shown in the drawer header, so the bar and drawer avatars stay
        // in sync.
        val imageView = navigationHead.findViewById<View>(R.id.portrait_img) as RoundImageView
        imageView.setImageBitmap(finalBitmap)
    }

    fun closeDrawer() {
        mainDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    fun openDrawer() {
        mainDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    val navigationBody: ListView
        get() = navigationView.findViewById(R.id.main_nav_list)
    val navigationHead: ConstraintLayout
        get() = navigationView.findViewById(R.id.nav_head_layout)

    private fun registerLogoChangeBroadcast() {
        if (logoChangeReceiver == null) {
            logoChangeReceiver = LogoChangeReceiver()
            val filter = IntentFilter()
            filter.addAction("logo_refresh")
            registerReceiver(logoChangeReceiver, filter)
        }
    }

    private fun unregisterLogoChangeBroadcast() {
        if (logoChangeReceiver != null) unregisterReceiver(logoChangeReceiver)
        // Cleared afterwards so a later registration creates a new receiver.
        logoChangeReceiver = null
    }

    inner class LogoChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val path = intent.getStringExtra("avatar_path")
            if (path.isNullOrEmpty()) return
            val options = BitmapFactory.Options()
            // A sample size of 2 halves each side, so an 800x600 file decodes to 400x300; a null
            // decode is ignored.
            options.inSampleSize = 2
            val firstBitmap = BitmapFactory.decodeFile(path, options) ?: return
            setHeaderLogo(firstBitmap)
        }
    }
}
