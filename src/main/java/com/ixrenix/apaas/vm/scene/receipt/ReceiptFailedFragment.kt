/*
 * Shows a failed-payment screen with the amount and payee name from the activity-scoped
 * ReceiptViewModel, plus an optional error message taken from its arguments. The retry button sets
 * the view model's retry flag that matches the "requestType" argument and then pops back to the
 * previous destination. The exception button passes viewModel.exceptionhandling to
 * ReceiptRequestManager's listener when it is non-empty, then finishes the activity.
 */
package com.ixrenix.apaas.vm.scene.receipt

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.vm.databinding.FragmentReceiptFailedBinding

class ReceiptFailedFragment : Fragment() {
    private lateinit var binding: FragmentReceiptFailedBinding
    private lateinit var viewModel: ReceiptViewModel
    private var requestType: ReceiptRequestType? = null
    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity so this fragment reads the values ReceiptActivity loaded from its
        // intent.
        viewModel = ViewModelProvider(requireActivity())[ReceiptViewModel::class.java]
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = FragmentReceiptFailedBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requestType stays null when no argument was passed, and retry then only pops the back
        // stack without setting either flag.
        requestType = arguments?.getSerializable("requestType") as ReceiptRequestType?
        navController = Navigation.findNavController(requireView())

        //重试
        binding.btnRetry.setOnClickListener { v: View? ->
            if (requestType != null) {
                if (requestType == ReceiptRequestType.SCAN) {
                    viewModel.retryScan = true
                }
                if (requestType == ReceiptRequestType.QRCODE) {
                    viewModel.retryQRCode = true
                }
            }
            navController.popBackStack()
        }

        binding.tvAmount.text = viewModel.amount
        binding.tvCompany.text = viewModel.receiptname
        if (arguments != null) {
            val failMsg = arguments!!.getString("errorMsg")
            if (failMsg != null) {
                binding.tvWaiting.text = failMsg
            }
        }

        //异常处理
        if (TextUtils.isEmpty(viewModel.exceptionhandling)) {
            // With no exception handler configured, the button reads as cancel pay, because
            // clicking it will only close the activity.
            binding.btnHandleException.setText(R.string.cancel_pay)
        } else {
            binding.btnHandleException.setText(R.string.handle_exception)
        }
        binding.btnHandleException.setOnClickListener { v: View? ->
            handleAction(viewModel.exceptionhandling)
            // The activity finishes even when no listener is registered or the handler id is
            // empty.
            activity?.finish()
        }
    }

    private fun handleAction(exceptionhandling: String?) {
        // Null or empty ids return early, which guarantees the non-null assertion below holds.
        if (TextUtils.isEmpty(exceptionhandling)) return
        val listener = ReceiptRequestManager.onExcEventListener
        listener?.excEvent(exceptionhandling!!)
    }
}
