/*
 * Runs an AI chat assistant for in-app navigation. A typed or recognised message is shown, saved
 * under the current user key, and queued on an unbounded channel with a prompt built from every
 * navigation model. One coroutine started in init drains that channel into askAI. askAI streams
 * the reply into a new chat item, turns the final JSON list into a menu item, and opens the page
 * when exactly one match returns. The isAnswering flag makes sendMsg refuse new questions until
 * askAI clears it, and all UI updates go through the lifecycle scope of the handler's context.
 */
package com.ixrenix.quarora.xiaotong

import android.content.Context
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.truetime.TrueTime
import com.ixrenix.quarora.speech.XtSpeechConfig
import com.ixrenix.quarora.speech.XtSpeechError
import com.ixrenix.quarora.speech.XtSpeechRecognizer
import com.ixrenix.quarora.widget_master.R
import com.ixrenix.quarora.xiaotong.data.AiNaviItem
import com.ixrenix.quarora.xiaotong.data.ChatDBItem
import com.ixrenix.quarora.xiaotong.data.ChatItem
import com.ixrenix.quarora.xiaotong.data.XtChatDB
import com.ixrenix.quarora.xiaotong.request.AiRequest
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch

/**
 * The handler's context must also be a LifecycleOwner, because scope casts it on every use.
 */
class XtChatVM(val handler: ChatViewHandler) {

    /**
     * Set in sendMsg and cleared only by askAI's config check, stream error, failure, finish or
     * exception paths, so a reply that never ends keeps new questions blocked.
     */
    @Volatile
    private var isAnswering = false

    private val speechRecognizer: XtSpeechRecognizer = XtSpeechRecognizer.create()

    /**
     * Passed by reference to handler.updateChatView, so every add or remove here changes what the
     * view shows on its next refresh.
     */
    private var contents = mutableListOf<ChatItem>()
    private val msgDb = XtChatDB.db
    private val modelLists = XtNaviAssistant.getNavigationModelsAll()
    private val netErrorTip = "检查到当前网络环境不稳定，请重试"
    private val consumeJob: Job

    /**
     * Key under which history is stored and cleared: the account code alone, or code and position
     * joined by a dash, e.g. "A1" with position "P9" gives "A1-P9". It falls back to "local-test"
     * when there is no account code, and is recomputed on each read.
     */
    private val user: String
        get() = UserInfo.accountInfo?.accountCode?.let {
            val posid = UserInfo.position?.positionID
            if (posid.isNullOrBlank()) {
                it
            } else "$it-$posid"
        } ?: "local-test"

    /**
     * Closing the channel makes sendMsg skip later sends. Requests already launched by askAI run
     * in scope, not under consumeJob, so cancelling it does not stop them.
     */
    fun exit() {
        msgChannel.close()
        consumeJob.cancel()
        speechRecognizer.release()
    }

    val currentStatus: Boolean get() = isAnswering

    /**
     * Used as a guard that also tells the user: when a reply is in progress it asks the handler to
     * show the answering hint with empty text.
     */
    fun determineStatus(): Boolean {
        if (isAnswering) {
            handler.showAnsweringHint("")
        }
        return isAnswering
    }

    private fun updateChatView() {
        scope.launch(Dispatchers.Main) {
            handler.updateChatView(contents)
        }
    }

    /**
     * Returns false only while a reply is in progress, and returns true for blank input without
     * sending. With addToList false, the message is still saved but not added to contents, as
     * onFinal does after passing the text to updateSpeechContents.
     */
    fun sendMsg(msg: String, addToList: Boolean = true): Boolean {
        if (determineStatus()) return false
        if (msg.isBlank()) return true
        // Set before queuing, so a second call made before the channel is drained is rejected.
        isAnswering = true
        // A fresh id per question, reused by askAI to save the reply rows beside this user row.
        val conversationId = UUID.randomUUID().toString()
        val item = buildUserMsg(msg)
        saveMsgsToDb(conversationId, item)
        if (addToList) {
            contents.add(item)
            updateChatView()
        }
        scope.launch {
            val menus = XtNaviAssistant.convertModelsToChatModels(modelLists)
            Log.d("chatvm", "menus $menus")
            val navPrompt = XtNaviAssistant.getNavPrompt(menus)
            if (!msgChannel.isClosedForSend) {
                // Keys must match those read by the collector in init, where a missing key becomes
                // an empty string.
                msgChannel.send(
                    mapOf(
                        "conversationId" to conversationId,
                        "system" to navPrompt,
                        "user" to "用户问题:$msg,找出相关结果"
                    )
                )
            }
        }
        return true
    }

