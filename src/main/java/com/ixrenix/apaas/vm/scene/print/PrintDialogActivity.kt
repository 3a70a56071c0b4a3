/*
 * Shows a preview of the form page held in PrintStorage and sends it to a paired Bluetooth
 * printer. On creation the page is either bound into the dynamic view and captured after layout,
 * or captured at once. In image mode the capture is a bitmap of the view model; in text mode it is
 * a column of TextViews and ImageViews built from the fetched print content. Tapping print asks
 * for Bluetooth permission or enabling and picks a paired device. ConnectThread then opens an
 * RFCOMM socket off the main thread, and doPrint writes through a CPCL or ESC printer manager. The
 * main-looper handler carries status back to the UI, and the socket and connected flag are shared
 * between threads, guarded by lock during connect and close.
 */
package com.ixrenix.apaas.vm.scene.print

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.bizuiengine.category.firstFormViewModel
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.vm.protocol.BluePrintContent
import com.ixrenix.apaas.vm.protocol.BluePrintImageContent
import com.ixrenix.apaas.vm.protocol.BluePrintNextLine
import com.ixrenix.apaas.vm.protocol.BluePrintTextContent
import com.ixrenix.apaas.vm.protocol.compress
import com.ixrenix.apaas.vm.protocol.fetchPrintInfo
import com.ixrenix.apaas.vm.protocol.toBitmap
import com.ixrenix.apaas.vm.protocol.toGBK
import com.ixrenix.apaas.widget.toBitmap
import com.ixrenix.apaas.widget.activity.NavigationActivity

import java.io.IOException
import java.io.OutputStream
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Activity hosting the print preview, and also the click listener for its print and device-list
 * views.
 */
class PrintDialogActivity : NavigationActivity(), View.OnClickListener {
//线程同步锁
    private val lock = Any()
    /**
     * Created in the ConnectThread constructor or by the reflective fallback in connect, written
     * to by doPrint on a worker thread, and closed by cancel and onDestroy.
     */
    private var bluetoothSocket: BluetoothSocket? = null
    /**
     * Set directly when exactly one paired device exists, or from the chooser dialog; doPrint also
     * uses its name to look up the printer's instruction set.
     */
    private var bluetoothDevice: BluetoothDevice? = null
    /**
     * Replaced on every initBluetoothAndFindDevices call; ConnectThread only uses it to reach the
     * adapter and stop discovery.
     */
    private var bluetoothUtil: BluetoothUtil? = null

    // 当前为连接状态
    internal var connected: Boolean = false

    //距上次有效点击的间隔
    private var lastTime: Long = 0

    //上次有效点击按钮的时间
    private var startTime: Long = 0

