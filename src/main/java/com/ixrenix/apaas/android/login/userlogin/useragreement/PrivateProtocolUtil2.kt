/*
 * Shows the same kind of clickable protocol text as the first helper, but each title is wrapped in
 * 《》 with no separators. All links share one blue colour, and one listener receives the whole
 * PrivateProtocolInfo. showText also stores a copy of the list in privateProtocolInfo, which
 * getApendText later reads to build a prompt, so showText must run before getApendText.
 * getObjectList is a standalone Gson helper that turns a JSON array string into typed objects.
 */
package com.ixrenix.apaas.android.login.userlogin.useragreement

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser

import java.util.ArrayList

object PrivateProtocolUtil2 {

    /**
     * This stays null until showText runs, and before then the !! in getApendText throws a
     * NullPointerException.
     */
    private var privateProtocolInfo: MutableList<PrivateProtocolInfo>? = null;

    fun getApendText(): String {
        // The text is empty only when the stored list is empty, since each title adds at least the
        // two brackets. In that case a fixed prompt is returned; otherwise the result is the
        // prefix plus all bracketed titles.
        return if (appendProtocol("", privateProtocolInfo!!).isEmpty() == true) "请先同意相关协议" else appendProtocol("请先阅读并同意", privateProtocolInfo!!);

    }

    /***
     * 显示协议文本，协议部分可点击
     */
    @Throws(IndexOutOfBoundsException::class)
    fun showText(context: Context, textView: TextView, baseText: String, protocolInfos:List<PrivateProtocolInfo>?, onTipItemClickListener: OnTipItemClickListener){
        if(protocolInfos==null || protocolInfos.size<=0){
            // The stored list is cleared before throwing, so a later getApendText call returns the
            // fixed prompt.
            privateProtocolInfo = ArrayList();
            throw IndexOutOfBoundsException("协议关键字列表不能为空")
        }
        privateProtocolInfo = ArrayList();
        privateProtocolInfo!!.addAll(protocolInfos)
        val allText = appendProtocol(baseText,protocolInfos)
        val style = SpannableStringBuilder(allText)
        var baseTextLength = baseText.length
        style.setSpan(ForegroundColorSpan(Color.BLACK),0,baseTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        protocolInfos!!.indices.forEach {
            // The length must include the two brackets added by appendProtocol. Example: a base
            // length of 8 with titles A and BC gives spans 8..11 and 11..15.
            var itemLength = "《${protocolInfos[it].title}》".length
            style.setSpan(ClickSpan(context,protocolInfos[it], onTipItemClickListener), baseTextLength, baseTextLength + itemLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            baseTextLength+=itemLength;
        }
        textView.text = style
        textView.highlightColor = Color.TRANSPARENT
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun appendProtocol(baseText: String, keyWordList:List<PrivateProtocolInfo>):String{
        val allText = StringBuilder(baseText)
        for (i in keyWordList.indices){
            allText.append("《${keyWordList[i].title}》")
        }
        return allText.toString()
    }


    private class ClickSpan(private val context: Context,private val protocolInfo: PrivateProtocolInfo, private val onTipItemClickListener: OnTipItemClickListener?): ClickableSpan(){

        override fun onClick(widget: View) {
            onTipItemClickListener ?: return
            onTipItemClickListener.itemClick(protocolInfo)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.parseColor("#2068E8")
            ds.isUnderlineText = false
        }
    }

    /***
     * 把JSON数组字符串解析为对象列表，解析出错时返回已解析的部分
     */
    fun <T> getObjectList(jsonString: String, cls: Class<T>): List<T> {
        val list = mutableListOf<T>()
        try {
            val gson = Gson()
            // Input that is not a JSON array throws here, and the method returns an empty list.
            val array: JsonArray = JsonParser.parseString(jsonString).getAsJsonArray()
            for (elem in array) {
                // An element that fails to convert stops the loop, and the earlier elements stay
                // in the returned list.
                list.add(gson.fromJson(elem, cls))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }


    interface OnTipItemClickListener{
        fun itemClick(protocolInfo: PrivateProtocolInfo)
    }

    class PrivateProtocolInfo(
            var title:String,var url:String
    )

}