    /**
     * Clears memory, view and the stored rows for the current user key only.
     */
    fun cleanMsgs() {
        contents.clear()
        handler.initChatView()
        msgDb.cleanDataByUser(user)
    }

    /**
     * Each call appends the stored history to contents again and returns the same items.
     */
    fun initChatDatas(): List<ChatItem> {
        val ml = loadMsgs()
        contents.addAll(ml)
        return ml
    }

    /**
     * Stored extension JSON is parsed back into a list of AiNaviItem. Rows saved without an
     * extension hold an empty string, which Gson parses to null, so the item's extension becomes
     * null again.
     */
    fun loadMsgs(): MutableList<ChatItem> {
        val dbItems = loadMsgsFromDb()
        val gson = Gson()
        return dbItems.map { msg ->
            ChatItem(
                content = msg.content,
                time = msg.time.toString(),
                type = msg.type,
                extension = msg.extension?.let { ext ->
                    gson.fromJson<List<AiNaviItem>?>(
                        ext,
                        object : TypeToken<List<AiNaviItem>>() {}.type
                    )
                }
            )
        }.toMutableList()
    }

    private fun loadMsgsFromDb(): List<ChatDBItem> = msgDb.loadMsgs(user)

    /**
     * Read on every use; the cast throws if the handler context is not a LifecycleOwner.
     */
    private val scope: LifecycleCoroutineScope
        get() = (handler.context as LifecycleOwner).lifecycleScope

    /**
     * Columns in order: conversation id, user key, empty string, type, -1, content, extension as
     * JSON or an empty string, and time. item.time must hold a numeric string, or toLong throws.
     */
    private fun saveMsgsToDb(conversationId: String, item: ChatItem) {
        val item = ChatDBItem(
            conversationId,
            user,
            "",
            item.type,
            -1,
            item.content,
            item.extension?.let { Gson().toJson(it) } ?: "",
            item.time.toLong()
        )
        msgDb.addMsg(item)
    }

    /**
     * Unlimited capacity, so send never suspends; the single collector handles questions one at a
     * time in order.
     */
    private val msgChannel = Channel<Map<String, String>>(Channel.UNLIMITED)

    /**
     * Matches on both page code and title against the same model list used for the prompt; with no
     * match nothing happens.
     */
    fun gotoPage(item: AiNaviItem) {
        val model = modelLists.firstOrNull {
            it.pagecode == item.code && it.title == item.title
        }
        if (model != null) {
            XtNaviAssistant.gotoPage(handler.context, model)
        }
    }

    /**
     * Decides whether the next final result is used. stopVoiceInput and commitVoiceOnFinal set it;
     * beginVoiceInput, cancelVoiceCommit and onFinal clear it, so each final result is committed
     * at most once.
     */
    @Volatile
    private var voiceCommitPending = false

    /**
     * Lazy, so one listener object is passed to prepare both in init and after a model download.
     */
    private val speechListener: XtSpeechRecognizer.Listener by lazy {
        object : XtSpeechRecognizer.Listener {
            override fun onReady(modelId: String, loadMs: Long) {
                Log.i("chatvm", "ASR ready model=$modelId loadMs=${loadMs}ms")
            }

            override fun onPartial(text: String) {
                scope.launch(Dispatchers.Main) {
                    handler.updateSpeechContents(text)
                }
            }

            /**
             * When a commit is pending, non-blank text is sent without adding a list item; blank
             * text removes the last item of contents. The return value of sendMsg is ignored.
             */
            override fun onFinal(text: String) {
                scope.launch(Dispatchers.Main) {
                    if (!voiceCommitPending) return@launch
                    voiceCommitPending = false
                    handler.updateSpeechContents(text)
                    if (text.isNotBlank()) sendMsg(text, addToList = false)
                    else removeLastMsg()
                }
            }

            override fun onVolume(peak: Int) {}

            /**
             * A missing model leads to a download and re-prepare; any other error is shown on
             * Main.
             */
            override fun onError(code: XtSpeechError, message: String) {
                Log.e("chatvm", "ASR error ${code.name}: $message")
                if (code == XtSpeechError.MODEL_MISSING) {
                    // 模型未下载 → 尝试下载模型，下载成功后重新 prepare
                    retryAfterModelDownload()
                } else {
                    scope.launch(Dispatchers.Main) {
                        handler.showException(null, message)
                    }
                }
            }

            override fun onTimeOut() {}
        }
    }

