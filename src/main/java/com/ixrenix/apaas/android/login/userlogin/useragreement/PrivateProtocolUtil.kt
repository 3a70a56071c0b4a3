/*
 * Builds a TextView text made of a leading sentence followed by clickable protocol titles, with
 * one space between titles. Each title is coloured from its own entry and reports that entry's
 * ProtocolEnum flag to that entry's listener when tapped. showText gets the full string from
 * getAllText, then walks the same list in order, placing spans by a running offset that must match
 * the spaces getAllText inserted.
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

import com.ixrenix.apaas.base.component.util.ColorUtil

import java.util.LinkedList

object PrivateProtocolUtil {


    /***
     * 显示协议文本，协议部分可点击
     */
    @Throws(IndexOutOfBoundsException::class)
    fun showText(context:Context, textView: TextView, baseText: String, protocolInfos:LinkedList<PrivateProtocolInfo>?){
        // A null or empty list is rejected before any text is set, so the TextView keeps its
        // previous content.
        if(protocolInfos==null || protocolInfos.size<=0){
            throw IndexOutOfBoundsException("协议关键字列表不能为空")
        }
        val allText = getAllText(baseText,protocolInfos)
        val style = SpannableStringBuilder(allText)
        // This is the running start offset of the next title; it begins right after the base text
        // and grows by each title plus its leading space.
        var baseTextLength = baseText.length
        style.setSpan(ForegroundColorSpan(Color.WHITE),0,baseTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        protocolInfos.indices.forEach {
            var itemLength = protocolInfos[it].valueText.length
            // The first title directly follows the base text, while every later title is preceded
            // by one space, hence the +1. Example: a base length of 10 and titles of length 4 give
            // spans 10..14, 15..19 and 20..24.
            when(it){
                0->{
                    val clickSpan = ClickSpan(context, ColorUtil.parseColor(protocolInfos[it].color), protocolInfos[it].flag, protocolInfos[it].onTipItemClickListener)
                    style.setSpan(clickSpan, baseTextLength, baseTextLength + itemLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                1->{
                    val clickSpan = ClickSpan(context, ColorUtil.parseColor(protocolInfos[it].color), protocolInfos[it].flag, protocolInfos[it].onTipItemClickListener)
                    // 跳过前面的空格分隔符
                    style.setSpan(clickSpan, baseTextLength + 1, baseTextLength + itemLength + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // Counts the skipped space so the next offset lands after it.
                    itemLength++
                }
                else ->{
                    val clickSpan = ClickSpan(context, ColorUtil.parseColor(protocolInfos[it].color), protocolInfos[it].flag, protocolInfos[it].onTipItemClickListener)
                    style.setSpan(clickSpan, baseTextLength + 1, baseTextLength + itemLength + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    itemLength++
                }
            }

            baseTextLength+=itemLength
        }
        textView.text = style
        // A transparent highlight hides the tap flash, and the link movement method is what lets
        // the spans receive clicks.
        textView.highlightColor = Color.TRANSPARENT
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun getAllText(baseText: String, keyWordList:LinkedList<PrivateProtocolInfo>):String{
        val allText = StringBuilder(baseText)
        keyWordList.indices.forEach {
            allText.append(keyWordList[it].valueText)
            // No space follows the last title, which keeps showText's offsets aligned with the
            // text.
            if(it<keyWordList.size-1){
                allText.append(" ")
            }
        }

        return allText.toString()
    }


    private class ClickSpan(private val context: Context, private val color: Int, private val protocolEnum: ProtocolEnum, private val onTipItemClickListener: OnTipItemClickListener?): ClickableSpan(){

        override fun onClick(widget: View) {
            // Taps are ignored when no listener was given.
            onTipItemClickListener ?: return
            onTipItemClickListener.itemClick(protocolEnum)
        }

        /**
         * Draws the link in the colour parsed from the entry, without an underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            ds.isUnderlineText = false
        }
    }


    enum class ProtocolEnum{
        SERVICE_PROTOCOL, PRIVATE_PROTOCOL, THIRD_PROTOCOL
    }

    class PrivateProtocolInfo(
        var valueText:String, var flag: ProtocolEnum, var color:String, var onTipItemClickListener: OnTipItemClickListener
    )

    interface OnTipItemClickListener{
        fun itemClick(protocolEnum: ProtocolEnum)
    }

}