    //设置点击间隔时间
    private val MIN_CLICK_DELAY_TIME = 1000
    /**
     * The PRINT_COMPLETE message hides previewLayout and shows completeLayout.
     */
    private var previewLayout: RelativeLayout? = null
    private var previewClose: LinearLayout? = null
    private var completeLayout: RelativeLayout? = null
    private var completeClose: LinearLayout? = null
    internal var dialogImage: ImageView? = null
    /**
     * Filled at most once, because screenShot returns early when it is non-null; in image mode
     * doPrint compresses and sends this bitmap.
     */
    internal var previewBitmap: Bitmap? = null
    /**
     * Render target for the bound page; it is made INVISIBLE rather than GONE after capture, so
     * its layout space is kept while only dialogImage is seen.
     */
    private var dynamicView: FormDynamicView? = null
    private var printBtn: LinearLayout? = null
    private var printDeviceList: TextView? = null
    /**
     * Shown with the printing text on BLUETOOTH_CONNECT, and hidden again if doPrint throws.
     */
    private var printStatus: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_action_dialog_print)
        // Views must be looked up before initData attaches listeners and starts the capture.
        initView()
        initData()
    }

    private fun initView() {
        navigationBar.setTitle(translate("蓝牙打印"))
        previewLayout = findViewById(R.id.print_dialog_preview)
        completeLayout = findViewById(R.id.print_dialog_complete)
        dialogImage = findViewById(R.id.print_dialog_image)
        dynamicView = findViewById(R.id.print_dialog_dynamic_view)
        printBtn = findViewById(R.id.print_dialog_print)
        printStatus = findViewById(R.id.print_dialog_status)
        printDeviceList = findViewById(R.id.print_dialog_devicelist)
    }

    /**
     * With no page in PrintStorage nothing is captured and the preview stays empty.
     */
    private fun initData() {
        previewClose?.setOnClickListener(this)
        completeClose?.setOnClickListener(this)
        printBtn?.setOnClickListener(this)
        printDeviceList?.setOnClickListener(this)
        PrintStorage.page?.let { page ->
            if (PrintStorage.isNeedRender) {
                // The layout listener is added before binding, so the capture runs after the bound
                // page's first layout pass instead of on an empty view.
                dynamicView?.apply {
                    viewTreeObserver?.addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // Removing the listener first makes the capture fire once, not on
                            // every later layout pass.
                            this@apply.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                            screenShot(page)
                        }
                    })
                }
                // Binding hands the page this activity and dynamicView as its body target; title
                // and menu callbacks do nothing because only the body is previewed.
                page.binding(object : FormPage2Callback {
                    override fun getActivity(): Activity {
                        return this@PrintDialogActivity
                    }

                    override fun renderPageTitle(anyElement: Any) {}

                    override fun renderPageMenu(menu: View?) {}

                    override fun renderBodyToView(): View {
                        return dynamicView!!
                    }
                })
            } else {
                // The page is already rendered, so no layout wait is needed before capturing.
                screenShot(page)
            }
        }
    }

    /**
     * Picks the root view model, or the first form view model matching ctrlCode when one is set.
     * Text mode rebuilds the content as views instead of snapshotting the model. If the chosen
     * model is null, the bitmap stays null and the image is cleared.
     */
    private fun screenShot(page: FormPage2) {
        if (previewBitmap != null) {
            return
        }
        var rootViewModel = page.uiSet.rootViewModel
        if (!PrintStorage.ctrlCode.isNullOrEmpty()) {
            rootViewModel = page.uiSet.allViewModels.firstFormViewModel(PrintStorage.ctrlCode!!)
        }
        if (PrintStorage.printMode == PrintBean.PrintMode.Text) {
            screenShotText()
            return
        }
        dynamicView?.visibility = View.INVISIBLE
        // lifecycleScope cancels this work when the activity is destroyed, and the image update is
        // dispatched to Main explicitly.
        lifecycleScope.launch {
            val bitmap = rootViewModel?.run { toBitmap() }
            previewBitmap = bitmap
            withContext(Dispatchers.Main) {
                dialogImage?.setImageBitmap(bitmap)
            }
        }
    }

    /**
     * Builds a bold, black, 15sp TextView for each text entry and an ImageView for each image
     * entry, then snapshots the whole LinearLayout as the preview. Images are shown uncompressed;
     * compress here only skips entries whose compressed result is null. Other entry types, such as
     * BluePrintNextLine, add nothing to the preview.
     */
    private fun screenShotText() {
        val linearLayout = findViewById<LinearLayout>(R.id.print_dialog_linear_layout)
        val bluePrintList = getPrintContent()
        for (bp in bluePrintList) {
            if (bp is BluePrintTextContent && bp.content != null) {
                val textView = TextView(this)
                textView.textSize = 15f
                textView.setTextColor(Color.BLACK)
                textView.typeface = Typeface.DEFAULT_BOLD
                textView.text = bp.content
                linearLayout.addView(textView)
            }
            if (bp is BluePrintImageContent && bp.image != null
                && bp.image!!.compress(PrintStorage.printerInfo?.paperPoints ?: 0) != null
            ) {
                val imageView = ImageView(this)
                imageView.setImageBitmap(bp.image)
                linearLayout.addView(imageView)
            }
        }
        // The added children need a layout pass before toBitmap can draw them at their measured
        // size.
        linearLayout.requestLayout()
        linearLayout?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                linearLayout.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                // Runs once after layout, then hides both source views so that only dialogImage
                // shows the capture.
                val previewBitmap = linearLayout.toBitmap()
                this@PrintDialogActivity.previewBitmap = previewBitmap
                dialogImage?.setImageBitmap(previewBitmap)
                dynamicView?.visibility = View.INVISIBLE
                linearLayout.visibility = View.INVISIBLE
            }
        })
    }

    /**
     * Closing errors are swallowed, and PrintStorage is cleared so the next launch starts without
     * this page.
     */
    override fun onDestroy() {
        runCatching { bluetoothSocket?.close() }
        dialogImage?.setImageBitmap(null)
        PrintStorage.clear()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.print_dialog_print -> {
                // startTime begins at 0, so the first tap always passes; a second tap 400 ms later
                // gives lastTime 400, which is not above 1000, so it only shows the warning.
                lastTime = System.currentTimeMillis() - startTime
                if (lastTime > MIN_CLICK_DELAY_TIME) {
                    startTime = System.currentTimeMillis()
                    requestBluetooth()
                } else {
                    handler.post { Toast.makeText(this, "请不要频繁点击打印按钮!", Toast.LENGTH_SHORT).show() }
                }
            }
            R.id.print_dialog_devicelist -> {}
            else -> {}
        }
    }

    /**
     * If a connection is live, it is closed and the device name is announced before the activity
     * finishes.
     */
    override fun onClickLeftButton() {
        if (bluetoothSocket != null && connected) {
            cancel()
            connected = false
            handler.post {
                Toast.makeText(
                    this@PrintDialogActivity,
                    translate(resources.getString(R.string.print_status_connect_close)) + bluetoothDevice!!.name,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        finish()
    }

    /**
     * 查找配对过的蓝牙设备
     */
    private fun initBluetoothAndFindDevices() {
        // With Bluetooth off, only the enable request is made and no device is chosen in this
        // call. With it on, zero paired devices opens the Bluetooth settings, one device is used
        // directly, and two or more open the chooser.
        bluetoothUtil = BluetoothUtil()
        if (!bluetoothUtil!!.isBluetoothEnable()) {
            bluetoothUtil!!.bluetoothOpenRequest(this@PrintDialogActivity)
        } else {
            val devices = bluetoothUtil!!.getPairedBluetoothDevices()
            if (devices.size == 0) {
                bluetoothUtil!!.gotoBluetoothSetting(this@PrintDialogActivity)
            } else if (devices.size == 1) {
                bluetoothDevice = devices[0]
                preparePrint()
            } else if (devices.size > 0) {
                chooseOneBluetoothDevice(this@PrintDialogActivity, devices)
            }
        }
    }

    /**
     * Registered as a property initializer, so it exists before the activity starts, as the
     * Activity Result API requires; only RESULT_OK continues to the device lookup.
     */
    private val requestEnableBluetooth = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            initBluetoothAndFindDevices()
        } else {
            Toast.makeText(this, translate("请确认蓝牙权限已打开,再进行打印操作"), Toast.LENGTH_LONG).show()
        }
    }
    /**
     * Every returned permission must be granted to continue; an empty result map also passes,
     * because all is true on an empty map.
     */
    private val requestMultiplePermissions = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        if (permissions.all { it.value }) {
            initBluetoothAndFindDevices()
        } else {
            Toast.makeText(this, translate("请确认蓝牙权限已打开,再进行打印操作"), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * On Android 12 (API S) and above, the runtime permissions BLUETOOTH_SCAN and
     * BLUETOOTH_CONNECT are requested. Below that, the system enable-Bluetooth intent is launched
     * instead. Either path reaches initBluetoothAndFindDevices only on success.
     */
    private fun requestBluetooth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val permissionArray = mutableListOf(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
            )
            requestMultiplePermissions.launch(permissionArray.toTypedArray())
        } else {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            requestEnableBluetooth.launch(enableBtIntent)
        }

    }

    /**
     * 选择本次要连接的蓝牙设备(pairedDevices.size > 1)
     *
     * @param mContext
     * @param pairedDevices
     */
    private fun chooseOneBluetoothDevice(
        mContext: Context,
        pairedDevices: List<BluetoothDevice>
    ) {
        // The dialog labels keep the same index order as pairedDevices, so which maps straight
        // back to the chosen device; an unnamed device gets a translated placeholder.
        val items: Array<CharSequence?> = arrayOfNulls(pairedDevices.size)
        for (j in pairedDevices.indices) {
            items[j] = pairedDevices[j].name ?: translate("未知设备")
        }
        // The theme wrapper gives the platform AlertDialog the AppCompat light style.
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(ContextThemeWrapper(mContext, R.style.Theme_AppCompat_Light))
        builder.setTitle(translate(mContext.resources.getString(R.string.util_bpu_select_connect_bluetooth_facility)))
            .setItems(items) { _, which ->
                bluetoothDevice = pairedDevices[which]
                preparePrint()
            }.show()
    }

    /**
     * 准备要打印
     */
    private fun preparePrint() {
        // Without a device, a reconnect hint is shown and no connection is attempted.
        if (bluetoothDevice == null) {
            handler.post {
                Toast.makeText(
                    this@PrintDialogActivity,
                    translate(resources.getString(R.string.util_bpu_reconnect_bluetooth_printer)),
                    Toast.LENGTH_LONG
                ).show()
            }
            return
        }
        val printerInfo =
            PrintStorage.printerInfo
        // A missing printerInfo does not block printing; only an existing one that fails
        // isValidatePrinter stops it.
        if (printerInfo != null && !printerInfo.isValidatePrinter) {
            handler.post {
                Toast.makeText(
                    this@PrintDialogActivity,
                    translate(resources.getString(R.string.error_bluetooth_setting)),
                    Toast.LENGTH_LONG
                ).show()
            }
            return
        }
        try {
            // The ConnectThread constructor runs here on the calling thread, closing any live
            // connection and creating the socket; start then moves the connection work off this
            // thread.
            ConnectThread().start()
        } catch (e: Exception) {
            e.printStackTrace()
            handler.post {
                Toast.makeText(
                    this@PrintDialogActivity,
                    translate(resources.getString(R.string.error_bluetooth_setting)),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * 取消配对，中断连接
     */
    fun cancel() {
        // Closing under lock keeps it from interleaving with connect; if close throws IOException,
        // connected keeps its previous value.
        try {
            synchronized(lock) {
                bluetoothSocket?.close()
                connected = false
            }
        } catch (e: IOException) {
            // 忽略关闭异常
        }
    }

    /**
     * Bound to the main looper so that worker threads can post UI work. BLUETOOTH_DISCONNECT is
     * received but changes nothing on screen.
     */
    internal var handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                BLUETOOTH_DISCONNECT -> {}
                // Sent only after a successful connect, just before doPrint starts writing.
                BLUETOOTH_CONNECT -> {
                    printStatus?.visibility = View.VISIBLE
                    Toast.makeText(
                        this@PrintDialogActivity,
                        "${translate(resources.getString(R.string.print_status_connect))}${bluetoothDevice!!.name}",
                        Toast.LENGTH_SHORT
                    ).show()
                    printStatus?.text =
                        translate(resources.getString(R.string.print_status_printing))
                }
                PRINT_COMPLETE -> {
                    previewLayout?.visibility = View.GONE
                    completeLayout?.visibility = View.VISIBLE
                }
            }
        }
    }

    internal inner class ConnectThread : Thread() {
        init {
            // Runs on the constructing thread; a failure to create the socket leaves it unchanged,
            // and it is only logged.
            if (connected) cancel()
            try {
                bluetoothSocket =
                    bluetoothDevice?.createInsecureRfcommSocketToServiceRecord(BluetoothUUID)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun run() {
            if (bluetoothSocket != null && connected) {
                cancel()
                connected = false
            }
            // Discovery is stopped before connecting, as Android advises, since an ongoing scan
            // slows RFCOMM connections.
            bluetoothUtil?.getmBluetoothAdapter()?.cancelDiscovery()
            // A second thread runs connect and then, only if connected became true, doPrint, so
            // printing always follows a successful connection in sequence.
            object : Thread() {
                override fun run() {
                    connect()
                    if (connected) {
                        handler.sendEmptyMessage(BLUETOOTH_CONNECT)
                        doPrint()
                    }
                }
            }.start()
        }

        @SuppressLint("MissingPermission")
        fun connect() {
            try {
                synchronized(lock) {
                    bluetoothSocket?.connect()
                    connected = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                handler.post {
                    Toast.makeText(
                        this@PrintDialogActivity,
                        "蓝牙连接异常，请重试！",
                        Toast.LENGTH_LONG
                    ).show()
                }
                cancel()
                try {
                    val method = bluetoothDevice?.javaClass?.getMethod(
                        "createRfcommSocket", Int::class.javaPrimitiveType
                    )
                    if (method != null) {
                        bluetoothSocket =
                            method.invoke(bluetoothDevice, 1) as BluetoothSocket
                        bluetoothSocket?.connect()
                        connected = true
                    }
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    cancel()
                    handler.post {
                        Toast.makeText(
                            this@PrintDialogActivity,
                            "蓝牙连接异常，请重试！",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    handler.sendEmptyMessage(BLUETOOTH_DISCONNECT)
                }
            }
        }
    }

    /**
     * Only a CPCL instruction selects the CPCL manager; any other value, including null, gets the
     * ESC manager.
     */
    private fun getPrinterManager(
        instruction: PrinterInfoBean.Instruction?, outputStream: OutputStream
    ): PrinterManager {
        return if (instruction == PrinterInfoBean.Instruction.CPCL) PrinterManagerForCPCL(
            outputStream
        ) else PrinterManagerForESC(outputStream)
    }

    /**
     * 最终发给蓝牙打印的数据
     */
    internal fun doPrint() { //根据蓝牙设备名称查找打印机的指令格式
        // The instruction set comes from the printer found by device name, or from
        // PrintStorage.printerInfo if none matches. Paper points and dpi are always read from
        // PrintStorage.printerInfo, defaulting to 0. Any exception, including a null socket, hides
        // the status and shows a reconnect hint, and PRINT_COMPLETE is sent only after all writes
        // succeed.
        try {
            val printerName = bluetoothDevice?.name ?: ""
            val printerInfo =
                PrinterRegister.findPrinter(printerName) ?: PrintStorage.printerInfo
            val mPrinterManager =
                getPrinterManager(printerInfo?.instruction, bluetoothSocket!!.outputStream)
            // Text mode re-fetches the content and sends it entry by entry; every other mode sends
            // the compressed preview bitmap, and a null compressed result sends nothing.
            when (PrintStorage.printMode) {
                PrintBean.PrintMode.Text -> {
                    printPageControlStr(mPrinterManager)
                }
                else -> {
                    previewBitmap?.let {
                        val conBitmap =
                            it.compress(PrintStorage.printerInfo?.paperPoints ?: 0)
                        if (conBitmap != null) mPrinterManager.printBitmap(
                            conBitmap, PrintStorage.printerInfo?.dpi ?: 0
                        )
                    }
                }
            }
            handler.sendEmptyMessage(PRINT_COMPLETE)
        } catch (e: Exception) {
            e.printStackTrace()
            handler.post {
                printStatus?.visibility = View.GONE
                Toast.makeText(
                    this@PrintDialogActivity,
                    translate(resources.getString(R.string.util_bpu_reconnect_bluetooth_printer)),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Uses the same view-model choice as screenShot, wraps rows at charCountPerRow (0 when no
     * printer info exists), and returns an empty list when no model is found. It is called
     * separately for the preview and for printing.
     */
    private fun getPrintContent(): List<BluePrintContent> {
        val page = PrintStorage.page
        var printRootViewModel: FormViewModel? = page?.uiSet?.rootViewModel
        if (!PrintStorage.ctrlCode.isNullOrEmpty()) {
            printRootViewModel = page?.uiSet?.allViewModels?.let {
                it.firstFormViewModel(PrintStorage.ctrlCode!!)
            }
        }
        return printRootViewModel?.let { it.fetchPrintInfo(PrintStorage.printerInfo?.charCountPerRow ?: 0) }
            ?: emptyList()
    }

    /**
     * 打印控制字符串
     */
    private fun printPageControlStr(mPrinterManager: PrinterManager) {
        // Text is sent as GBK bytes followed by one line feed. Images are compressed to the paper
        // width in points and sent at the configured dpi. BluePrintNextLine adds one more line
        // feed.
        for (bp in getPrintContent()) {
            if (bp is BluePrintTextContent && bp.content != null) {
                mPrinterManager.printBytes(bp.content!!.toGBK())
                mPrinterManager.printNextLine(1)
            }
            if (bp is BluePrintImageContent && bp.image != null) {
                val conBitmap =
                    bp.image!!.compress(PrintStorage.printerInfo?.paperPoints ?: 0)
                if (conBitmap != null) mPrinterManager.printBitmap(conBitmap, PrintStorage.printerInfo?.dpi ?: 0)
            }
            if(bp is BluePrintNextLine) mPrinterManager.printNextLine(1)
        }
    }


    companion object {
        /**
         * UUID passed to createInsecureRfcommSocketToServiceRecord. The three message codes are
         * distinct and are matched only by the handler.
         */
        private val BluetoothUUID =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        private const val BLUETOOTH_CONNECT = 100
        private const val BLUETOOTH_DISCONNECT = 99
        private const val PRINT_COMPLETE = 101
    }
}