    /**
     * Runs after msgChannel and the lazy listener are declared, so the channel exists before the
     * collector starts.
     */
    init {
        // askAI returns as soon as it has launched its request, so the collector does not wait for
        // replies; the isAnswering guard in sendMsg keeps questions one at a time.
        consumeJob = scope.launch(Dispatchers.Default) {
            msgChannel.consumeAsFlow().collect {
                val conversationId = it["conversationId"] ?: ""
                val system = it["system"] ?: ""
                val user = it["user"] ?: ""
                askAI(conversationId, system, user)
            }
        }
        speechRecognizer.prepare(handler.context, XtSpeechConfig(), speechListener)
    }

    /**
     * Clears the pending flag, so final results that arrive while recording are ignored until a
     * stop.
     */
    fun beginVoiceInput() {
        voiceCommitPending = false
        speechRecognizer.startRec()
    }

    /**
     * The flag is set before stopRec, so the final result produced by stopping gets sent.
     */
    fun stopVoiceInput() {
        voiceCommitPending = true
        speechRecognizer.stopRec()
    }

    fun commitVoiceOnFinal() {
        voiceCommitPending = true
    }

    fun cancelVoiceCommit() {
        voiceCommitPending = false
    }

    fun isSpeechReady(): Boolean = speechRecognizer.isReady()

    /**
     * XtSpeechHost.init runs before autoDownloadEnabled is read. On success prepare is called
     * again with the same listener, so a further missing model triggers another download attempt.
     */
    private fun retryAfterModelDownload() {
        val ctx = handler.context
        XtSpeechHost.init(ctx)
        if (!XtSpeechHost.autoDownloadEnabled) {
            handler.showException(
                null,
                "语音模型未下载，请到「高级设置 → 语音解析」手动下载"
            )
            return
        }
        (ctx as? LifecycleOwner)?.lifecycleScope?.launch(Dispatchers.Main) {
            handler.showException(
                null,
                "模型缺失，正在从 OSS 下载（约 275MB），请保持网络畅通…"
            )
        }
        XtSpeechHost.downloadMissingModels { ok ->
            (ctx as? LifecycleOwner)?.lifecycleScope?.launch(Dispatchers.Main) {
                if (ok) {
                    Log.i("chatvm", "ASR models downloaded, re-prepare")
                    speechRecognizer.prepare(ctx, XtSpeechConfig(), speechListener)
                } else {
                    handler.showException(null, "模型下载失败，请检查网络后重试")
                }
            }
        }
    }

