package com.ixrenix.quarora.xiaotong

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.ixrenix.quarora.xiaotong.data.AiNaviItem
import com.ixrenix.quarora.xiaotong.data.ChatItem

/**
 * The assistant's chat window: the stored and new messages of XtChatVM, the pages its answers
 * suggest (a click opens the page), a text field with send, and voice input (tap to start, tap to stop).
 */
class XtAssistantChatView(override val context: Context) : XtChatVM.ChatViewHandler {

    private val view = LinearLayout(context)

    private val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val hint = TextView(context)
    private val input = EditText(context)
    private val vm: XtChatVM
    private var recording = false

    init {
        view.orientation = LinearLayout.VERTICAL
        view.addView(ScrollView(context).apply { addView(list) }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        view.addView(hint)
        val bar = LinearLayout(context)
        bar.addView(input, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(Button(context).apply {
            text = "语音"
            setOnClickListener {
                if (recording) {
                    vm.stopVoiceInput()
                    recording = false
                } else if (vm.isSpeechReady()) {
                    vm.beginVoiceInput()
                    recording = true
                } else {
                    showException(null, "语音识别未就绪")
                }
            }
        })
        bar.addView(Button(context).apply {
            text = "发送"
            setOnClickListener {
                if (vm.sendMsg(input.text.toString())) input.setText("")
            }
        })
        view.addView(bar)
        vm = XtChatVM(this)
        updateChatView(vm.initChatDatas().toMutableList())
    }

    fun attachToActivity(activity: Activity) {
        activity.findViewById<ViewGroup>(android.R.id.content)
            .addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun setAssistantThinking(isThinking: Boolean) {
        hint.text = if (isThinking) "思考中…" else ""
    }

    override fun updateSpeechContents(contents: String) {
        input.setText(contents)
    }

    override fun updateLastView() {
        updateChatView(ArrayList(currentItems))
    }

    private lateinit var currentItems: List<ChatItem>

    override fun updateChatView(contents: MutableList<ChatItem>) {
        currentItems = contents
        list.removeAllViews()
        for (item in contents) {
            val menus = item.extension as? List<*>
            if (menus == null) {
                list.addView(TextView(context).apply { text = item.content })
            } else {
                for (menu in menus.filterIsInstance<AiNaviItem>()) {
                    list.addView(TextView(context).apply {
                        text = menu.title
                        setOnClickListener { vm.gotoPage(menu) }
                    })
                }
            }
        }
    }

    override fun initChatView() {
        updateChatView(mutableListOf())
    }

    override fun showException(exception: Exception?, msg: String?) {
        hint.text = msg ?: exception?.message ?: ""
        Toast.makeText(context, hint.text, Toast.LENGTH_SHORT).show()
    }

    override fun showAnsweringHint(contengs: String) {
        hint.text = "正在回答，请稍候"
    }

    override fun closeAssistant() {
        vm.exit()
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
