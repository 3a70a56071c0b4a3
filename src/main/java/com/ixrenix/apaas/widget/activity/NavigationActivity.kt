/*
 * Activity that places a NavigationBar at the top of each screen, with the status bar and the bar
 * both colored by the theme color. onCreate builds the bar and, when a support action bar exists,
 * installs the bar as its custom view. Otherwise both setContentView overloads wrap the page in a
 * vertical LinearLayout with the bar above the content, so the bar must exist before
 * setContentView is called. A title set before onCreate is stored and copied into the bar when the
 * bar is created. The left button runs the back action.
 */
package com.ixrenix.apaas.widget.activity

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.ActionBarContainer
import androidx.appcompat.widget.ActionBarOverlayLayout
import androidx.appcompat.widget.Toolbar
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.navigationbar.NavigationBar
import com.ixrenix.apaas.widget.navigationbar.NavigationBarListener
import com.ixrenix.apaas.widget.theme.CustomAppTheme

/**
 * 适用于 actionBar 为 NavigationBar 的自定义 ui 的 activity .
 */
open class NavigationActivity : BasicActivity(), NavigationBarListener {
    /**
     * The getter gets a different JVM name so it does not clash with the explicit getNavigationBar
     * function.
     */
    @get:JvmName("navigationBarProperty")
    lateinit var navigationBar: NavigationBar

    fun getNavigationBar(): NavigationBar = navigationBar

    private var _navigationBarTitle: String = ""
    var navigationBarTitle: String
        get() {
            // Returns the stored title, unless that is empty and the bar exists; then it returns
            // the bar's own title.
            return if (_navigationBarTitle.isEmpty() && ::navigationBar.isInitialized) navigationBar.title else _navigationBarTitle
        }
        set(value) {
            _navigationBarTitle = value
            // Can be called before onCreate; the stored value is copied into the bar when onCreate
            // creates it.
            if (::navigationBar.isInitialized) navigationBar.title = value
        }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val window = window
        // The status bar color is reused as the bar background below, so both bars show the same
        // theme color.
        window.statusBarColor = CustomAppTheme.getThemeColor(this)
        navigationBar = NavigationBar(this)
        navigationBar.title = navigationBarTitle
        navigationBar.setBackgroundColor(window.statusBarColor)
        navigationBar.setListener(this)

        attachNavigationBar()
    }

    private fun attachNavigationBar() {
        val actionBar = supportActionBar
        // With no support action bar the method returns and the bar stays unattached, so
        // setContentView adds it to the layout instead.
        if (actionBar == null) {
            return
        }

        val layoutParams = ActionBar.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        actionBar.elevation = 0f // 去掉阴影
        actionBar.setDisplayShowCustomEnabled(true) // 显示自定义布局
        actionBar.setDisplayShowTitleEnabled(false) // 不显示标题
        actionBar.setDisplayShowHomeEnabled(false) // 不显示"home_asUp_indicator"
        actionBar.setCustomView(navigationBar, layoutParams)

        // 显示 actionBar
        actionBar.show()

        // 设置content_offset 为 0
        val parent = navigationBar.parent as Toolbar
        // The custom view's parent is the action bar Toolbar; zero insets let the bar span the
        // full width with no start or end gap.
        parent.setContentInsetsAbsolute(0, 0)
    }

    override fun setContentView(layoutResID: Int) {
        // The layout is inflated with a null root, so the root's XML layout params are dropped,
        // and the view overload then adds the bar.
        if (supportActionBar == null || navigationBar.parent == null) {
            setContentView(LayoutInflater.from(this).inflate(layoutResID, null))
        } else {
            super.setContentView(layoutResID)
        }
    }

    override fun setContentView(view: View?) {
        if (supportActionBar == null || navigationBar.parent == null) {
            val container = LinearLayout(this)
            container.orientation = LinearLayout.VERTICAL
            // A second setContentView (a subclass replacing its parent's layout) moves the bar over.
            (navigationBar.parent as? ViewGroup)?.removeView(navigationBar)
            // -1 means MATCH_PARENT; the bar gets a fixed 56dp height converted to pixels, and the
            // content takes the space below it.
            container.addView(navigationBar, ViewGroup.LayoutParams(-1, DisplayUtil.dp2px(56f)))
            container.addView(view, ViewGroup.LayoutParams(-1, -1))
            super.setContentView(container)
        } else {
            super.setContentView(view)
        }
    }

    override fun onClickLeftButton() {
        // The left button acts like the system back action.
        onBackPressed()
    }

    /**
     * Does nothing here; subclasses override it to handle the right button.
     */
    override fun onClickRightButton(v: View) {

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Only in portrait: the loop walks up from the bar's parent to the first
        // ActionBarContainer, or ends at null when there is none.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            var parent = navigationBar.parent
            while (parent != null) {
                if (parent is ActionBarContainer) break

                parent = parent.parent
            }

            val actionBar: ViewGroup.LayoutParams? = (parent as? ActionBarContainer)?.layoutParams
            val params: ActionBarOverlayLayout.LayoutParams? = if (actionBar is ActionBarOverlayLayout.LayoutParams) actionBar else null
            // Nothing changes when no container was found or its layout params are not
            // ActionBarOverlayLayout params.
            params?.rightMargin = 0


        }
    }
}