    /**
     * If any of the three settings is blank, the flag is cleared and the config hint is shown with
     * no request. Otherwise the thinking state is shown, and the request is launched on Default.
     */
    private fun askAI(conversationId: String, system: String, user: String) {
        if (AiRequest.apiUrl.isNullOrBlank() || AiRequest.model.isNullOrBlank() || AiRequest.apiKey.isNullOrBlank()) {
            isAnswering = false
            scope.launch(Dispatchers.Main) {
                handler.showException(
                    null,
                    handler.context.getString(R.string.config_error_hint)
                )
            }
            return
        }
        scope.launch(Dispatchers.Main) {
            loadingWhenAsk()
        }
        // Captured by the stream callback: the first chunk of any status creates the empty AI
        // item, and later chunks fill that item.
        var beginAnswer = false
        var aiAnswer: ChatItem? = null
        scope.launch(Dispatchers.Default) {
            try {
                // Stream error: clears the flag, removes the last item of contents, hides the
                // thinking state and shows the network hint.
                AiRequest.requestStream(system, user, { ex ->
                    scope.launch(Dispatchers.Main) {
                        Log.d("askAI", ex.message.toString())
                        isAnswering = false
                        removeLastMsg()
                        hideLoadingBeforeAnswer()
                        handler.showException(ex, netErrorTip)
                    }
                }, { isSuccess, isFinish, msg ->
                    if (!beginAnswer) {
                        aiAnswer = initNewAnswer()
                        updateChatView()
                        beginAnswer = true
                    }
                    scope.launch(Dispatchers.Main) {
                        hideLoadingBeforeAnswer()
                        aiAnswer?.let {
                            if (!isSuccess) {
                                it.content = msg
                                saveMsgsToDb(conversationId, it)
                                handler.updateLastView()
                                isAnswering = false
                                return@launch
                            }
                            if (!isFinish) {
                                it.content += msg
                                handler.updateLastView()
                                return@launch
                            }
                            // Non-blank msg is parsed into AiNaviItem entries and added as a menu
                            // item, and the answer and menu are saved under the same conversation
                            // id. With exactly one entry, the page opens after a one-second delay
                            // and the assistant closes.
                            it.content = it.content.trimEnd()
                            handler.updateLastView()
                            if (msg.isNotBlank()) {
                                Log.d("chatvm", "menus $msg")
                                val answerMenus: List<AiNaviItem> = Gson().fromJson(
                                    msg,
                                    object : TypeToken<List<AiNaviItem>>() {}.type
                                )
                                val answerItem = initOperAnswer(answerMenus)
                                handler.updateChatView(contents)
                                saveMsgsToDb(conversationId, it)
                                saveMsgsToDb(conversationId, answerItem)
                                if (answerMenus.size == 1) {
                                    launch {
                                        delay(1000)
                                        gotoPage(answerMenus[0])
                                        handler.closeAssistant()
                                    }
                                }
                            } else {
                                // A blank final msg means no match, so a fixed suggestion is
                                // appended to the answer and saved.
                                it.content += "，不过我现在还没有这个技能。您可以跟我说：\n开始拜访\n打卡"
                                saveMsgsToDb(conversationId, it)
                                handler.updateLastView()
                            }
                            isAnswering = false
                        }
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                scope.launch(Dispatchers.Main) {
                    isAnswering = false
                    hideLoadingBeforeAnswer()
                }
            }
        }
    }

    fun removeLastMsg() {
        if (contents.size > 0) {
            contents.remove(contents.last())
            updateChatView()
        }
    }

    /**
     * Adds and shows a user item without saving or sending it.
     */
    fun initNewUserMsg(msg: String): ChatItem {
        val item = buildUserMsg(msg)
        contents.add(item)
        updateChatView()
        return item
    }

    private fun loadingWhenAsk() {
        handler.setAssistantThinking(true)
    }

    private fun hideLoadingBeforeAnswer() {
        handler.setAssistantThinking(false)
    }

    /**
     * Adds the item to contents only; the caller refreshes the view.
     */
    private fun initNewAnswer(): ChatItem {
        val item = buildAIMsg("")
        contents.add(item)
        return item
    }

    /**
     * menus becomes the item's extension, which saveMsgsToDb stores as JSON.
     */
    private fun initOperAnswer(menus: Any?): ChatItem {
        val item = buildAIOperMsg(menus)
        contents.add(item)
        return item
    }

    /**
     * Type codes: 0 for user, 1 for AI text and 2 for the AI menu. They are stored in the database
     * and restored by loadMsgs.
     */
    private fun buildUserMsg(msg: String) =
        ChatItem(content = msg, time = TrueTime.getTrueTime(), type = 0)

    private fun buildAIMsg(msg: String) =
        ChatItem(content = msg, time = TrueTime.getTrueTime(), type = 1)

    private fun buildAIOperMsg(msg: Any?) =
        ChatItem(time = TrueTime.getTrueTime(), type = 2, extension = msg)

    interface ChatViewHandler {

        val context: Context

        fun setAssistantThinking(isThinking: Boolean)

        fun updateSpeechContents(contents: String)

        fun updateLastView()

        fun updateChatView(contents: MutableList<ChatItem>)

        fun initChatView()

        fun showException(exception: Exception?, msg: String?)

        fun showAnsweringHint(contengs: String)

        fun closeAssistant()
    }
}
