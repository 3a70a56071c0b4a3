package com.ixrenix.apaas.engine.message.customermessage.view

import android.os.Bundle
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.message.R
import com.ixrenix.apaas.engine.message.customermessage.ActivityCusMsgInnerService
import com.ixrenix.apaas.engine.message.customermessage.model.AbstractCustomerMessageModel
import com.ixrenix.apaas.service.message.MessageService
import com.ixrenix.apaas.service.message.MessageUnReadCenter
import com.ixrenix.apaas.widget.activity.NavigationActivity

/**
 * The messages of one customer message type (extras msgTypes, msgSubType, title, as MessageFragment
 * passes them); a message's link opens the detail registered for its type.
 */
open class CustomerMessageDetailActivity : NavigationActivity() {

    private lateinit var listView: CustomerMessageDetailListView
    private lateinit var msgTypes: ArrayList<String>
    private var msgSubType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customermessage_detail)
        getNavigationBar().setTitle(intent.getStringExtra("title") ?: "")
        msgTypes = intent.getStringArrayListExtra("msgTypes") ?: arrayListOf()
        msgSubType = intent.getStringExtra("msgSubType")?.takeIf { it.isNotEmpty() }
        listView = findViewById(R.id.customermessage_detail_list)
        listView.init({ load(it) }) { _, data, urlInfo, isRead ->
            if (!isRead) {
                MessageUnReadCenter.cancelUnReadMessage(listOf(data.msgid))
                ActivityCusMsgInnerService.onCheckMessageListener?.onRefresh()
            }
            AbstractCustomerMessageModel().showDetail(this, data.msgtype, urlInfo)
        }
        load(0)
    }

    private fun load(index: Int) {
        val messages = MessageService.Msg.findCustomerMessages(msgTypes, msgSubType, null, null, null, index)
        if (index == 0) listView.refresh(FormViewData(messages)) else listView.append(FormViewData(messages))
        listView.refreshComplete()
        listView.loadMoreComplete()
    }
}
