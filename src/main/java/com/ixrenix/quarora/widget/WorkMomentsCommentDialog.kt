/*
 * Shows a full-screen comment box whose input row sits above the soft keyboard, so the user can
 * type a comment and insert @-mentions as spans before sending. Tapping "@" sends a business
 * request and builds a recipient tree from the returned "kx_parameters" rows. It then hides the
 * keyboard and opens a picker, and updateCommentInput appends the picked people as spans and
 * reopens the keyboard. The isOpen flag is shared by the "@" flow and the keyboard listener: while
 * it is true, keyboard events neither move the row nor dismiss the dialog.
 */
package com.ixrenix.quarora.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.modelactor.BusinessModelActor
import com.ixrenix.apaas.engine.bizuiengine.modelactor.RequestMethod
import com.ixrenix.apaas.engine.persistence.Util
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.widget.SoftKeyBoardListener
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.widget.input.InputNameBean
import com.ixrenix.quarora.widget.input.MethodContext
import com.ixrenix.quarora.widget.input.WorkMomentsCommentStyle

import java.util.HashMap
import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList

import ixrenix.quarora.workreports.ActivityInnerService
import ixrenix.quarora.workreports.model.RecipientConvertModel
import ixrenix.quarora.workreports.recipient.Node
import ixrenix.quarora.workreports.recipient.model.RecipientBean

/**
 * Uses a full-screen dialog style; the context must be an Activity, because init casts it to
 * register the keyboard listener.
 */
