/*
 * Renders one communication-history entry: either a text message or a list of attachments parsed
 * from JSON, each shown as an underlined clickable link with its size. Callers first call
 * initCommunicationView with a type to inflate the matching layout into this view, then call
 * setData with the same type to fill it. Tapping an attachment opens a local copy under
 * PathConstant.ATTACHMENT if one exists; otherwise it downloads the file on a background thread
 * and opens it on success. A companion list shared by all instances records downloads in progress
 * so repeated taps do not start duplicates. Every local path goes through attachmentPath, which
 * rejects paths that resolve outside the attachment folder.
 */
package com.ixrenix.apaas.engine.newapproval.ui.history

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.model.detail.AttDetailItem
import com.ixrenix.apaas.engine.newapproval.ui.ItemUiUtil
import com.ixrenix.apaas.engine.newapproval.ui.comm.COMM_ATTACHMENT
import com.ixrenix.apaas.engine.newapproval.ui.comm.COMM_COPYTO
import com.ixrenix.apaas.engine.newapproval.ui.comm.COMM_TXT
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.widget.filedisplay.FileTbsOperation

import java.io.File
import java.io.IOException

import kotlin.math.roundToLong

class CommunicationView @JvmOverloads constructor(
    context: Context
) : LinearLayout(context) {
    /**
     * The list lives in the companion object, so it is shared by every instance and outlives any
     * single view. The download callback removes each entry after both success and failure.
     */
    companion object{
        // Attachments currently being downloaded, keyed by file source + time
        val downloadItemCache = mutableListOf<String>()
    }

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    /**
     * Inflates with attachToRoot true. COMM_TXT and COMM_ATTACHMENT share one layout, and any
     * other type inflates nothing.
     */
    fun initCommunicationView(type: Int) {
        val layoutInflater = LayoutInflater.from(context)

        when (type) {
            COMM_TXT -> layoutInflater.inflate(R.layout.newapproval_comm_history_item, this, true) as LinearLayout
            COMM_ATTACHMENT -> layoutInflater.inflate(R.layout.newapproval_comm_history_item, this, true) as LinearLayout
            COMM_COPYTO -> layoutInflater.inflate(R.layout.new_appr_copyto_history_item, this, true) as LinearLayout
        }
    }

    /**
     * Shows and fills the TextView only when the value is non-null and non-empty; otherwise the
     * view keeps the visibility and text the layout gave it.
     */
    private fun emptySet2Gone(value: String?, textView: TextView) {
        value?.let { v ->
            if (!(v.isEmpty() || v == "")) {
                textView.visibility = View.VISIBLE
                textView.text = v
            }
        }
    }

    fun setData(
        type: Int,
        name: String,
        content: String,
        formatTime: String
                ) {
        // Looks views up in the layout inflated by initCommunicationView, so it must follow that
        // call with the same type; types other than text and attachment are ignored here.
        if (type == COMM_TXT) {

            val txtItemPerson = findViewById<TextView>(R.id.item_txt_person)
            val txtCommContent = findViewById<TextView>(R.id.txt_comm_content)
            val txtCommTimeTxt = findViewById<TextView>(R.id.txt_comm_time)
            val attachmentContainer = findViewById<LinearLayout>(R.id.layout_attachments)
            txtCommContent.visibility = View.VISIBLE
            attachmentContainer.visibility = View.GONE
            emptySet2Gone(content, txtCommContent)
            // The colon is appended before the check, so the person label is always shown, even
            // when name is empty.
            emptySet2Gone("$name:", txtItemPerson)
            emptySet2Gone(formatTime, txtCommTimeTxt)

        } else if (type == COMM_ATTACHMENT) {

            val txtItemPerson = findViewById<TextView>(R.id.item_txt_person)
            val txtCommContent = findViewById<TextView>(R.id.txt_comm_content)
            val txtCommTimeTxt = findViewById<TextView>(R.id.txt_comm_time)
            val attachmentContainer = findViewById<LinearLayout>(R.id.layout_attachments)
            // The TypeToken carries the generic element type, so Gson builds AttDetailItem objects
            // rather than untyped maps.
            val attachType = object : TypeToken<Collection<AttDetailItem>>() {}.type

            val attList:List<AttDetailItem> = Gson().fromJson(content, attachType)
            // Clearing first keeps attachment rows from piling up when setData is called again on
            // the same view.
            attachmentContainer.removeAllViews()

            emptySet2Gone("$name:", txtItemPerson)
            emptySet2Gone(formatTime, txtCommTimeTxt)

            if (attList.isNotEmpty()) {
                txtCommContent.visibility = View.GONE

                attachmentContainer.visibility = View.VISIBLE

                attList.forEach { item ->
                    val attItemView = LayoutInflater.from(context)
                        .inflate(R.layout.newapproval_history_att_content, null, false)
                    val textView = attItemView.findViewById<TextView>(R.id.tv_att_item)
                    // A missing size counts as 0 and is shown as "0.0K".
                    val size = if (item.size != null) item.size!!.toLong() else 0L
                    var sizeStr: String
                    val desc: String
                    // Size shown in M or K, rounded to two decimals
                    if (size >= 1024 * 1024) {
                        // Example: 1,572,864 bytes / 1,048,576 = 1.5; times 100 gives 150, which
                        // rounds to 150; divided by 100.0 this gives "1.5", so the label reads
                        // 1.5M.
                        sizeStr = (size.toDouble() / (1024 * 1024)).times(100).roundToLong().div(100.0).toString()
                        desc = "M"
                    } else {
                        // Example: 1,500 bytes / 1024 = 1.4648…; times 100 gives 146.48, which
                        // rounds to 146, giving "1.46K".
                        sizeStr = (size.toDouble() / 1024).times(100).roundToLong().div(100.0).toString()
                        desc = "K"
                    }
                    val clickMsgFile = SpannableString("${item.name ?: ""}(${sizeStr}$desc)" )
                    clickMsgFile.setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            // The key is fileSource concatenated with time, so a tap while the
                            // same attachment is downloading does nothing.
                            if (downloadItemCache.contains(item.fileSource + item.time)) {
                                return
                            }

                            val source = item.fileSource ?: ""
                            if (!checkFileExist(source)) {
                                // The key is added before the download starts and removed in the
                                // callback on both outcomes, so a failed download can be retried.
                                downloadItemCache.add(item.fileSource + item.time)
                                // The callback is delivered through Dispatcher.main, so it can
                                // show Toasts and open the file directly.
                                downloadAttachmentFromAli(source, item.time ?: ""){ downloadSuccess ->
                                    downloadItemCache.remove(item.fileSource + item.time)
                                    if (downloadSuccess) {
                                        Toast.makeText(this@CommunicationView.context, "${item.name}下载成功", Toast.LENGTH_SHORT).show()

                                        openFile(item.fileSource ?: "", item.name ?: "")
                                    } else {
                                        Toast.makeText(this@CommunicationView.context, "${item.name}下载失败", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            } else {
                                openFile(source, item.name ?: "")
                            }
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            // Tints the whole span with the primary colour and underlines it so
                            // the name reads as a link.
                            ds.color = resources.getColor(R.color.primary)
                            ds.isUnderlineText = true
                        }
                    }, 0, clickMsgFile.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    textView.text = clickMsgFile

                    val icon = attItemView.findViewById<ImageView>(R.id.ic_att_item)
                    // The text after the last dot picks the icon. With no dot, lastIndexOf returns
                    // -1 and the whole name is used.
                    icon.setImageDrawable(ItemUiUtil.getIconIdByType(context, item.name!!.substring(item.name!!.lastIndexOf(".") + 1),
                        14))

                    // Without LinkMovementMethod the ClickableSpan would not receive taps.
                    textView.movementMethod = LinkMovementMethod.getInstance()
                    attachmentContainer.addView(attItemView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                }
            } else {
                txtCommContent.visibility = View.GONE
                attachmentContainer.visibility = View.GONE
            }

        }
    }

    /**
     * Joins source onto the attachment folder, then compares canonical forms so that ".." segments
     * or symbolic links cannot place the file outside that folder. Returns null for such paths, or
     * when canonicalising throws IOException. Callers treat null as a missing file.
     */
    private fun attachmentPath(source: String): String? {
        val filePath = appendPathComponet(PathConstant.ATTACHMENT, source)
        return try {
            val base = File(PathConstant.ATTACHMENT).canonicalFile.toPath()
            val target = File(filePath).canonicalFile.toPath()
            if (target.startsWith(base)) filePath else null
        } catch (e: IOException) {
            null
        }
    }

    private fun checkFileExist(source: String): Boolean {
        // A rejected path counts as not existing, which sends the tap into the download branch.
        // There, attachmentPath fails again and the callback reports failure.
        val filePath = attachmentPath(source) ?: return false
        val file = File(filePath)
        return file.exists()
    }

    private fun openFile(source: String, fileName: String) {
        val filePath = attachmentPath(source) ?: return
        val file = File(filePath)
        // Does nothing if the file is absent.
        if (file.exists()) {
            FileTbsOperation.openFile(context, file, fileName)
        }
    }

    private fun downloadAttachmentFromAli(source: String, date: String, callback: (success: Boolean) -> Unit) {
        // The download runs through threadIfNeed, and both outcomes return through
        // Dispatcher.main, so the callback runs on the main thread.
        Dispatcher.threadIfNeed {
            try {
                val filePath = attachmentPath(source)
                    ?: throw IllegalArgumentException("Attachment path outside attachment folder")
                // Writes the download to the checked local path. Any exception, including the
                // rejected-path IllegalArgumentException, ends in callback(false).
                OSSStorageService.downloadFile("", date, filePath)
                Dispatcher.main {
                    callback(true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Dispatcher.main {
                    callback(false)
                }
            }
        }
    }
}
