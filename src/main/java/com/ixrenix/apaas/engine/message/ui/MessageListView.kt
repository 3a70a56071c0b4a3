package com.ixrenix.apaas.engine.message.ui

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.engine.message.approval.AppUpdateMessage
import com.ixrenix.apaas.engine.message.approval.InfomationNoticeMessage
import com.ixrenix.apaas.engine.message.approval.LanlingMessage
import com.ixrenix.apaas.engine.message.approval.StoreApplyMessage
import com.ixrenix.apaas.engine.message.approval.StorePerformanceMessage
import com.ixrenix.apaas.engine.message.approval.WorkMessage
import com.ixrenix.apaas.engine.message.model.AbstractMessageListModel
import com.ixrenix.apaas.engine.message.template.MessageTemplateModel
import com.ixrenix.apaas.engine.message.util.DateValue
import com.ixrenix.apaas.service.message.MessageCallback
import com.ixrenix.apaas.service.message.MessageService
import com.ixrenix.apaas.service.message.MessageUnReadCenter

/**
 * The message categories (work, notice, store …) with their last message and unread count. A tap
 * opens the category's delegate or its message list (MessageDetailActivity).
 */
class MessageListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    companion object {
        private const val CANCEL_TOKEN = "MessageListView"

        /** Category keys (the "type" extra of MessageDetailActivity) and their models. */
        val categories: Map<String, () -> AbstractMessageListModel> = linkedMapOf(
            "workmessage" to { WorkMessage() },
            "noticemessage" to { InfomationNoticeMessage() },
            "storemessage" to { StorePerformanceMessage() },
            "storeapplymessage" to { StoreApplyMessage() },
            "lanlingmessage" to { LanlingMessage() }
        )
        private val alwaysShown = setOf("workmessage", "noticemessage", "storemessage")
    }

    init {
        orientation = VERTICAL
    }

    fun initData() {
        refreshMessage()
        MessageService.refreshMessage(context, CANCEL_TOKEN, object : MessageCallback {
            override fun completion(e: Exception?) {
                post { refreshMessage() }
            }
        })
    }

    fun refreshMessage() {
        removeAllViews()
        val update = AppUpdateMessage()
        if (update.hasUpdateMessage()) addRow(null, update)
        categories.forEach { (key, create) ->
            val model = create()
            if (key in alwaysShown || model.lastMessage != null) addRow(key, model)
        }
    }

    fun onExit() {
        MessageService.cancelRefreshMessage(CANCEL_TOKEN)
    }

    private fun addRow(key: String?, model: AbstractMessageListModel) {
        val pad = (resources.displayMetrics.density * 12).toInt()
        val row = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL; setPadding(pad, pad, pad, pad) }
        row.addView(ImageView(context).apply { setImageResource(model.resourse) }, LayoutParams(pad * 3, pad * 3))
        val texts = LinearLayout(context).apply { orientation = VERTICAL; setPadding(pad, 0, pad, 0) }
        val last = model.lastMessage
        texts.addView(TextView(context).apply { text = model.title; textSize = 16f })
        texts.addView(TextView(context).apply {
            text = last?.let { runCatching { MessageTemplateModel(it.dispalytemplate, it.jsondata).data?.text }.getOrNull() ?: it.msgtitle } ?: ""
        })
        row.addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        row.addView(TextView(context).apply { text = DateValue(last?.senddatetime).customText })
        row.addView(UnreadView(context).apply { setUnread(MessageUnReadCenter.getUnreadMsgCount(model.messageTypes.toTypedArray())) })
        row.setOnClickListener {
            val delegate = model.onShowDetailDelegate
            if (delegate != null || key == null) {
                delegate?.onShow(context)
                return@setOnClickListener
            }
            val intent = Intent(context, MessageDetailActivity::class.java)
            intent.putExtra("type", key)
            intent.putStringArrayListExtra("messageType", ArrayList(model.messageTypes))
            context.startActivity(intent)
        }
        addView(row)
    }
}
