/*
 * Runs a scanning screen that reads codes from the camera, from a picked gallery image, or through
 * bluetooth and NFC fragments, and reports results to the delegate held by ScanCaptureResult.
 * onCreate reads the launch extras and picks one of four layouts: a tab bar for several sources,
 * bluetooth only, NFC only, or camera only. Tab clicks swap the shared fragment_container between
 * an inflated camera view and the two fragments, so that at most one RemoteView is alive at a
 * time. Camera and album results pass through handleScanResult, while the tip callback registered
 * in onCreate closes the screen on a status of 0. currentTab decides which UI shows tips and which
 * path closes the activity.
 */
package com.google.zxing.extra

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.google.zxing.BeepManager
import com.google.zxing.ViewfinderView
import com.google.zxing.camera.CameraConfigurationUtils
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.manager.IconDataManager

import java.util.WeakHashMap

class HwScannerCaptureActivity : NavigationActivity() {
    companion object {
        private const val TAG = "HwScannerCaptureActivity"
        private const val CODE_GALLERY_REQUEST = 233

        /**
         * Tab ids stored in currentTab. The tip callback and the tab click handlers compare
         * against them to route UI updates and to skip reloading a tab that is already showing.
         */
        private const val TAB_CAMERA = 0
        private const val TAB_BLUETOOTH = 1
        private const val TAB_NFC = 2
    }

    private var remoteScanView: RemoteView? = null
    private var beepManager: BeepManager? = null
    private var mOrientationListener: OrientationEventListener? = null

    private var detailKey: TextView? = null
    private var detailText: TextView? = null
    private var detailTip: TextView? = null
    private var flashBtn: TextView? = null
    private var statusText: TextView? = null

    /**
     * Scan rectangle read back from the viewfinder by positionOverlayElements.
     * repositionResultLayout places the result banner against it and does nothing while it is
     * null.
     */
    private var scanFrame: android.graphics.Rect? = null

    /**
     * Gate for camera results. setScanGap clears it for 2 seconds after each accepted result, so
     * repeated frames of the same code are ignored during that window.
     */
    private var resultEnable = true

    private var hasBluetooth: Boolean = false
    private var scanSources: List<String> = listOf("camera")
    private var isMixedMode: Boolean = false
    private var isMultiSelect: Boolean = false
    private var currentTab: Int = TAB_CAMERA
    private var bluetoothFragment: BluetoothScanFragment? = null
    private var nfcFragment: NfcScanFragment? = null
    /**
     * Top system-bar inset from the window insets listener. It is added to each view's original
     * top margin.
     */
    private var statusBarAndNotchHeight = 0
    /**
     * Remembers each view's top margin from before any inset was applied, so repeated inset passes
     * do not add the inset twice. Weak keys let views dropped by container swaps be collected.
     */
    private val baseTopMargins = WeakHashMap<View, Int>()

    /**
     * Groups the views of one tab with the icon name used to redraw it in the selected or
     * unselected colour.
     */
    private data class TabViews(val view: View, val icon: ImageView, val text: TextView, val indicator: View, val iconName: String)

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        enableEdgeToEdge()

        hasBluetooth = intent.getBooleanExtra("hasBluetooth", false)
        isMixedMode = intent.getBooleanExtra("isMixedMode", false)
        isMultiSelect = intent.getBooleanExtra("isMultiSelect", false)

        // Picks the sources in this order: a non-empty "scanSources" list, else a non-empty
        // "firstSource" wrapped in a list, else camera alone.
        scanSources = intent.getStringArrayListExtra("scanSources")?.takeIf { it.isNotEmpty() }
            ?: intent.getStringExtra("firstSource")?.takeIf { it.isNotEmpty() }?.let { listOf(it) }
            ?: listOf("camera")

