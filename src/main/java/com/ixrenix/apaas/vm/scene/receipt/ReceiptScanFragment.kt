/*
 * Runs a receipt scan screen. The camera view reads a pay code and passes it, with the
 * activity-scoped ReceiptViewModel, to ReceiptRequestManager. The fragment then reacts to two
 * LiveData results. A successful scan-code response starts a lazy coroutine that asks for the
 * order status on each ticker tick, and it locks the toolbar and menu item for the first three
 * ticks. The first order-status response cancels that poll, unlocks the screen and navigates to
 * the success or failed screen. A failed scan-code response goes straight to the failed screen.
 */
package com.ixrenix.apaas.vm.scene.receipt

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.vm.databinding.FragmentReceiptScanBinding
import com.ixrenix.apaas.vm.scene.receipt.livepermissions.LivePermissions
import com.ixrenix.apaas.vm.scene.receipt.livepermissions.PermissionResult
import com.ixrenix.apaas.vm.scene.receipt.utils.zxing.QRCodeView
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.channels.ticker

/**
 * The fragment is its own CoroutineScope, so each launch here runs on Main under whatever Job
 * pollJob holds at that moment.
 */
class ReceiptScanFragment : Fragment(), QRCodeView.Delegate, CoroutineScope {

    private lateinit var binding: FragmentReceiptScanBinding

    private lateinit var viewModel: ReceiptViewModel

    private lateinit var navController: NavController

    private var flashOpen = false

    /**
     * This is both the parent read by coroutineContext and the handle of the running poll, so it
     * must be assigned before any launch.
     */
    private lateinit var pollJob: Job

    /**
     * This is true only during the first three poll ticks, and the back handler ignores presses
     * while it is set.
     */
    private var lockScreenFlag = false

    private var menuItem: MenuItem? = null

    private lateinit var swToQrcodeMenu: View

