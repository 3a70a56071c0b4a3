package com.ixrenix.apaas.engine.message.customermessage.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.engine.message.R
import com.ixrenix.apaas.engine.message.template.MessageTemplateModel
import com.ixrenix.apaas.engine.message.template.MessageTemplateParserException
import com.ixrenix.apaas.engine.message.template.MessageTemplateView
import com.ixrenix.apaas.engine.message.util.DateValue
import com.ixrenix.apaas.service.message.MessageUnReadCenter
import com.ixrenix.apaas.service.message.model.MessageBean
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.view.FormListView

/**
 * Shows one conversation's messages as rows with a send time, a read/unread label, a body (title,
 * template text or rich text) and an optional link bar.
 */
class CustomerMessageDetailListView constructor(context: Context, attr: AttributeSet) :
    FormListView<MessageBean>(context, attr) {

    private var onRefresh: ((doReset: Int) -> Unit)? = null
    private var onItemClick: ((position: Int, data: MessageBean, urlInfo: Map<String, Any>, isRead: Boolean) -> Unit)? =
        null

    /**
     * Must run before the list is used: it installs the row delegate and both callbacks. A pull
     * refresh passes 0 and a load-more passes pageIndex + 1.
     */
    fun init(onRefresh: (Int) -> Unit, onItemClick: (position: Int, data: MessageBean, urlInfo: Map<String, Any>, isRead: Boolean) -> Unit) {
        this.onRefresh = onRefresh
        this.onItemClick = onItemClick
        setDelegate(delegate)
        setDivide(false)
        setBackgroundColor(0x00000000)
        super.setOnPullRefreshListener {
            onRefresh.invoke(0)
        }
        super.setOnLoadMoreListener {
            onRefresh.invoke(pageIndex + 1)
        }
    }

    private val delegate = object : FormListViewDelegate<MessageBean> {
        override fun fillItemData(
            convertView: View,
            containerView: LinearLayout,
            itemData: MessageBean,
            position: Int
        ) {
            // If any expected child view is missing or has the wrong type, the row is left
            // unbound.
            val titleView = containerView.findViewById<View>(R.id.message_detail_title) as? TextView ?: return
            val noticeView =
                containerView.findViewById<View>(R.id.message_detail_notice) as? TextView ?: return
            val timeView =
                containerView.findViewById<View>(R.id.message_detail_sendtime) as? TextView ?: return
            val messageTV =
                containerView.findViewById<View>(R.id.message_detail_template_text) as? MessageTemplateView ?: return
            val richTextView = containerView.findViewById<View>(R.id.message_detail_richtext) as? TextView
                ?: return
            val linkLL = containerView.findViewById<View>(R.id.message_detail_layout_link) ?: return
            val divideLine = containerView.findViewById<View>(R.id.message_detail_line) ?: return
            val lookText = containerView.findViewById<View>(R.id.message_detail_look) as? TextView ?: return
            val linkIcon = containerView.findViewById<View>(R.id.message_detail_nav) as? ImageView ?: return
            timeView.text = DateValue(itemData.senddatetime).customText
            // The first row always shows its time, since there is no earlier row to compare with.
            if (position < 1) {
                timeView.visibility = View.VISIBLE
            } else {
                val preSendTime = getItem(position - 1).senddatetime
                if (preSendTime.isNullOrBlank()) return
                // Show the send time only when more than a minute has passed since the previous message
                if (SafeParser.safeToLong(preSendTime) - SafeParser.safeToLong(itemData.senddatetime) > 60000L) {
                    // Only a positive gap counts: previous 1,000,090,000 and this 1,000,000,000
                    // differ by 90000 and show the time. A gap of exactly 60000, or a negative
                    // one, hides it.
                    timeView.visibility = View.VISIBLE
                } else {
                    timeView.visibility = View.GONE
                }
            }
            val model: MessageTemplateModel
            // If the template cannot be parsed, the exception is only logged. The row keeps
            // whatever text and visibility these views already had.
            try {
                model = MessageTemplateModel(itemData.dispalytemplate, itemData.jsondata)
                if (model.isEnableLink) {
                    divideLine.visibility = View.VISIBLE
                    lookText.visibility = View.VISIBLE
                    linkIcon.visibility = View.VISIBLE
                } else {
                    divideLine.visibility = View.GONE
                    lookText.visibility = View.GONE
                    linkIcon.visibility = View.GONE
                }
                if (isRead(itemData.msgtype, model.msgSubType, itemData.msgid)) {
                    noticeView.text = "已读"
                    noticeView.setTextColor(resources.getColor(R.color.text3))
                } else {
                    noticeView.text = "未读"
                    noticeView.setTextColor(resources.getColor(R.color.red))
                }

                // Clicks do nothing when the template has no link. The read flag passed on is
                // taken from the label before it is switched to read, so the callback sees the
                // state at click time.
                linkLL.setOnClickListener {
                    if (!model.isEnableLink)
                        return@setOnClickListener
                    val url = model.linkParam
                    onItemClick?.invoke(position, itemData, url!!, noticeView.text == "已读")
                    noticeView.text = "已读"
                    noticeView.setTextColor(resources.getColor(R.color.text3))
                }
                // All three body views start hidden so a reused row never keeps the previous
                // message's body.
                titleView.visibility = View.GONE
                messageTV.visibility = View.GONE
                richTextView.visibility = View.GONE
                var richtext = model.data?.richtext
                if (TextUtils.isEmpty(richtext)) {
                    richtext = ""
                }
                // A title is possible only when there is no rich text, and only if the template
                // enables it.
                if (richtext.isNullOrEmpty()) {
                    if (model.isEnableTitle) {
                        titleView.text = itemData.msgtitle
                        titleView.visibility = View.VISIBLE
                    } else {
                        titleView.text = ""
                        titleView.visibility = View.GONE
                    }
                }
                // With template data, rich text wins over plain text. Without data, the title and
                // an empty template text are shown whatever isEnableTitle says.
                if (model.data != null) {
                    if (!richtext.isNullOrEmpty()) {
                        richTextView.visibility = View.VISIBLE
                        richTextView.text = model.beatifulRichtext
                    } else {
                        val text = if (!TextUtils.isEmpty(model.data.text)) model.data.text else ""
                        messageTV.visibility = View.VISIBLE
                        messageTV.setText(text)
                    }
                } else {
                    titleView.visibility = View.VISIBLE
                    messageTV.visibility = View.VISIBLE
                    titleView.text = itemData.msgtitle
                    messageTV.setText("")
                }
            } catch (e: MessageTemplateParserException) {
                e.printStackTrace()
            }
        }

        // No row is ever shown as checked.
        override fun updateIsCheck(data: MessageBean, position: Int): Boolean {
            return false;
        }

        override fun fillItemView(containerView: LinearLayout) {
            LayoutInflater.from(containerView.context)
                .inflate(R.layout.item_customermessage_detail, containerView, true)
        }

        override fun onItemClickEvent(data: MessageBean, position: Int) {

        }

        override fun renderItemView(containerView: LinearLayout, position: Int) {

        }

    }

    /**
     * Only msgId decides the result.
     */
    private fun isRead(type: String, msgSubType: String, msgId: String): Boolean {
        return MessageUnReadCenter.getMessageReadStatus(msgId)
    }
}