        // Tip callback with status 0 meaning success. On NFC the tip goes to the fragment,
        // otherwise to the camera banner. Any other status only updates the UI and leaves the
        // screen open.
        ScanCaptureResult.setScanTipCallback { key, result, tip, status ->
            if (currentTab == TAB_NFC) {
                nfcFragment?.onNfcTipResult(key, result, tip, status)
            } else {
                updateScanTipView(key, result, tip, status)
            }
            if (status == 0) {
                // The beep plays only for camera, since the other tabs have their own success UI.
                if (currentTab == TAB_CAMERA) beepManager?.playBeepSoundAndVibrate()
                // With continuous scanning, bluetooth and NFC stay open after a success, but the
                // camera tab still falls through and closes.
                ScanCaptureResult.getDelegate()?.let { if (it.isContinueScan() && currentTab != TAB_CAMERA) return@setScanTipCallback }
                if (currentTab == TAB_NFC) {
                    // 延迟 2s 让用户看到成功画面后关闭
                    val delay = 2000L
                    nfcFragment?.view?.postDelayed({
                        ScanCaptureResult.getDelegate()?.onScanComplete()
                        ScanCaptureResult.cleanDelegate()
                        releaseRemoteScanView()
                        finish()
                    }, delay)
                } else {
                    ScanCaptureResult.getDelegate()?.onScanComplete()
                    ScanCaptureResult.cleanDelegate()
                    releaseRemoteScanView()
                    finish()
                }
            }
        }

        // Duplicates are removed so that, for example, ["camera","camera"] counts as one source
        // and gets the camera-only layout without tabs.
        val distinctSources = scanSources.distinct()

        // Branch order matters. Several sources win over hasBluetooth, and hasBluetooth wins over
        // a single "nfc" source. Only when none match does the plain camera layout load.
        when {
            distinctSources.size > 1 -> {
                setContentView(R.layout.hw_scanner_capture)
                setupNavigationBar()
                setupTabBar(distinctSources)
                val firstSource = distinctSources.first()
                // The initial tab follows the first distinct source. Any unrecognised name falls
                // back to the camera.
                when (firstSource) {
                    "bluetooth" -> { currentTab = TAB_BLUETOOTH; loadBluetoothFragment() }
                    "nfc"       -> { currentTab = TAB_NFC; loadNfcInContainer() }
                    else        -> { currentTab = TAB_CAMERA; loadCameraInContainer(icicle) }
                }
            }
            hasBluetooth -> {
                currentTab = TAB_BLUETOOTH
                setContentView(R.layout.hw_scanner_capture)
                setupNavigationBar()
                loadBluetoothFragment()
                findViewById<View>(R.id.tab_bar).visibility = View.GONE
            }
            distinctSources.contains("nfc") -> {
                currentTab = TAB_NFC
                setContentView(R.layout.hw_scanner_capture)
                setupNavigationBar()
                loadNfcInContainer()
                findViewById<View>(R.id.tab_bar).visibility = View.GONE
            }
            else -> setupCameraOnlyMode(icicle)
        }
        getNavigationBar().visibility = View.GONE