    /**
     * While the screen is unlocked, a back press finishes the whole activity instead of popping
     * this fragment.
     */
    private val onBackPressedCallback : OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if(!lockScreenFlag){
                activity?.finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel is scoped to the activity, so amount and receiptname come from state
        // shared with the other receipt screens.
        viewModel = ViewModelProvider(requireActivity()).get(ReceiptViewModel::class.java)
        // launch reads coroutineContext, which reads pollJob, so a plain Job must exist first or
        // the lateinit read would throw. The next line then replaces it with the lazy child.
        pollJob = Job()
        pollJob = pollGetOrderStatus()
        observeScanCodeResponse()
        scanOrderStatusResponse()

        // Passing this fragment as owner removes the callback when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this call, onCreateOptionsMenu is not called and the switch-to-QR-code item
        // never appears.
        setHasOptionsMenu(true)
        // 生成布局，Inflate the layout for this fragment
        binding = FragmentReceiptScanBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The screen starts with the scanner shown and the amount layout hidden, and
        // onScanQRCodeSuccess swaps the two.
        binding.apply {
            amountQrcodeLayout.visibility = View.GONE
            zxingLayout.visibility = View.VISIBLE
            tvAmount.text = viewModel.amount
            tvCompany.text = viewModel.receiptname
        }
        navController = Navigation.findNavController(requireView())
        // 初始化回调
        binding.zxingview.setDelegate(this)
        // 切换闪光灯
        binding.flashLightTv.setOnClickListener {
            switchFlashImg()
        }
        activity?.let {
            // A grant needs no action here. Rationale and Deny show the same toast.
            LivePermissions(this).request(Manifest.permission.CAMERA).observe(it) { permission ->
                when (permission) {
                    is PermissionResult.Grant -> { // 同意权限申请结果
                    }
                    is PermissionResult.Rationale -> {// 何时申请？申请理由？
                        Toast.makeText(it, "相机已被禁止使用，请到系统设置中开启后再操作！", Toast.LENGTH_SHORT).show()
                    }
                    is PermissionResult.Deny -> {// 被拒绝
                        Toast.makeText(it, "相机已被禁止使用，请到系统设置中开启后再操作！", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        binding.zxingview.startCamera() // 打开后置摄像头开始预览，但是并未开始识别
        binding.zxingview.startSpotAndShowRect() // 显示扫描框，并开始识别
    }

    override fun onStop() {
        super.onStop()
        binding.zxingview.stopCamera() // 关闭摄像头预览，并且隐藏扫描框
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 销毁二维码扫描控件
        binding.zxingview.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menu.clear()
        menuInflater.inflate(R.menu.menu_receipt_scan, menu)
        // The action view replaces the item's normal click handling, and it is kept in
        // swToQrcodeMenu so a successful scan can hide it.
        menuItem = menu.findItem(R.id.menu_switch_qrcode).apply {
            setActionView(R.layout.layout_receipt_scan_menu)
            actionView?.run {
                swToQrcodeMenu = this
                setOnClickListener {
                    navController.navigate(R.id.action_receiptScanFragment_to_receiptQRCodeFragment)
                }
            }
        }
    }

    private fun switchFlashImg(){
        // The state flips first. The icon and label then offer the next action, so an open flash
        // shows the close_flash text.
        flashOpen = !flashOpen
        if (flashOpen) {
            binding.zxingview.openFlashlight() // 打开闪光灯
            binding.flashLightTv.run {
                setCompoundDrawablesWithIntrinsicBounds(null,
                    resources.getDrawable(R.drawable.ic_flashlight_open, null),null,null)
                setText(R.string.close_flash)
            }

        } else {
            binding.zxingview.closeFlashlight() // 关闭闪光灯
            binding.flashLightTv.run {
                setCompoundDrawablesWithIntrinsicBounds(null,
                    resources.getDrawable(R.drawable.ic_flashlight_close, null),null,null)
                setText(R.string.open_flash)
            }
        }
    }
    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }
    /**
     * The layouts are swapped before the empty check, so a null or empty code hides the scanner
     * but sends no request.
     */
    override fun onScanQRCodeSuccess(paycode: String?) {
        swToQrcodeMenu.visibility = View.GONE
        binding.amountQrcodeLayout.visibility = View.VISIBLE
        binding.zxingLayout.visibility = View.GONE
        if (TextUtils.isEmpty(paycode)){
            return
        }
        ReceiptRequestManager.getReceiptWithScanCode(viewModel,paycode!!)
    }

    override fun onScanQRCodeOpenCameraError() {
        // 摄像头出错时调用
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + pollJob

    private fun observeScanCodeResponse() {
        viewModel.scanCodeResponse.observe(this, { response ->
            val bundle = Bundle()
            bundle.putSerializable("requestType", ReceiptRequestType.SCAN)
            if (response.isSuccess) {
                // A retry comes back to this fragment after the first order status cancelled the
                // poll, so a new lazy poll is made under a new parent, as onCreate does.
                if (pollJob.isCancelled) { pollJob = Job(); pollJob = pollGetOrderStatus() }
                // start() on a lazy job runs it once and does nothing on a job that is already
                // active, so repeated success responses do not start a second poll.
                pollJob.start()
            } else {
                bundle.putString("errorMsg",response.getReceiptStatusInfo())
                navController.navigate(
                    R.id.action_receiptScanFragment_to_receiptFailedFragment, bundle)
            }
        })
    }

    /**
     * CoroutineStart.LAZY keeps the body idle until pollJob.start() is called.
     */
    private fun pollGetOrderStatus() = launch(start = CoroutineStart.LAZY) {
        var count = 0
        // Ticks arrive at about 1 s, 3 s, 5 s and so on, and consumeEach cancels the ticker
        // channel when the coroutine is cancelled.
        ticker(delayMillis = 2000, initialDelayMillis = 1000).consumeEach {
            // The request is skipped while the fragment is not resumed, but count still advances.
            if (isResumed) {
                ReceiptRequestManager.getOrderStatus(viewModel)
            }
            // Counts 0, 1 and 2 (about 1 s, 3 s and 5 s) lock the screen. From count 3, at about 7
            // s, each tick unlocks it.
            if(count < 3){ // 前3次轮询时锁定界面
                lockScreen()
                lockScreenFlag = true
            }else{
                lockScreenFlag = false
            }

            if(!lockScreenFlag){
                unLockScreen()
            }
            count++
        }
    }

    private fun scanOrderStatusResponse() {
        viewModel.orderStatusResponse.observe(this, { response ->
            try {
                // Cancelling first stops further status requests. Unlocking keeps the toolbar from
                // staying disabled on the next screen.
                pollJob.cancel()
                unLockScreen()
                val bundle = Bundle()
                bundle.putSerializable("requestType", ReceiptRequestType.SCAN)
                if (response.isSuccess) {
                    // Only the failure route carries the bundle with requestType and errorMsg.
                    navController.navigate(R.id.action_receiptScanFragment_to_receiptSuccessFragment)
                } else {
                    bundle.putString("errorMsg",response.getReceiptStatusInfo())
                    navController.navigate(R.id.action_receiptScanFragment_to_receiptFailedFragment, bundle)
                }
            }catch (e:Exception){
                // Navigation or bundle errors are logged instead of crashing the observer.
                e.printStackTraceAndLog()
            }
        })
    }

    private fun lockScreen(){
        (activity as? ReceiptActivity)?.setToolBarEnable(false)
        // The toolbar is disabled only when the host is a ReceiptActivity, and the menu item is
        // hidden only if the menu already exists.
        menuItem?.isVisible = false
    }

    private fun unLockScreen(){
        (activity as? ReceiptActivity)?.setToolBarEnable(true)
        menuItem?.isVisible = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // This cancels whichever poll job is current, so no tick outlives the fragment.
        pollJob.cancel()
    }
}
