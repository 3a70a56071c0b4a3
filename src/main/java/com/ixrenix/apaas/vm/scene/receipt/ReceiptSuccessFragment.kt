/*
 * Shows the amount and payee name from the activity-scoped ReceiptViewModel once a receipt
 * succeeds. When the button is tapped, it passes the complationhandling handler id to the listener
 * held by ReceiptRequestManager and then finishes the host activity.
 */
package com.ixrenix.apaas.vm.scene.receipt

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.ixrenix.apaas.vm.databinding.FragmentReceiptSuccessBinding

class ReceiptSuccessFragment : Fragment(){
    private lateinit var binding: FragmentReceiptSuccessBinding
    private lateinit var viewModel: ReceiptViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the host activity, so this reads the same instance the activity and its other
        // screens fill; requireActivity throws if the fragment is not attached.
        viewModel = ViewModelProvider(requireActivity() as ViewModelStoreOwner).get(ReceiptViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentReceiptSuccessBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        binding.tvAmount.setText(viewModel.amount)
        binding.tvCompany.setText(viewModel.receiptname)

        binding.btnSuccess.setOnClickListener {
            // The completion handler id is dispatched before the activity is finished, so the form
            // page's event runs first.
            handleAction(viewModel.complationhandling)
            activity?.finish()
        }

    }

    private fun handleAction(action : String?){
        // Nothing is dispatched when the action is null or empty, or when no listener has been
        // registered.
        if (!TextUtils.isEmpty(action)) {
            val onExcEventListener = ReceiptRequestManager.onExcEventListener
            if (onExcEventListener != null) {
                onExcEventListener.excEvent(action!!);
            }
        }
    }

}