class WorkMomentsCommentDialog(context: Context, view: View) :
    Dialog(context, R.style.DialogFullScreen) {

    /**
     * True from the "@" tap until the request fails, the response lacks "kx_parameters", or
     * showInputEd runs after a pick.
     */
    private var isOpen = false

    private lateinit var etContent: EditText

    private var commentInputClick: CommentInputListenerClick? = null

    /**
     * 输入区域，软键盘弹出时按键盘高度调整底部边距
     */
    private lateinit var inputView: RelativeLayout
    /**
     * Re-read from inputView before every margin change; null until the first keyboard show or
     * showInputEd.
     */
    private var relayLayoutParams: RelativeLayout.LayoutParams? = null

    /**
     * 键盘高度
     */
    private var showHeight: Int = 0

    /**
     * Raw rows from the last successful "@" response.
     */
    private var resultList: List<Map<String, Any>>? = null

    //获取当前用户协同范围
    private var rootNode: Node<RecipientBean>? = null
    /**
     * Collects the nodes from every pick; the shown code only adds to it.
     */
    private var selectNodes: MutableList<Node<RecipientBean>>? = mutableListOf()
    /**
     * Flat recipient list that the tree is built from; it is cleared only when a response carries
     * a non-empty list, so an empty response keeps the earlier recipients.
     */
    private var allRecipientList: CopyOnWriteArrayList<RecipientBean>? = null
    private var allRecipientNodes: List<Node<RecipientBean>>? = null
    /**
     * Builds the mention spans, with the comment style set before it is bound to etContent.
     */
    private val methodContext = MethodContext()

    interface CommentInputListenerClick {
        fun sendComment(comment: String, callUserId: List<String>)
    }

    init {

        // A default ColorDrawable is transparent and replaces the dialog's own window background.
        Objects.requireNonNull(window)!!.setBackgroundDrawable(ColorDrawable())

        val commentInputLayout = LayoutInflater.from(context).inflate(R.layout.dialog_comment_input_layout, null, false)

        etContent = commentInputLayout.findViewById(R.id.et_content)
        inputView = commentInputLayout.findViewById(R.id.rly_inputView)

        //获取存储的键盘高度
        showHeight = Util.getValueByKeyFromSharePreference("keyboard", "800").toInt()

        setContentView(commentInputLayout)

        allRecipientList = CopyOnWriteArrayList()

        methodContext.method = WorkMomentsCommentStyle
        methodContext.init(etContent)

        // After hideInputEd makes the field non-focusable, a tap arrives here and restores focus
        // and the keyboard.
        etContent.setOnClickListener {
            if (!etContent.isFocusable) {
                showInputEd()
            }
        }

        val btnSend = commentInputLayout.findViewById<TextView>(R.id.btn_send)
        val call = commentInputLayout.findViewById<TextView>(R.id.btn_call)
        call.text = "@"

        // Taps on the root layout outside the input row close the dialog.
        commentInputLayout.setOnClickListener {
            //点击空白区域 关闭
            dismiss()
        }

        btnSend.setOnClickListener {
            val text = etContent.text
            // Empty text does nothing and the dialog stays open.
            if (text.isNotEmpty()) {
                // Collects the id of each mention span; for "@Ann @Bob hi" with two spans, two ids
                // are sent with the full text.
                val spans =
                    text.getSpans(0, text.length, InputNameBean::class.java)
                val spanTexts = mutableListOf<String>()
                if (spans.isNotEmpty()) spans.forEach { spanTexts.add(it.id) }
                commentInputClick?.sendComment(text.toString(), spanTexts)
                dismiss()
            }
        }

        call.setOnClickListener {
            // Set before the request so that hiding the keyboard for the picker does not dismiss
            // the dialog.
            isOpen = true
            var map = HashMap<String, Any>()
            var bz = FetchedValue()
            bz.appendBizData(map)
            BusinessModelActor.execBizRequest2(
                null,
                "",
                "941233404228276303",
                bz,
                RequestMethod("1"),
                object : CompletionCallback<Map<String, Any?>?> {
                    override fun successHandler(result: Map<String, Any?>?) {
                        // The !! assumes a non-null result; a response without the key clears
                        // isOpen so keyboard events are handled again.
                        if (result!!.containsKey("kx_parameters")) {
                            appendRecipientListBean(result)
                            hideInputEd()
                            val rs = allRecipientNodes
                            val root = rootNode
                            // The picker's selection comes back into updateCommentInput; the !!
                            // assumes it is non-null.
                            ActivityInnerService.startInnerActivity(context, rs, null, root, {
                                updateCommentInput(it!!)
                            }, "", "")
                        } else {
                            isOpen = false
                        }
                    }

                    // On failure isOpen is cleared and the keyboard state is left as it was.
                    override fun failHandler(e: Exception) {
                        isOpen = false
                    }
                }
            )
        }

        // The cast throws ClassCastException when the dialog is built with a non-Activity context.
        SoftKeyBoardListener.setListener(
            context as Activity,
            object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
                // Stores the height for later dialogs and lifts the input row by exactly that many
                // pixels.
                override fun keyBoardShow(height: Int) {
                    if (isOpen) {
                        return
                    }
                    Util.saveToSharePreference(
                        "keyboard",
                        height.toString()
                    )
                    showHeight = height
                    relayLayoutParams = inputView.layoutParams
                            as RelativeLayout.LayoutParams
                    relayLayoutParams!!
                        .setMargins(0, 0, 0, height)
                    inputView.layoutParams = relayLayoutParams
                }

                // The user closing the keyboard closes the dialog too, except while a pick is in
                // progress.
                override fun keyBoardHide(height: Int) {
                    if (isOpen) {
                        return
                    }
                    dismiss()
                }
            })
    }

    /**
     * With a null listener, Send only dismisses.
     */
    fun setCommentInputClick(commentInputClick: CommentInputListenerClick?) {
        this.commentInputClick = commentInputClick
    }

    /**
     * 输入框形式拼接@字段
     */
    internal fun updateCommentInput(it: List<Node<RecipientBean>>) {
        //搜索@人员-生成@的内容
        var nodes = it
        // Each node appends one span followed by a space, so picking Ann and Bob adds "span(Ann)
        // span(Bob) " to any existing text.
        var size = nodes.size

        for (i in 0 until size) {
            (etContent.text as SpannableStringBuilder)
                .append(
                    methodContext.newSpannable(
                        InputNameBean(
                            nodes[i].data.userid,
                            nodes[i].data.name
                        )
                    )
                )
                .append(" ")
        }
        // Runs after the spans are appended; showInputEd then clears isOpen.
        selectNodes!!.addAll(nodes)
        showInputEd()
    }

    internal fun appendRecipientListBean(result: Map<String, Any?>) {
        // An absent or null key gives null here, and the tree is still rebuilt from the existing
        // list.
        resultList = result.get("kx_parameters") as List<Map<String, Any>>?
        resultList?.let { kx_parameters ->
            if (kx_parameters.isNotEmpty()) {
                allRecipientList!!.clear()
                kx_parameters.indices.forEach { index ->
                    val dic = kx_parameters[index]
                    // Rows without "parentorgid" are skipped; each field uses as?, so a non-string
                    // value becomes null rather than throwing.
                    if (dic.containsKey("parentorgid")) {
                        val recipientBean = RecipientBean()
                        recipientBean.organId = dic["orgid"] as? String
                        recipientBean.parentOrganId = dic["parentorgid"] as? String
                        recipientBean.userid = dic["userid"] as? String
                        recipientBean.avator = dic["photo"] as? String
                        recipientBean.name = dic["username"] as? String
                        recipientBean.station = dic["positionname"] as? String
                        recipientBean.organName = dic["orgname"] as? String
                        recipientBean.fullName = dic["fullorgname"] as? String
                        recipientBean.type = dic["type"] as? String
                        recipientBean.pinyin = dic["pinyin"] as? String
                        allRecipientList!!.add(recipientBean)
                    }
                }
            }
        }

        // The root and node list are rebuilt from the whole list on every successful response.
        val rootNodeAndNodeList = RecipientConvertModel.getRootNodeAndNodeList(allRecipientList)
        rootNode = rootNodeAndNodeList.rootNode
        allRecipientNodes = rootNodeAndNodeList.allNodeList
    }

    /**
     * The keyboard is hidden first, while the EditText is still attached.
     */
    override fun dismiss() {
        hideInputEd()  // 影藏键盘
        super.dismiss()
    }

    /**
     * The keyboard is requested only after the dialog is shown.
     */
    override fun show() {
        super.show()
        showInputEd()
    }

    /**
     * 显示键盘
     */
    private fun showInputEd() {
        // Clearing isOpen lets the keyboard listener resume once the picker returns.
        isOpen = false
        etContent.isFocusable = true
        etContent.isFocusableInTouchMode = true
        // Focus is requested at once, but the soft input is shown from a post delayed by 200 ms.
        etContent.requestFocus()
        // 显示软键盘， etContent是一个EditText控件
        etContent.postDelayed({
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(etContent, 0);
        }, 200)
        relayLayoutParams = inputView.layoutParams as RelativeLayout.LayoutParams
        // The row is raised right away by the stored height, which is 800 when none has been
        // saved, before any keyboard show event reports the real height.
        relayLayoutParams!!.setMargins(0, 0, 0, showHeight)
        inputView.layoutParams = relayLayoutParams
    }

    /**
     * 影藏键盘
     */
    internal fun hideInputEd() {
        // Making the field non-focusable routes the next tap to the click listener set in init.
        etContent.isFocusable = false
        etContent.isFocusableInTouchMode = false
        // With a zero delay the hide request still runs on a later pass of the message loop.
        etContent.postDelayed({
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(etContent.windowToken, 0)
        }, 0)
        relayLayoutParams = inputView.layoutParams as RelativeLayout.LayoutParams
        // Zero margins return the input row to the bottom of the screen.
        relayLayoutParams!!.setMargins(0, 0, 0, 0)
        inputView.layoutParams = relayLayoutParams
    }
}
