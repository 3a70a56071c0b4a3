/*
 * Shows a payment QR code for a receipt and waits for the order to be paid, letting the user
 * switch payment channel, retry, or leave. It shares an activity-scoped ReceiptViewModel: requests
 * go through ReceiptRequestManager with that view model, and answers arrive as LiveData on
 * qrCodeResponse and orderStatusResponse, observed from onCreate. A successful code response
 * encodes receiptUrl into a bitmap off the main thread, and showing it starts the lazily created
 * polling job. The first order status response stops polling and either navigates to the success
 * screen or shows the failed state. The fragment is its own coroutine scope whose job is pollJob,
 * so replacing or cancelling pollJob changes the parent of every later launch.
 */
package com.ixrenix.apaas.vm.scene.receipt

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.zxing.extra.QRCodeEncoder
import com.google.zxing.extra.QRCodeUtil
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.vm.databinding.FragmentReceiptQrcodeBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class ReceiptQRCodeFragment : Fragment(), CoroutineScope {

    private lateinit var viewModel: ReceiptViewModel

    private lateinit var swToScanMenu: View

    private lateinit var binding: FragmentReceiptQrcodeBinding

    private lateinit var navController: NavController
    /**
     * Holds the lazy polling coroutine and also serves as this scope's parent job, so it must be
     * assigned before any launch.
     */
    lateinit var pollJob: Job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = requireActivity()
        // Scoped to the activity, so other fragments of the same activity see the same channel,
        // amount and responses.
        viewModel = ViewModelProvider(activity).get(ReceiptViewModel::class.java)
        // Needed first because launch in pollGetOrderStatus reads coroutineContext, which reads
        // pollJob; without it the lateinit access would throw. The poll job becomes a child of
        // this Job and then replaces it.
        pollJob = Job()
        pollJob = pollGetOrderStatus()
        // The fragment, not its view, owns these observers, so they are registered once per
        // fragment instance.
        observeQrCodeResponse()
        scanOrderStatusResponse()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        binding = FragmentReceiptQrcodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        navController = Navigation.findNavController(requireView())
        initView()
    }

    /**
     * Wires the channel list, texts and buttons, then asks for a first code for the currently
     * selected channel.
     */
    private fun initView() {
        context.apply {
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            binding.rvChannels.layoutManager = layoutManager
            val channels = viewModel.channels
            val channelAdapter = ReceiptChannelAdapter(channels)
            channelAdapter.apply {
                // Picking any channel, even the current one, hides the list, shows the waiting
                // state and requests a new code; selectChannel and its label change only when the
                // channel differs.
                setChannelSelectListener { channel ->
                    if (channel != viewModel.selectChannel.value) {
                        viewModel.selectChannel.value = channel
                        binding.tvSelectChannel.text = viewModel.selectChannel.value!!.name
                    }
                    viewModel.retryQRCode = true
                    binding.channelSelectLayout.visibility = View.GONE
                    binding.amountQrcodeLayout.visibility = View.VISIBLE
                    genQrCodeViewVisible(QRCodeStatus.GEN_QRCODE_PROCESSING)
                    ReceiptRequestManager.getReceiptQrCode(viewModel)
                }
            }

            // The answer comes back through qrCodeResponse and is handled in
            // observeQrCodeResponse.
            ReceiptRequestManager.getReceiptQrCode(viewModel)

            binding.rvChannels.adapter = channelAdapter
            binding.rvChannels.addItemDecoration(
                DividerDecoration(this)
            )

            binding.rlMoreChannel.setOnClickListener {
                binding.channelSelectLayout.visibility = View.VISIBLE
                binding.amountQrcodeLayout.visibility = View.GONE
            }

            binding.tvAmount.text = viewModel.amount
            binding.tvCompany.text = viewModel.receiptname
            binding.tvSelectChannel.text = viewModel.selectChannel.value?.name
            binding.btnRetry.setOnClickListener(View.OnClickListener {
                viewModel.retryQRCode = true
                genQrCodeViewVisible(QRCodeStatus.GEN_QRCODE_PROCESSING)
                ReceiptRequestManager.getReceiptQrCode(viewModel)
            })

            // With no exception handling value the button reads as cancel; either way a click
            // passes the value to handleAction and then finishes the activity.
            if (TextUtils.isEmpty(viewModel.exceptionhandling)) {
                binding.btnHandleException.setText(R.string.cancel_pay)
            } else {
                binding.btnHandleException.setText(R.string.handle_exception)
            }
            binding.btnHandleException.setOnClickListener(View.OnClickListener {
                handleAction(viewModel.exceptionhandling)
                activity?.finish()
            })
        }

    }

    private fun observeQrCodeResponse() {
        viewModel.qrCodeResponse.observe(this) { receiptPayResponse ->
            var bundle: Bundle? = Bundle()
            bundle!!.putSerializable("requestType", ReceiptRequestType.QRCODE)
            // Success leads to a new bitmap; failure shows the failed icon, red text and retry
            // buttons.
            if (receiptPayResponse.isSuccess()) {
                // After the first order status cancelled the poll (a retry or another channel), a
                // new lazy poll is made under a new parent, as onCreate does, so the code is shown
                // and polled again.
                if (pollJob.isCancelled) { pollJob = Job(); pollJob = pollGetOrderStatus() }
                generateQRCodeImage()
            } else {
                genQrCodeViewVisible(QRCodeStatus.GEN_QRCODE_FAILED)
                binding.failedBtnContainer.visibility = View.VISIBLE
            }
        }
    }

    // Polls the order status every 2 s (first tick after 1 s) once started, while the fragment is resumed
    private fun pollGetOrderStatus(): Job {
        return launch(start = CoroutineStart.LAZY) {
            ticker(
                2000L,
                1000L
            ).consumeEach { if (isResumed) ReceiptRequestManager.getOrderStatus(viewModel) }
        }
    }

    private fun scanOrderStatusResponse() {
        viewModel.orderStatusResponse.observe(this) { receiptPayResponse ->
            pollJob.cancel()
            var bundle: Bundle? = Bundle()
            bundle!!.putSerializable("requestType", ReceiptRequestType.QRCODE)
            if (receiptPayResponse.isSuccess()) {
                navController.navigate(R.id.action_receiptQRCodeFragment_to_receiptSuccessFragment)
            } else {
                genQrCodeViewVisible(QRCodeStatus.GEN_QRCODE_FAILED)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // Cleared before inflating so only this fragment's item remains in the menu.
        menu.clear()
        menuInflater.inflate(R.menu.menu_receipt_qrcode, menu)
        val switchMenuItem = menu.findItem(R.id.menu_switch_scan)
        switchMenuItem.setActionView(R.layout.layout_receipt_qrcode_menu)
        switchMenuItem.actionView?.let {
            swToScanMenu = it
            swToScanMenu.setOnClickListener {
                // Returns to the scan screen, keeping that fragment on the back stack.
                navController.popBackStack(R.id.receiptScanFragment, false)
            }
        }
    }

    private fun generateQRCodeImage(): Job {
        return launch {
            // Encoding runs on the IO dispatcher; the result is awaited back on the main
            // dispatcher before touching views.
            val bitmap = async(Dispatchers.IO) {
                QRCodeEncoder.syncEncodeQRCode(
                    viewModel.receiptUrl,
                    QRCodeUtil.dp2px(
                        context,
                        resources.getDimension(R.dimen.img_qrcode_width)
                    ),
                    QRCodeUtil.dp2px(
                        context,
                        resources.getDimension(R.dimen.img_qrcode_height)
                    )
                )
            }.await() //支付二维码

            // A null bitmap leaves the waiting state on screen and polling unstarted. Starting an
            // already started job has no effect.
            bitmap?.let {
                binding.imgQrcode.visibility = View.VISIBLE
                binding.imgWaitingContainer.visibility = View.GONE
                binding.imgQrcode.setImageBitmap(it)
                pollJob.start()
            }
        }
    }

    private fun handleAction(backActionValue: String?) {
        // Null or empty values do nothing; otherwise the value goes to the listener only if one is
        // set.
        if (!TextUtils.isEmpty(backActionValue)) {
            ReceiptRequestManager.onExcEventListener?.excEvent(backActionValue!!)
        }
    }

    /**
     * Each state sets the failed buttons, QR image and waiting container; success leaves the
     * waiting icon and text as they were, since that container is hidden.
     */
    private fun genQrCodeViewVisible(qrCodeStatus: QRCodeStatus) {
        when (qrCodeStatus) {
            QRCodeStatus.GEN_QRCODE_PROCESSING -> {
                binding.failedBtnContainer.visibility = View.GONE
                binding.imgQrcode.visibility = View.GONE
                binding.imgWaitingContainer.visibility = View.VISIBLE
                binding.imgWaiting.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.receipt_waiting
                    )
                )
                binding.tvWaiting.setText(R.string.genarating_qrcode)
                binding.tvWaiting.setTextColor(resources.getColor(R.color.black, null))
            }
            QRCodeStatus.GEN_QRCODE_FAILED -> {
                binding.failedBtnContainer.visibility = View.VISIBLE
                binding.imgQrcode.visibility = View.GONE
                binding.imgWaitingContainer.visibility = View.VISIBLE
                binding.imgWaiting.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.receipt_fail
                    )
                )
                binding.tvWaiting.setText(R.string.genarating_qrcode_failed)
                binding.tvWaiting.setTextColor(resources.getColor(R.color.red, null))
            }
            QRCodeStatus.GEN_QRCODE_SUCCESS -> {
                binding.failedBtnContainer.visibility = View.GONE
                binding.imgQrcode.visibility = View.VISIBLE
                binding.imgWaitingContainer.visibility = View.GONE
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancels the current poll job, which ends the ticker loop and any coroutine launched
        // while this job was the scope's parent.
        pollJob.cancel()
    }

    /**
     * The getter reads pollJob on every access, so each launch joins whichever job pollJob holds
     * at that moment.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + pollJob

}
