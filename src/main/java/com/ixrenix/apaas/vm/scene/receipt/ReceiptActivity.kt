/*
 * Hosts the receipt flow by setting up the toolbar and navigation host, then copying the launching
 * intent's extras into a ReceiptViewModel that its fragments share. It also builds the list of
 * payment channels from those extras. onCreate runs initView before initData, so the binding and
 * nav controller exist before any data is loaded. The channel list comes from the "channels"
 * string extra, or falls back to a fixed five-entry list, and its first entry is always marked as
 * the selected channel. Fragments can turn back navigation off through setToolBarEnable, and
 * destroying the activity clears the static exception listener held by ReceiptRequestManager.
 */
package com.ixrenix.apaas.vm.scene.receipt

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.vm.databinding.ActivityReceiptMainBinding

class ReceiptActivity : AppCompatActivity() {
    private lateinit var binding: ActivityReceiptMainBinding
    private lateinit var viewModel: ReceiptViewModel
    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        binding = ActivityReceiptMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = ""
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
        navController = Navigation.findNavController(this, R.id.receipt_content_fragment)
    }

    private fun initData() {
        getIntentData()
        initChannels()
    }

    private fun getIntentData() {
        // The view model is scoped to this activity, so fragments that obtain it through
        // requireActivity() see the same fields set here.
        viewModel = ViewModelProvider(this)[ReceiptViewModel::class.java]
        viewModel.amount = intent.extras?.getString("amount")
        viewModel.receiptname = intent.extras?.getString("receiptname")
        viewModel.formId = intent.extras?.getString("formId")
        viewModel.getreceipturl = intent.extras?.getString("getreceipturl")
        viewModel.receiptwithcode = intent.extras?.getString("receiptwithcode")
        viewModel.getstatus = intent.extras?.getString("getstatus")
        viewModel.qufuba = intent.extras?.getString("qufuba")
        viewModel.orderinfoStr = intent.extras?.getString("orderinfoStr")

        //异常处理
        viewModel.exceptionhandling = intent.extras?.getString("exceptionhandling")
        //支付成功处理
        viewModel.complationhandling = intent.extras?.getString("complationhandling")

        viewModel.channelstrList = intent.getStringArrayListExtra("channels")
        // Launchers must put a serializable map under "inputParam", because a missing extra makes
        // the cast to a non-null map throw.
        val inputParam =
            intent.extras?.getSerializable("inputParam") as MutableMap<String, Any>
        viewModel.inputParam = inputParam
    }

    private fun initChannels() {
        // A null or empty "channels" extra falls back to five fixed channels, with WEIXIN first
        // and preselected.
        if (viewModel.channelstrList == null || viewModel.channelstrList!!.size <= 0) {
            viewModel.channels = ArrayList()
            viewModel.selectChannel.value = Channel(
                ChannelSource.WEIXIN.getChineseName(), ChannelSource.WEIXIN.englishName
            )
            // The selected flag is set on the same object that is then added to channels, so the
            // list entry and selectChannel refer to one instance.
            viewModel.selectChannel.value!!.selected = true
            viewModel.channels!!.add(viewModel.selectChannel.value!!)
            viewModel.channels!!.add(
                Channel(
                    ChannelSource.ALIPAY.getChineseName(), ChannelSource.ALIPAY.englishName
                )
            )
            viewModel.channels!!.add(
                Channel(
                    ChannelSource.UNIONPAY.getChineseName(),
                    ChannelSource.UNIONPAY.englishName
                )
            )
            viewModel.channels!!.add(
                Channel(
                    ChannelSource.QQ.getChineseName(),
                    ChannelSource.QQ.englishName
                )
            )
            viewModel.channels!!.add(
                Channel(ChannelSource.JD.getChineseName(), ChannelSource.JD.englishName)
            )
        } else {
            viewModel.channels = ArrayList()
            // Each string goes through ChannelSource.match, and repeated names give repeated
            // entries because nothing filters them. For example, three names yield three channels,
            // and only the first becomes selectChannel with selected set.
            for (i in 0 until viewModel.channelstrList!!.size) {
                val channelSource = ChannelSource.match(viewModel.channelstrList!![i])
                val channel =
                    Channel(
                        channelSource.getChineseName(),
                        channelSource.englishName
                    )
                if (i == 0) {
                    viewModel.selectChannel.value = channel
                    viewModel.selectChannel.value!!.selected = true
                }
                viewModel.channels!!.add(channel)
            }
        }
    }

    /**
     * Passing false removes the listener, so the arrow no longer calls onBackPressed. Passing true
     * restores the same handler that initView installs.
     */
    fun setToolBarEnable(enable: Boolean) {
        if (enable) {
            binding.toolbar.setNavigationOnClickListener { onBackPressed() }
        } else {
            binding.toolbar.setNavigationOnClickListener(null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is a static reference on ReceiptRequestManager, and clearing it here keeps
        // it from outliving this activity.
        ReceiptRequestManager.onExcEventListener = null
    }
}