        val contentView = window.decorView.findViewById<View>(android.R.id.content)
        // Records the top inset and re-applies it to the back/album buttons and to the fragment
        // root. The bottom inset becomes content padding so the tab bar clears the system
        // navigation bar. The insets are returned unconsumed for child views.
        ViewCompat.setOnApplyWindowInsetsListener(contentView) { _, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            statusBarAndNotchHeight = insets.top
            updateTopInsetForActionButtons()
            updateTopInsetForBluetoothFragmentRoot()
            contentView.setPadding(0, 0, 0, insets.bottom)
            contentView.fitsSystemWindows = false
            windowInsets
        }
    }

    private fun setupCameraOnlyMode(icicle: Bundle?) {
        beepManager = BeepManager(this)
        // Only the exact readings -1, 0 and 360 set the camera flag to true, and 180 or 270 set it
        // to false. Any other angle leaves the flag as it was.
        mOrientationListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                when (orientation) {
                    -1, 360, 0   -> CameraConfigurationUtils.setFlag(true)
                    180, 270     -> CameraConfigurationUtils.setFlag(false)
                }
            }
        }.apply { enable() }
        setCaptureLayout()
        // Must follow setCaptureLayout, because addScanZone looks up the rim and viewfinder views
        // that the layout provides.
        addScanZone(icicle)
        positionOverlayElements()
    }

    /**
     * Despite its name, this only creates the beep manager and orientation listener for the tabbed
     * and fragment layouts. The camera view itself is built later by loadCameraInContainer.
     */
    private fun setupNavigationBar() {
        beepManager = BeepManager(this)
        mOrientationListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                when (orientation) {
                    -1, 360, 0   -> CameraConfigurationUtils.setFlag(true)
                    180, 270     -> CameraConfigurationUtils.setFlag(false)
                }
            }
        }.apply { enable() }
    }

    /** 绑定相机视图的控件引用 */
    private fun bindCameraViews(root: View) {
        detailKey  = root.findViewById(R.id.scan_detail_key)
        detailText = root.findViewById(R.id.scan_detail_text)
        detailTip  = root.findViewById(R.id.scan_detail_tip)
        flashBtn   = root.findViewById(R.id.flash_light_btn)
        statusText = root.findViewById(R.id.status_view)

        statusText?.text = getString(R.string.msg_default_status).translate()

        flashBtn?.text = "轻触点亮".translate()
        // The label is swapped according to the light state read before switchLight is called. The
        // new text therefore describes the next tap's action.
        flashBtn?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                if (remoteScanView?.lightStatus == true) {
                    flashBtn?.text = "轻触点亮".translate()
                } else {
                    flashBtn?.text = "轻触灭灯".translate()
                }
                remoteScanView?.switchLight()
            }
        })
    }

    /** 绑定相机视图额外按钮（返回、相册、icon） */
    private fun setupCameraOverlayButtons(root: View) {
        // 返回按钮
        root.findViewById<ImageView>(R.id.btn_back)?.apply {
            setImageBitmap(IconDataManager.getIconOrigin(this@HwScannerCaptureActivity, "chevron-left-f", getColor(R.color.text1), 18, false))
            setOnClickListener { onBackPressed() }
        }
        // 相册按钮
        if ("0" == intent.getStringExtra("forbidAlbumScan")) {
            root.findViewById<View>(R.id.btn_album)?.apply {
                visibility = View.VISIBLE
                setOnClickListener { scanAlbumImage() }
            }
        }
        // Applies the current top inset right away, because the insets listener may already have
        // run before these buttons existed.
        updateTopInsetForActionButtons()
    }

    private fun setupTabBar(sources: List<String>) {
        val tabBar = findViewById<LinearLayout>(R.id.tab_bar)
        tabBar.visibility = View.VISIBLE

        val colorSelected   = getColor(R.color.white)
        // Translucent white, used for icon and text of unselected tabs.
        val colorUnselected = 0xA3FFFFFF.toInt()

        val cameraTabView = TabViews(
            view = findViewById(R.id.tab_camera),
            icon = findViewById(R.id.tab_camera_icon),
            text = findViewById(R.id.tab_camera_text),
            indicator = findViewById(R.id.tab_camera_indicator),
            iconName = "scan-code"
        )
        val bluetoothTabView = TabViews(
            view = findViewById(R.id.tab_bluetooth),
            icon = findViewById<ImageView>(R.id.tab_bluetooth_icon),
            text = findViewById<TextView>(R.id.tab_bluetooth_text),
            indicator = findViewById(R.id.tab_bluetooth_indicator),
            iconName = "bluetooth"
        )
        val nfcTabView = TabViews(
            view = findViewById(R.id.tab_nfc),
            icon = findViewById<ImageView>(R.id.tab_nfc_icon),
            text = findViewById<TextView>(R.id.tab_nfc_text),
            indicator = findViewById(R.id.tab_nfc_indicator),
            iconName = "card-nfc"
        )

        val allTabs = mapOf("camera" to cameraTabView, "bluetooth" to bluetoothTabView, "nfc" to nfcTabView)
        // Unknown source names are dropped. Tab order follows the source order, not the layout's
        // order.
        val activeTabs = sources.mapNotNull { allTabs[it] }

        // All three tabs are taken out of the bar and only the active ones are re-added at their
        // index. A tab whose source is absent is therefore never shown, even though it still gets
        // a click listener below.
        for (tab in listOf(cameraTabView, bluetoothTabView, nfcTabView)) {
            tabBar.removeView(tab.view)
        }
        activeTabs.forEachIndexed { index, tab ->
            tabBar.addView(tab.view, index)
            // Two or more tabs share the width equally through weight 1. A single tab keeps its
            // own size and loses its end margin.
            if (activeTabs.size > 1) {
                tab.view.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            } else {
                (tab.view.layoutParams as? LinearLayout.LayoutParams)?.let { lp ->
                    lp.marginEnd = 0
                    tab.view.layoutParams = lp
                }
            }
        }

        cameraTabView.view.setOnClickListener {
            if (currentTab != TAB_CAMERA) {
                currentTab = TAB_CAMERA
                applySelection(activeTabs, colorSelected, colorUnselected, cameraTabView)
                loadCameraInContainer(null)
            }
        }
        bluetoothTabView.view.setOnClickListener {
            if (currentTab != TAB_BLUETOOTH) {
                currentTab = TAB_BLUETOOTH
                applySelection(activeTabs, colorSelected, colorUnselected, bluetoothTabView)
                loadBluetoothFragment()
            }
        }
        nfcTabView.view.setOnClickListener {
            if (currentTab != TAB_NFC) {
                currentTab = TAB_NFC
                applySelection(activeTabs, colorSelected, colorUnselected, nfcTabView)
                loadNfcInContainer()
            }
        }

        // Highlights the first active tab. When no source maps to a tab, nothing is selected.
        val firstTab = activeTabs.firstOrNull() ?: return
        applySelection(activeTabs, colorSelected, colorUnselected, firstTab)
    }

    private fun applySelection(
        activeTabs: List<TabViews>,
        colorSelected: Int,
        colorUnselected: Int,
        selected: TabViews
    ) {
        for (tab in activeTabs) {
            // Identity comparison, so only the exact TabViews instance passed in is highlighted.
            val isSelected = tab === selected
            tab.icon.setImageBitmap(
                IconDataManager.getIcon(
                    this,
                    tab.iconName,
                    if (isSelected) colorSelected else colorUnselected,
                    20
                )
            )
            tab.text.setTextColor(if (isSelected) colorSelected else colorUnselected)
            tab.indicator.visibility = if (isSelected) View.VISIBLE else View.GONE
        }
    }

    /**
     * 切换到相机模式：清理蓝牙/NFC Fragment 并加载相机视图
     */
    private fun loadCameraInContainer(icicle: Bundle?) {
        // 清理蓝牙 Fragment
        bluetoothFragment?.let {
            it.clearDelegateState()
            // commitAllowingStateLoss lets the swap run even after state has been saved, at the
            // cost of not restoring the change.
            supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
            bluetoothFragment = null
        }
        // 清理 NFC Fragment
        nfcFragment?.let {
            supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
            nfcFragment = null
        }

        val container = findViewById<FrameLayout>(R.id.fragment_container)
        // Clears views left by an earlier camera inflation before adding a fresh one.
        container.removeAllViews()

        // 把相机视图 inflate 到容器 FrameLayout 中
        val cameraRoot = LayoutInflater.from(this).inflate(R.layout.fragment_camera_scan, container, false)
        container.addView(cameraRoot)

        // 绑定相机视图的控件引用
        bindCameraViews(cameraRoot)
        setupCameraOverlayButtons(cameraRoot)
        // Posted so the margins are recomputed after the new view has been attached and laid out.
        container.post { updateTopInsetForActionButtons() }

        // 创建扫码视图
        releaseRemoteScanView()
        addScanZone(icicle)
        remoteScanView?.onStart()
        remoteScanView?.onResume()
        positionOverlayElements()
    }

    private fun loadBluetoothFragment() {
        // 先释放旧的扫码视图
        releaseRemoteScanView()

        findViewById<FrameLayout>(R.id.fragment_container).removeAllViews()
        // Only the reference is dropped. The replace transaction below removes the NFC fragment
        // from the container.
        nfcFragment = null

        bluetoothFragment = BluetoothScanFragment.newInstance(isMultiSelect)?.apply {
            onDeviceSelected = { result -> handleBluetoothResult(result) }
        }
        // Cancelling in the fragment completes and clears the delegate, then closes the screen.
        bluetoothFragment?.onCancelled = {
            ScanCaptureResult.getDelegate()?.onScanComplete()
            ScanCaptureResult.cleanDelegate()
            finish()
        }
        // runOnCommit applies the top inset once the fragment's view exists, which the insets
        // listener alone cannot guarantee.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, bluetoothFragment!!)
            .runOnCommit {
                Log.d(TAG, "run on commit update bt root")
                updateTopInsetForBluetoothFragmentRoot()
            }
            .commitAllowingStateLoss()
    }

    private fun loadNfcInContainer() {
        releaseRemoteScanView()
        bluetoothFragment?.let {
            it.clearDelegateState()
            supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
            bluetoothFragment = null
        }
        findViewById<FrameLayout>(R.id.fragment_container).removeAllViews()

        nfcFragment = NfcScanFragment.newInstance()?.apply {
            // Single-shot only when a delegate exists and is not continuous. Without a delegate it
            // stays false.
            singleShotMode = ScanCaptureResult.getDelegate()?.let { !it.isContinueScan() } ?: false
        }
        nfcFragment?.onCancelled = {
            ScanCaptureResult.getDelegate()?.onScanComplete()
            ScanCaptureResult.cleanDelegate()
            finish()
        }
        nfcFragment?.onResultRead = { result ->
            handleNfcDirectResult(result)
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, nfcFragment!!)
            .runOnCommit {
                Log.d(TAG, "run on commit update nfc root")
                updateTopInsetForBluetoothFragmentRoot()
            }
            .commitAllowingStateLoss()
    }

    /**
     * NFC 直接读取结果：不经过 matchapi，直接将 result 作为扫码结果处理。
     */
    private fun handleNfcDirectResult(result: String) {
        // Without a delegate the result is dropped, and the fragment shows no success.
        val delegate = ScanCaptureResult.getDelegate() ?: return
        delegate.handleScanResult(result)
        // 触发 result UI 展示
        nfcFragment?.onNfcDirectSuccess(result)
        // 非连续扫描时延迟 2s 让用户看到成功画面再关闭
        if (!delegate.isContinueScan()) {
            nfcFragment?.view?.postDelayed({
                delegate.onScanComplete()
                ScanCaptureResult.cleanDelegate()
                releaseRemoteScanView()
                finish()
            }, 2000L)
        }
    }

    /**
     * Bluetooth results always close the screen, whatever the delegate's continuous setting.
     */
    private fun handleBluetoothResult(resultJson: String) {
        val delegate = ScanCaptureResult.getDelegate() ?: return
        delegate.handleScanResult(resultJson)
        delegate.onScanComplete()
        ScanCaptureResult.cleanDelegate()
        releaseRemoteScanView()
        finish()
    }

    override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "activity on resume")
        remoteScanView?.onResume()
    }

    override fun onStart() {
        super.onStart()
        ApplicationContext.setDialogActivity(this)
        remoteScanView?.onStart()
    }

    override fun onPause() {
        super.onPause()
        // Scan-view lifecycle failures are caught and logged, so the activity's own pause and stop
        // still complete.
        try { remoteScanView?.onPause() } catch (e: Exception) { e.printStackTrace() }
    }

    override fun onStop() {
        super.onStop()
        ApplicationContext.setDialogActivity(null)
        try { remoteScanView?.onStop() } catch (e: Exception) { e.printStackTrace() }
    }

    override fun onBackPressed() {
        // The delegate is completed and cleared after the default back handling. This runs whether
        // back came from the system or from the overlay button.
        super.onBackPressed()
        ScanCaptureResult.getDelegate()?.onScanComplete()
        ScanCaptureResult.cleanDelegate()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Forwards new intents to the NFC fragment, if one is loaded, so it can read tags
        // delivered to this activity.
        nfcFragment?.onNfcIntent(intent)
    }

    /** 连续扫码 */
    private fun setContinuously(builder: RemoteView.Builder): RemoteView.Builder {
        val delegate = ScanCaptureResult.getDelegate()
        // Continuous scanning only when a delegate exists and asks for it. It is off otherwise.
        return if (delegate != null && delegate.isContinueScan()) {
            builder.setContinuouslyScan(true)
        } else {
            builder.setContinuouslyScan(false)
        }
    }

    /**
     * Only the flag is written here. The re-enable is posted to the main looper 2 seconds later.
     */
    @Synchronized
    private fun setScanGap() {
        resultEnable = false
        Handler(Looper.getMainLooper()).postDelayed({ resultEnable = true }, 2000)
    }

    /**
     * Builds a scan view whose bounding box comes from getRect. It fills the rim container, and
     * the viewfinder overlay is given the same rect so the drawn frame matches the decode area.
     */
    private fun addScanZone(bundle: Bundle?) {
        Log.d(TAG, "hw scanner size: height ${resources.displayMetrics.heightPixels} width ${resources.displayMetrics.widthPixels}")
        val rim = findViewById<FrameLayout>(R.id.rim)
        Log.d(TAG, "rim size: height ${rim.measuredHeight} width ${rim.measuredWidth}")
        val scanRect = getRect()
        Log.d(TAG, "get actionbar height ${actionBar?.height.toString()}")
        Log.d(TAG, "got scanRect")
        remoteScanView = setContinuously(RemoteView.Builder().setContext(this).setBoundingBox(scanRect))
            .setFormat(8191).build()
        Log.d(TAG, "add remote view")
        remoteScanView?.onCreate(bundle)
        rim.addView(remoteScanView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        findViewById<ViewfinderView>(R.id.viewfinder_view).cameraRect = scanRect
        remoteScanView?.setOnResultCallback { result ->
            Log.d(TAG, "got hw scan result ${result.size}")
            // Only the first decoded code is used, and only when the gate is open. The gate is
            // closed right after so duplicates within 2 seconds are ignored.
            if (result.isNotEmpty()) {
                val text = result[0].showResult
                if (resultEnable) {
                    Log.d(TAG, "get hw result: ${text}")
                    handleScanResult(text)
                    setScanGap()
                }
            }
        }
    }

    private fun getRect(): Rect {
        val resId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // Reads the platform dimension by name. A missing resource counts as 0.
        val navBarHeight = if (resId > 0) resources.getDimensionPixelSize(resId) else 0
        val metrics = resources.displayMetrics
        val density = metrics.density
        val scrW = metrics.widthPixels
        val scrH = metrics.heightPixels

        // 可用高度（减掉导航栏和底部标签栏）
        val availH = scrH - navBarHeight - if (scanSources.distinct().size > 1) (100 * density).toInt() else 0

        // 正方形边长 = 屏幕高度 / 3，居中放置
        val side = scrH / 3
        val left = (scrW - side) / 2
        val top  = (availH - side) / 2

        val rect = android.graphics.Rect()
        rect.left = left; rect.right = left + side
        rect.top = top;   rect.bottom = top + side
        Log.d(TAG, "get scan rect : ${rect.left},${rect.top},${rect.right},${rect.bottom}")
        return rect
    }

    private fun setCaptureLayout() {
        // Camera-only mode uses the camera layout as the whole content view, so views are bound
        // from the decor view instead of a container.
        setContentView(R.layout.fragment_camera_scan)
        bindCameraViews(window.decorView)
        setupCameraOverlayButtons(window.decorView)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = super.onOptionsItemSelected(item)

    fun scanAlbumImage() {
        val requestCode = PermissionRequestUtil.getRequestCode()
        // The picker opens only after the permission is granted. A refusal shows a toast and
        // nothing else.
        PermissionRequestUtil.addRequestPermission(requestCode, Manifest.permission.READ_EXTERNAL_STORAGE) { granted, _ ->
            if (granted) {
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_PICK
                startActivityForResult(intent, CODE_GALLERY_REQUEST)
            } else {
                Toast.makeText(this, "未能获取读取相册权限".translate(), Toast.LENGTH_SHORT).show()
            }
            true
        }.ensurePermissionGranted(requestCode, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled picks are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == CODE_GALLERY_REQUEST) {
            val uri = data?.data
            if (uri == null) {
                Toast.makeText(this, "无法解析需要识别的图片".translate(), Toast.LENGTH_SHORT).show()
                return
            }
            val photo = MediaStore.Images.Media.getBitmap(this.contentResolver, uri)
            // Decodes the picked bitmap in photo mode. The first code's originalValue then goes
            // through the same matchapi-aware path as camera results, with no 2-second gate.
            val result = ScanUtil.decodeWithBitmap(
                this, photo,
                HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create()
            )
            if (result?.isNotEmpty() == true && result[0] != null && result[0].originalValue.isNotEmpty()) {
                Log.d(TAG, "get photo scan value: ${result[0].originalValue}")
                handleScanResult(result[0].originalValue)
            } else {
                Toast.makeText(this, "无法识别图片中的二维码/条码".translate(), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun getFileUri(uri: Uri?): Uri? {
        var finalUri = uri
        try {
            // A null uri throws here and is caught, so null is returned unchanged.
            val scheme = finalUri!!.scheme
            // Only file: uris are looked up. Any other scheme is returned as given.
            if ("file" == scheme) {
                val path = finalUri.encodedPath
                if (path != null) {
                    val decodedPath = Uri.decode(path)
                    val cursor = this.contentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        arrayOf("_id"),
                        "(_data=?)",
                        arrayOf(decodedPath), null
                    )!!
                    var id = 0
                    cursor.moveToFirst()
                    // Keeps the id of the last matching row. An id of 0 means no match, and the
                    // original uri is kept.
                    while (!cursor.isAfterLast) {
                        id = cursor.getInt(cursor.getColumnIndex("_id"))
                        cursor.moveToNext()
                    }
                    if (id != 0) {
                        val contentUri = Uri.parse("content://media/external/images/media/$id")
                        if (contentUri != null) finalUri = contentUri
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return finalUri
    }

    private fun handleScanResult(result: String) {
        // A result arriving while a matchapi call runs is discarded, not queued.
        if (ScanCaptureResult.isMatchApiInProgress()) {
            Log.d(TAG, "Discarding scan result: matchapi is in progress")
            return
        }
        // 存在 matchapi 执行器时，先走 matchapi
        val runner = ScanCaptureResult.getMatchApiRunner()
        // When a matchapi runner is registered, the result is handed to it tagged "camera" and
        // nothing is shown or closed here.
        if (runner != null) {
            runner.runMatchApi(result, "camera")
            return
        }
        handleScanResultDirect(result)
    }

    private fun handleScanResultDirect(result: String) {
        beepManager?.playBeepSoundAndVibrate()
        // The raw result is shown first, then replaced by the delegate's tips below.
        updateScanTipView(result, "", "", 0)
        if (ScanCaptureResult.getDelegate() == null) return
        val tips = ScanCaptureResult.getDelegate().handleScanResult(result)
        if (tips.size == 3) {
            // Three tips map to a banner status. An empty first tip gives 2 (error), else an empty
            // third tip gives 0 (success), else 1 (warning). For example ["A","B",""] gives 0, and
            // ["A","B","C"] gives 1.
            val status = if (tips[0] == "") 2 else if (tips[2] == "") 0 else 1
            updateScanTipView(tips[0], tips[1], tips[2], status)
        } else {
            if (result.isNotEmpty()) {
                updateScanTipView(result, "", "", 0)
            } else if (result.isBlank()) {
                updateScanTipView(result, "", "无法识别图片中的二维码/条码".translate(), 1)
            }
        }
        // 连续扫描时直接返回，不关闭当前 Activity
        if (ScanCaptureResult.getDelegate()?.isContinueScan() == true) return
        ScanCaptureResult.getDelegate()?.onScanComplete()
        ScanCaptureResult.cleanDelegate()
        releaseRemoteScanView()
        finish()
    }

    private fun updateScanTipView(key: String, result: String, tip: String, status: Int) {
        // Every call schedules its own hide 3 seconds later on the thread's looper. Earlier
        // scheduled hides are not cancelled.
        Handler().postDelayed({ hideDetailView() }, 3000)
        showDetailView(key, result, tip, status)
    }

    private fun showDetailView(key: String, result: String, tip: String, status: Int) {
        // Returns silently when the camera layout is absent, as on the bluetooth and NFC tabs.
        val layout = findViewById<LinearLayout>(R.id.layout_scan_result) ?: return
        layout.visibility = View.VISIBLE
        // Blank fields are skipped and keep the hidden state left by hideDetailView. Only
        // non-blank parts become visible.
        if (!result.isBlank()) { detailText!!.apply { visibility = View.VISIBLE; text = result } }
        if (!key.isBlank())    { detailKey!!.apply  { visibility = View.VISIBLE; text = key    } }
        if (!tip.isBlank())    { detailTip!!.apply  { visibility = View.VISIBLE; text = tip    } }
        // Status 1 gives the warning colour and 2 the error colour. Any other value, including 0,
        // gives the success colour.
        val bgColor = when (status) {
            1 -> resources.getColor(R.color.warning)
            2 -> resources.getColor(R.color.error)
            else -> resources.getColor(R.color.success)
        }
        (layout.background as? GradientDrawable)?.setColor(ColorStateList.valueOf(bgColor))
        // The banner's height may change with its text, so its offset above the scan frame is
        // recomputed.
        repositionResultLayout()
    }

    private fun hideDetailView() {
        findViewById<LinearLayout>(R.id.layout_scan_result)?.visibility = View.GONE
        detailText?.visibility = View.GONE
        detailKey?.visibility  = View.GONE
        detailTip?.visibility  = View.GONE
    }


    private fun positionOverlayElements() {
        val density = resources.displayMetrics.density
        val viewfinder = findViewById<ViewfinderView>(R.id.viewfinder_view) ?: return
        // Posted so the viewfinder has been laid out and can report its scan rect. With a null
        // rect, scanFrame becomes null and the result banner is not placed.
        viewfinder.post {
            val rect = viewfinder.getScanRect()
            scanFrame = rect
            if (rect == null) return@post

            flashBtn?.let { btn ->
                (btn.layoutParams as? FrameLayout.LayoutParams)?.let { lp ->
                    lp.topMargin = rect.bottom + (20 * density).toInt()
                    btn.layoutParams = lp
                }
            }
            repositionResultLayout()
        }
    }

    private fun repositionResultLayout() {
        val rect = scanFrame ?: return
        val resultLayout = findViewById<LinearLayout>(R.id.layout_scan_result) ?: return
        val density = resources.displayMetrics.density
        // Posted so the banner's measured height is known. For example, top 567 at density 3 with
        // height 200 gives 567-120-200 = 247.
        resultLayout.post {
            (resultLayout.layoutParams as? FrameLayout.LayoutParams)?.let { lp ->
                val spacing = (40 * density).toInt()
                lp.topMargin = rect.top - spacing - resultLayout.height
                resultLayout.layoutParams = lp
            }
        }
    }

    private fun updateTopInsetForActionButtons() {
        // Only apply insets once the camera overlay exists.
        if (findViewById<View>(R.id.rim) == null) {
            return
        }
        updateViewTopMargin(findViewById(R.id.btn_back))
        updateViewTopMargin(findViewById(R.id.btn_album))
    }

    private fun updateTopInsetForBluetoothFragmentRoot() {
        // Both fragment roots get the same top inset. A fragment without a view yet is skipped and
        // handled by runOnCommit.
        bluetoothFragment?.view?.let(::updateViewTopMargin)
        nfcFragment?.view?.let(::updateViewTopMargin)
    }

    private fun updateViewTopMargin(target: View?) {
        val view = target ?: return
        val lp = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        // The first margin seen for a view is kept as its base. For example, base 16 with an inset
        // of 80 gives 96, and later calls with the same inset return early instead of making it
        // 176.
        val baseTopMargin = baseTopMargins.getOrPut(view) { lp.topMargin }
        val translatedTopMargin = baseTopMargin + statusBarAndNotchHeight
        // Skips the layout request when the margin already matches.
        if (lp.topMargin == translatedTopMargin) {
            return
        }
        lp.topMargin = translatedTopMargin
        view.layoutParams = lp
    }

    /**
     * Pause, stop and destroy run in that order, each guarded on its own so one failure does not
     * skip the rest. Nulling the field makes later lifecycle calls and repeat releases do nothing.
     */
    private fun releaseRemoteScanView() {
        try { remoteScanView?.onPause() } catch (_: Exception) {}
        try { remoteScanView?.onStop() } catch (_: Exception) {}
        try { remoteScanView?.onDestroy() } catch (_: Exception) {}
        remoteScanView = null
    }

    /**
     * Stops the camera and orientation listener, then clears both bluetooth and scan delegates
     * before the superclass tears down. The beep manager is closed last.
     */
    override fun onDestroy() {
        releaseRemoteScanView()
        mOrientationListener?.disable()
        mOrientationListener = null
        bluetoothFragment?.clearDelegateState()
        BluetoothDelegateHolder.cleanDelegate()
        ScanCaptureResult.cleanDelegate()
        super.onDestroy()
        beepManager?.close()
    }
}
