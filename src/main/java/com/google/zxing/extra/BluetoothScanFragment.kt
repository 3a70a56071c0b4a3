/*
 * Shows a list of Bluetooth devices that comes from a BluetoothScanDelegate, which onCreate takes
 * from BluetoothDelegateHolder. The delegate's callbacks are moved onto the UI thread, where they
 * add and remove adapter rows. In single-select mode a tap both highlights the device and confirms
 * it. In multi-select mode the delegate keeps the selection, and the confirm button sends it on.
 * Each choice leaves through onDeviceSelected as a JSON string, and the back button calls
 * onCancelled. A Bluetooth state receiver, plus onResume, switches between the error tips and the
 * searching state and restarts the scan; onDestroyView unregisters the receiver and stops the
 * scan.
 */
package com.google.zxing.extra

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager

class BluetoothScanFragment : Fragment() {

    companion object {
        private const val ARG_MULTI_SELECT = "multi_select"

        @JvmStatic
        fun newInstance(isMultiSelect: Boolean): BluetoothScanFragment {
            // The mode travels in the arguments bundle, so a fragment recreated by the system
            // reads the same mode in onCreate.
            return BluetoothScanFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_MULTI_SELECT, isMultiSelect)
                }
            }
        }
    }

    private lateinit var rvDevices: RecyclerView
    private lateinit var btnConfirm: Button
    private lateinit var tvSearchStatus: TextView
    private lateinit var ivBluetooth: ImageView
    private lateinit var layoutBtStatusTips: View
    private lateinit var tvDeviceListLabel: TextView

    private lateinit var adapter: BluetoothDeviceAdapter

    /**
     * Set once in onCreate. It picks the adapter mode, whether the confirm button shows, and which
     * rule updateConfirmButton uses.
     */
    private var isMultiSelect = false
    /**
     * Set by showErrorState and cleared by restoreSearchState. onResume restarts the scan only
     * when this is true and Bluetooth is on again.
     */
    private var isInErrorState = false
    /**
     * Used only in single-select mode. Non-null enables the confirm button and gives the key that
     * confirmSingle looks up among the delegate's candidates.
     */
    private var selectedSingleKey: String? = null

    /** 蓝牙扫描 Delegate */
    private var delegate: BluetoothScanDelegate? = null

    /**
     * Receives one JSON object in single-select mode, or a JSON array of objects in multi-select
     * mode.
     */
    var onDeviceSelected: ((String) -> Unit)? = null

    var onCancelled: (() -> Unit)? = null

    private var bluetoothStateReceiver: BroadcastReceiver? = null
    /**
     * Stops a second registration, and stops an unregister call for a receiver that was never
     * registered.
     */
    private var isReceiverRegistered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isMultiSelect = arguments?.getBoolean(ARG_MULTI_SELECT, false) ?: false
        // The delegate may be null. Every use is a safe call, so the list then stays empty and no
        // scan runs.
        delegate = BluetoothDelegateHolder.getDelegate()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_bluetooth_scan, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rvDevices = view.findViewById(R.id.rvDevices)
        btnConfirm = view.findViewById(R.id.btnConfirm)
        tvSearchStatus = view.findViewById(R.id.tvSearchStatus)
        ivBluetooth = view.findViewById(R.id.ivBluetooth)
        layoutBtStatusTips = view.findViewById(R.id.layout_bt_status_tips)
        tvDeviceListLabel = view.findViewById(R.id.tvDeviceListLabel)

        // The first lambda handles a single-select tap; the second handles a multi-select check
        // change.
        adapter = BluetoothDeviceAdapter(
            isMultiSelect,
            { candidate ->
                highlightSingle(candidate)
                // A single tap confirms at once, which is why the confirm button is hidden in this
                // mode.
                confirmSingle()
            },
            { candidate, checked ->
                delegate?.toggleSelection(candidate.key)
                adapter.setChecked(candidate.key, checked)
                updateConfirmButton()
            }
        )

        rvDevices.layoutManager = LinearLayoutManager(context)
        rvDevices.adapter = adapter

        if (isMultiSelect) {
            btnConfirm.visibility = View.VISIBLE
            btnConfirm.setOnClickListener {
                confirmMultiSelect()
            }
            // The starting enabled state follows any selection the delegate already holds.
            updateConfirmButton()
        } else {
            btnConfirm.visibility = View.GONE
        }

        // 注册 delegate 回调
        delegate?.setCallback(object : BluetoothScanDelegate.Callback {
            override fun onCandidateAdded(candidate: BluetoothScanDelegate.Candidate) {
                // Callbacks are posted to the UI thread. When the fragment has no activity, the
                // update is dropped.
                activity?.runOnUiThread {
                    adapter.addItem(candidate)
                    updateDeviceListLabel()
                }
            }

            override fun onCandidateRemoved(key: String) {
                activity?.runOnUiThread {
                    adapter.removeItem(key)
                    updateDeviceListLabel()
                }
            }

            override fun onScanError(message: String) {
                activity?.runOnUiThread {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onBluetoothUnavailable(message: String) {
                activity?.runOnUiThread {
                    showErrorState(message)
                }
            }
        })

        registerBluetoothStateReceiver()

        // 自动开始扫描
        delegate?.startScan()

        val ivBack = view.findViewById<ImageView>(R.id.btn_back)
        ivBack.setImageBitmap(
            IconDataManager.getIconOrigin(
                context, "chevron-left-f",requireContext().getColor(R.color.text1), 18, false
            )
        )
        ivBack.setOnClickListener {
            onCancelled?.invoke()
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarts only after an error state, so a running scan is not restarted on every resume.
        if (isInErrorState && isBluetoothEnabled()) {
            restoreSearchState()
            delegate?.startScan()
        }
    }

    // ===== 蓝牙状态广播 =====

    private fun registerBluetoothStateReceiver() {
        if (isReceiverRegistered) return
        // Without a context, nothing is registered and isReceiverRegistered stays false.
        val ctx = context ?: return

        bluetoothStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED != intent.action) return
                // Ignores broadcasts that arrive after the fragment is detached.
                if (!isAdded) return

                // Transitional states, and the ERROR default for a missing extra, match no branch
                // and change nothing.
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    BluetoothAdapter.STATE_OFF ->
                        showErrorState("蓝牙未开启")
                    BluetoothAdapter.STATE_ON -> {
                        restoreSearchState()
                        delegate?.startScan()
                    }
                }
            }
        }

        ctx.registerReceiver(
            bluetoothStateReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )
        isReceiverRegistered = true
    }

    private fun unregisterBluetoothStateReceiver() {
        if (!isReceiverRegistered) return
        val ctx = context ?: return
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the flags are reset anyway.
        try {
            ctx.unregisterReceiver(bluetoothStateReceiver)
        } catch (e: IllegalArgumentException) {
            // 接收器已注销时忽略
        }
        bluetoothStateReceiver = null
        isReceiverRegistered = false
    }

    private fun isBluetoothEnabled(): Boolean {
        val ctx = context ?: return false
        // A missing service, a missing adapter or a disabled adapter all count as not enabled.
        val bluetoothManager = ctx.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager ?: return false
        val adapter = bluetoothManager.adapter ?: return false
        return adapter.isEnabled
    }

    private fun showErrorState(message: String) {
        if (!isAdded) return
        isInErrorState = true
        tvSearchStatus.visibility = View.GONE
        layoutBtStatusTips.visibility = View.VISIBLE
        val ctx = context
        // Falls back to a literal yellow ARGB color when there is no context.
        val warningColor = ctx?.getColor(R.color.warning) ?: 0xFFFFCC00.toInt()
        val iconBmp = IconDataManager.getIcon(requireContext(), "bluetooth-off", warningColor, 20)
        updateBluetoothIcon(iconBmp, warningColor)
    }

    private fun restoreSearchState() {
        if (!isAdded) return
        isInErrorState = false
        tvSearchStatus.text = "设备搜索中..."
        tvSearchStatus.visibility = View.VISIBLE
        layoutBtStatusTips.visibility = View.GONE
        // The alpha byte A3 is 163/255, about 64% opaque white, used for both the icon and the
        // border.
        val whiteColor = 0xA3FFFFFF.toInt()
        val iconBmp = IconDataManager.getIcon(requireContext(), "bluetooth", whiteColor, 20)
        updateBluetoothIcon(iconBmp, whiteColor)
    }


    // ===== 列表标题 =====

    private fun updateDeviceListLabel() {
        // INVISIBLE keeps the label's space in the layout, unlike GONE.
        tvDeviceListLabel.visibility = if (adapter.itemCount > 0) View.VISIBLE else View.INVISIBLE
    }

    // ===== 单选 =====

    private fun highlightSingle(candidate: BluetoothScanDelegate.Candidate) {
        selectedSingleKey = candidate.key
        adapter.setSingleHighlight(candidate.key)
        updateConfirmButton()
    }

    private fun confirmSingle() {
        // Sends nothing when no device is highlighted, or when the delegate no longer lists that
        // key.
        val key = selectedSingleKey ?: return
        val candidate = delegate?.getCandidates()?.firstOrNull { it.key == key } ?: return
        val safeRaw = candidate.raw?.let { escapeJson(it) } ?: ""
        val safeText = candidate.text?.let { escapeJson(it) } ?: ""
        val json = """{"source":"bluetooth","key":"${escapeJson(candidate.key)}","text":"${safeText}","raw":"${safeRaw}"}"""
        onDeviceSelected?.invoke(json)
    }

    // ===== 多选 =====

    private fun confirmMultiSelect() {
        val d = delegate ?: return
        val keys = d.getSelectedKeys()
        // An empty selection sends nothing.
        if (keys.isEmpty()) return
        // Output follows the delegate's candidate order, not the order of selection. Selected keys
        // with no matching candidate are dropped.
        val candidates = d.getCandidates().filter { it.key in keys }
        val sb = StringBuilder("[")
        candidates.forEachIndexed { index, candidate ->
            if (index > 0) sb.append(",")
            val safeRaw = candidate.raw?.let { escapeJson(it) } ?: ""
            val safeText = candidate.text?.let { escapeJson(it) } ?: ""
            sb.append("""{"source":"bluetooth","key":"${escapeJson(candidate.key)}","text":"${safeText}","raw":"${safeRaw}"}""")
        }
        sb.append("]")
        onDeviceSelected?.invoke(sb.toString())
    }

    /** 转义 JSON 字符串值中的反斜杠、双引号和控制字符 */
    private fun escapeJson(value: String): String =
        value.replace("\\", "\\\\").replace("\"", "\\\"")
            .replace(Regex("[\\u0000-\\u001f]")) { "\\u%04x".format(it.value[0].code) }

    // ===== 确定按钮状态 =====

    private fun updateConfirmButton() {
        val enabled = if (isMultiSelect) {
            // In multi-select mode the delegate's selection decides the state.
            delegate?.hasSelection() == true
        } else {
            selectedSingleKey != null
        }
        btnConfirm.isEnabled = enabled
        // Opaque white when enabled, opaque grey when disabled.
        btnConfirm.setTextColor(if (enabled) 0xFFFFFFFF.toInt() else 0xFF666666.toInt())
    }

    // ===== 图标 =====
    fun updateBluetoothIcon(icon: Bitmap?, borderColor: Int) {
        // This public method can be called before onViewCreated, so it returns early until the
        // view exists.
        if (!::ivBluetooth.isInitialized) return
        icon?.let { ivBluetooth.setImageBitmap(it) }
        (ivBluetooth.background as? GradientDrawable)?.let {
            // The border is drawn only when the background is a GradientDrawable; otherwise only
            // the bitmap changes.
            it.setStroke(dip2px(1f), borderColor)
        } ?: return
    }

    private fun dip2px(dipValue: Float): Int {
        val scale = resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel. For example, 1dp at density 2.75 gives 3.25,
        // which becomes 3.
        return (dipValue * scale + 0.5f).toInt()
    }

    override fun onDestroyView() {
        // The receiver is registered in onViewCreated, so it is released with the view, before the
        // scan stops.
        unregisterBluetoothStateReceiver()
        delegate?.stopScan()
        super.onDestroyView()
    }

    /** 停止扫描并清理 delegate 状态 */
    fun clearDelegateState() {
        delegate?.stopScan()
        // Stops the scan before the delegate clears its state.
        delegate?.clearState()
    }

    /** 恢复扫描 */
    fun resumeDelegateScan() {
        // Restarts only the delegate's scan; the icon and the tips are not reset.
        delegate?.startScan()
    }
}
