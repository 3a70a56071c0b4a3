package com.ixrenix.apaas.engine.message.customermessage.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ixrenix.apaas.engine.message.R
import com.ixrenix.apaas.engine.message.customermessage.ActivityCusMsgInnerService
import com.ixrenix.apaas.engine.message.customermessage.OnCheckMessageListener
import com.ixrenix.apaas.engine.message.customermessage.model.CustomerMessageManager
import com.ixrenix.apaas.engine.message.customermessage.model.CustomerMessageModel
import com.ixrenix.apaas.service.message.MessageCallback
import com.ixrenix.apaas.service.message.MessageService
import com.ixrenix.apaas.service.message.MessageUnReadCenter

/**
 * Lists the message types of one first-level category, found by the id passed to newInstance.
 */
class MessageFragment : Fragment() {

    companion object {

        private const val ARG_MSG_NAV_ID = "msg_nav_id"

        fun newInstance(msgNavId: String): MessageFragment {
            val fragment = MessageFragment()
            val args = Bundle()
            args.putString(ARG_MSG_NAV_ID, msgNavId)
            fragment.arguments = args
            return fragment
        }

    }

    var msgNavId: String = ""
    private var msgNav: CustomerMessageModel? = null
    private var listView: CustomerMessageListView? = null
    private var messageModelsRefreshed: ((CustomerMessageModel) -> Unit)? = null
    private var isFirst = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument becomes "". It then matches no category, leaving msgNav null.
        msgNavId = arguments?.getString(ARG_MSG_NAV_ID) ?: ""
        val messageNavs = CustomerMessageManager.findMessageFirstCategory()
        // With msgNav null, placeholder, item clicks, observers and all refreshes do nothing.
        msgNav = messageNavs.firstOrNull { it.id == msgNavId }
    }

    fun setMessageModelsRefreshed(callback: (CustomerMessageModel) -> Unit) {
        messageModelsRefreshed = callback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_custommessage_list, container, false)
        // The layout root must be a CustomerMessageListView, or this cast throws.
        listView = view as CustomerMessageListView
        setPlaceholder()
        setPullRefresh()
        setItemClick()
        addObserver()
        return view
    }

    override fun onResume() {
        super.onResume()
        // The first resume loads the list with initData. Later resumes only update it and notify
        // messageModelsRefreshed.
        if (!isFirst) {
            refreshMessageWithAnnounceDic(false)
        } else {
            isFirst = false
            refreshMessageWithAnnounceDic(true)
        }

    }


    /**
     * Fetches the announce-type dictionary before rebuilding models. Completion runs only after
     * that fetch, and never when msgNav is null.
     */
    internal fun refreshMessageWithAnnounceDic(initData: Boolean, completion: (() -> Unit)? = null) {
        msgNav?.let {
            CustomerMessageManager.fetchAnnounceTypeDicValue(it) {
                val msgModels = CustomerMessageManager.updateCustomerMessageListModels(it)
                if (initData) {
                    listView?.initData(msgModels)
                } else {
                    listView?.notifyDataSetChanged(msgModels)
                    messageModelsRefreshed?.invoke(it)
                }
                completion?.invoke()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        removeObserver()
        // Cancels by msgNavId, the same key the pull refresh passes to refreshMessage.
        MessageService.cancelRefreshMessage(msgNavId)
        ActivityCusMsgInnerService.clear()
    }

    private fun setPlaceholder() {
        msgNav ?: return
        listView?.setPlaceholder("暂无${msgNav!!.title}消息")
    }

    private fun setPullRefresh() {
        val listView = listView ?: return
        listView.setOnPullRefreshListener(object : CustomerMessageListView.OnPullRefreshListener {
            override fun onRefresh() {
                val context = listView.context
                MessageService.refreshMessage(context, msgNavId, object : MessageCallback {
                    // The error is ignored; the local list is reloaded and the spinner stopped
                    // either way.
                    override fun completion(e: Exception?) {
                        refreshMessageWithAnnounceDic(false) {
                            listView.refreshComplete()
                        }
                    }

                    override fun finish() {
                        refreshMessageWithAnnounceDic(false) {
                            listView.refreshComplete()
                        }
                    }

                })
            }
        })
    }

    private fun setItemClick() {
        val listView = listView ?: return
        val msgNav = msgNav ?: return
        listView.setOnItemClick { _, model ->
            val extras = Bundle()
            extras.putStringArrayList("msgTypes", model.types)
            extras.putString("msgSubType", model.subType)
            extras.putString("type", model.type)
            extras.putString("title", model.title)

            // Only the "approvalflow" category opens messages in approval mode.
            val isApprovalMessage = msgNav.key == "approvalflow"
            ActivityCusMsgInnerService.startCustomerMessageActivity(listView.context, extras, isApprovalMessage, object : OnCheckMessageListener {
                override fun onRefresh() {
                    refreshMessage()
                }

                override fun onAllCheck() {
                    refreshMessage()
                }
            })

        }
    }


    /**
     * Rebuilds from local data without refetching the announce dictionary.
     */
    internal fun refreshMessage() {
        msgNav?.let {
            val msgModels = CustomerMessageManager.updateCustomerMessageListModels(it)
            listView?.notifyDataSetChanged(msgModels)
            messageModelsRefreshed?.invoke(it)
        }
    }

    private fun addObserver() {
        msgNav ?: return
        // Watches unread counts of this category's child keys. The observer name must stay
        // identical to the one in removeObserver.
        val keys = msgNav!!.childMessageModel.map { it.key }
        MessageUnReadCenter.addObserver(
            "CustomerMessageFragment${msgNav!!.id}",
            keys.toTypedArray()
        ) {
            refreshMessage()
        }
    }

    private fun removeObserver() {
        msgNav ?: return
        MessageUnReadCenter.removeObserver("CustomerMessageFragment${msgNav!!.id}")
    }

}
