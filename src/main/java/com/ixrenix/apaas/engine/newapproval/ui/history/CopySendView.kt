/*
 * Shows a copy-to history entry: setData parses a JSON list of recipients, joins them as
 * name(pname), and puts a primary-coloured label in front. Lists longer than 100 characters are
 * cut, with a button that toggles between collapsed and full text. The toggle reports the new
 * expanded state through statusAction, and setData reads it back from status, so a caller that
 * stores it can restore the state when the view is rebound. initCopySendView must run first to
 * inflate the layout that setData looks up.
 */
package com.ixrenix.apaas.engine.newapproval.ui.history

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.model.detail.CopyToItem

class CopySendView @JvmOverloads constructor(
    context: Context
) : LinearLayout(context) {

    companion object{
        val downloadItemCache = mutableListOf<String>()
    }

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    fun initCopySendView() {
        val layoutInflater = LayoutInflater.from(context)

        layoutInflater.inflate(R.layout.new_appr_copyto_history_item, this, true) as LinearLayout
    }

    /**
     * Only the label is coloured: the span covers the builder's length before content is appended,
     * and SPAN_EXCLUSIVE_EXCLUSIVE keeps it from spreading over the appended text.
     */
    private fun buildUpCopyTxt(content: String): SpannableStringBuilder = SpannableStringBuilder()
        .append("抄送：")
        .also {
            it.setSpan(ForegroundColorSpan(context.getColor(R.color.primary)), 0, it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        .append(content)

    fun setData(
        content: String,
        status: Boolean,
        statusAction: (status: Boolean) -> Unit
    ) {
        val txtCommContent = findViewById<TextView>(R.id.txt_comm_content)
        val detailBtn = findViewById<TextView>(R.id.btn_detail)
        // Null or blank content and an empty parsed list both hide the text and the button.
        if (!content.isNullOrBlank()) {
            val copyToList: List<CopyToItem> = Gson().fromJson(content, object: TypeToken<Collection<CopyToItem>>(){}.type)

            if (copyToList.isNotEmpty()) {
                txtCommContent.visibility = View.VISIBLE
                // Example: entries A/X and B/Y give "A(X), B(Y)", which becomes "A(X)、B(Y)". The
                // replace also changes any ", " inside a name.
                val copyContent = copyToList.map {
                    it.name + "(${it.pname})"
                }.joinToString(", ")
                    .replace(", ", "、")
                // Long lists are collapsed to 100 characters until expanded
                if (copyContent.length > 100 && status == false) {
                    detailBtn.visibility = View.VISIBLE
                    txtCommContent.text = buildUpCopyTxt(copyContent.substring(0, 100)).append("...")
                } else {
                    detailBtn.visibility = View.GONE
                    txtCommContent.text = buildUpCopyTxt(copyContent)
                }

                // The expanded state puts the collapse label on the button, so the next click
                // collapses the text.
                if (status) {
                    detailBtn.visibility = View.VISIBLE
                    detailBtn.text = "隐藏"
                }

                detailBtn.setOnClickListener {
                    // The button's current label decides the direction. Each click flips the
                    // label, swaps the text and reports the new expanded state through
                    // statusAction.
                    if (detailBtn.text == "详情") {
                        detailBtn.text = "隐藏"
                        txtCommContent.text = buildUpCopyTxt(copyContent)
                        statusAction(true)
                    } else {
                        detailBtn.text = "详情"
                        txtCommContent.text = buildUpCopyTxt(copyContent.substring(0, 100)).append("...")
                        statusAction(false)
                    }
                }
            } else {
                txtCommContent.visibility = View.GONE
                detailBtn.visibility = View.GONE
            }
        } else {
            txtCommContent.visibility = View.GONE
            detailBtn.visibility = View.GONE
        }
    }
}
