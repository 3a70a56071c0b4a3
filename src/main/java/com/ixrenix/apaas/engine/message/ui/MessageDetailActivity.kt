package com.ixrenix.apaas.engine.message.ui

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.gson.Gson
import com.ixrenix.apaas.engine.message.template.MessageTemplateModel
import com.ixrenix.apaas.engine.message.util.DateValue
import com.ixrenix.apaas.service.message.MessageService
import com.ixrenix.apaas.service.message.model.MessageBean
import com.ixrenix.apaas.widget.activity.NavigationActivity

/**
 * The messages of one category (extras "type": the category key of MessageListView, "messageType":
 * its message types), newest first. A tap marks the message read and opens what it links to.
 */
class MessageDetailActivity : NavigationActivity() {
    private val list by lazy { LinearLayout(this).apply { orientation = LinearLayout.VERTICAL } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ScrollView(this).apply { addView(list) })
        val model = MessageListView.categories[intent.getStringExtra("type")]?.invoke()
        navigationBar.title = model?.title ?: ""
        val types = intent.getStringArrayListExtra("messageType") ?: ArrayList(model?.messageTypes ?: emptyList())
        val pad = (resources.displayMetrics.density * 12).toInt()
        MessageService.Msg.findMessageByType(types, 0).forEach { bean: MessageBean ->
            val template = runCatching { MessageTemplateModel(bean.dispalytemplate, bean.jsondata) }.getOrNull()
            val row = TextView(this).apply {
                setPadding(pad, pad, pad, pad)
                text = "${bean.msgtitle ?: bean.title ?: ""}  ${DateValue(bean.senddatetime).customText}\n${template?.data?.text ?: ""}"
            }
            row.setOnClickListener {
                MessageService.Msg.cancelUnreadMessage(listOf(bean.msgid))
                @Suppress("UNCHECKED_CAST")
                val data = runCatching { Gson().fromJson(bean.jsondata, Map::class.java) as Map<String, Any> }.getOrNull() ?: emptyMap()
                model?.showDetail(this, bean.msgtype, data)
            }
            list.addView(row)
        }
    }
}
