/*
 * Runs an NFC reading screen inside a fragment: it checks the adapter when the view is created,
 * enables foreground dispatch while resumed, and reads tags only from intents the host activity
 * forwards to onNfcIntent. Each readable tag becomes a JSON string of UID and NDEF payloads,
 * handed to a match-API runner from ScanCaptureResult or, without one, to onResultRead. The host
 * reports outcomes through onNfcTipResult or onNfcDirectSuccess. These show a result card and
 * schedule a return to the searching state on a main-thread handler, except for a success in
 * singleShotMode. A broadcast receiver follows the adapter being switched on or off, and UIDs that
 * succeeded are remembered so a repeat read is shown as a duplicate.
 */
package com.google.zxing.extra

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.scancode.NfcCardInfo
import com.ixrenix.scancode.NfcReaderHelper

class NfcScanFragment : Fragment() {

    companion object {
        private const val TAG = "NfcScanFragment"
        /**
         * Delay in milliseconds before a success card is cleared, unless singleShotMode keeps it
         * on screen.
         */
        const val SUCCESS_STAY_MS = 2000L

        @JvmStatic
        fun newInstance(): NfcScanFragment = NfcScanFragment()
    }

    /**
     * When true, a success result stays visible with no restore scheduled; failures and duplicates
     * still reset after their delay.
     */
    var singleShotMode = false

    var onResultRead: ((String) -> Unit)? = null
    /**
     * Invoked by the back button; the fragment does not remove itself.
     */
    var onCancelled: (() -> Unit)? = null

    private lateinit var tvSearchStatus: TextView
    private lateinit var resultLayout: LinearLayout
    private lateinit var resultDetail: TextView
    private lateinit var resultKey: TextView
    private lateinit var resultTip: TextView
    private lateinit var tvContinuousHint: TextView

    /**
     * Nullable so updateNfcIcon can return quietly when no icon view is bound.
     */
    private var ivNfc: ImageView? = null

    /**
     * UID of the last tag passed on for matching; it is added to recognizedContents only when a
     * later callback reports success.
     */
    private var lastReadUid: String? = null
    /**
     * First non-blank NDEF payload of that tag, or its UID when every payload is blank;
     * onNfcDirectSuccess prefers it over its own argument.
     */
    private var lastDisplayText: String? = null

    private var nfcHelper: NfcReaderHelper? = null
    /**
     * Set only by showErrorState; a pending restore checks it so a delayed reset cannot hide an
     * unsupported or NFC-off message.
     */
    private var isInErrorState = false
    private var restoreRunnable: Runnable? = null
    private val restoreHandler = Handler(Looper.getMainLooper())

    /**
     * UIDs reported successful during this fragment's lifetime; never cleared, so each tag can
     * succeed at most once per instance.
     */
    private val recognizedContents = mutableSetOf<String>()
    private var nfcStateReceiver: BroadcastReceiver? = null
    private var isReceiverRegistered = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_nfc_scan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ivNfc = view.findViewById(R.id.ivNfc)
        tvSearchStatus = view.findViewById(R.id.tvSearchStatus)
        tvContinuousHint = view.findViewById(R.id.tvContinuousHint)
        resultLayout = view.findViewById(R.id.layout_scan_result)
        resultDetail = view.findViewById(R.id.scan_detail_text)
        resultKey = view.findViewById(R.id.scan_detail_key)
        resultTip = view.findViewById(R.id.scan_detail_tip)

        // The continuous-scan hint is shown only when a delegate exists and requests continuous
        // scanning.
        if (ScanCaptureResult.getDelegate() != null && ScanCaptureResult.getDelegate().isContinueScan) {
            tvContinuousHint.visibility = View.VISIBLE
        } else {
            tvContinuousHint.visibility = View.GONE
        }

        val helper = NfcReaderHelper(requireContext())
        nfcHelper = helper
        if (!helper.isSupported) {
            showErrorState("当前设备不支持 NFC 功能")
        } else if (!helper.isEnabled) {
            showErrorState("请在系统设置中开启 NFC 后重试")
        } else {
            restoreSearchState()
        }
        // Registered even in the error state, so switching NFC on later returns the screen to
        // searching and enables dispatch.
        registerNfcStateReceiver()

        val btnBack = view.findViewById<ImageView>(R.id.btn_back)
        btnBack.setImageBitmap(
            IconDataManager.getIconOrigin(
                context,
                "chevron-left-f",
                requireContext().getColor(R.color.text1),
                18,
                false
            )
        )
        btnBack.setOnClickListener {
            onCancelled?.invoke()
        }

    }



    override fun onResume() {
        super.onResume()
        // Returns early when NFC is missing or off; the state receiver enables dispatch if the
        // adapter is switched on later.
        val helper = nfcHelper ?: return
        if (!helper.isSupported || !helper.isEnabled || !isAdded) return
        enableDispatch()
    }

    override fun onPause() {
        // Any failure while disabling is ignored silently, whereas enableDispatch logs its
        // failures.
        nfcHelper?.let { helper ->
            runCatching { helper.disableForegroundDispatch(requireActivity()) }
        }
        super.onPause()
    }

    private fun enableDispatch() {
        val act = activity ?: return
        runCatching { nfcHelper?.enableForegroundDispatch(act) }
            .onFailure { Log.e(TAG, "NFC 前台调度注册失败", it) }
    }

    /**
     * Ignored when the intent is null, the fragment is detached or readTag yields no card.
     */
    fun onNfcIntent(intent: Intent?) {
        intent ?: return
        if (!isAdded) return
        val card = NfcReaderHelper.readTag(intent) ?: return
        handleTagRead(card)
    }

    private fun handleTagRead(card: NfcCardInfo) {
        // Without any readable payload, the UID has to be usable
        if (card.payloads.all { it.isBlank() } && (card.uid.isBlank() || card.uid == "未知")) return

        // For example, UID 04A1 with payload hello gives {"uid":"04A1","ndef":["hello"]}; this
        // string is what the runner or onResultRead receives.
        val content = Gson().toJson(mapOf("uid" to card.uid, "ndef" to card.payloads))
        // Duplicates are detected by UID alone; the message is the UID when there are no payloads,
        // otherwise the list's toString such as [hello].
        if (card.uid in recognizedContents) {
            showDuplicateState(if (card.payloads.isEmpty()) card.uid else card.payloads.toString())
            return
        }

        // Stored before the hand-off so a later success callback can mark this UID as recognized.
        lastReadUid = card.uid
        lastDisplayText = card.payloads.firstOrNull { it.isNotBlank() } ?: card.uid

        showReadingState()
        handleScanResult(content)
    }

    private fun handleScanResult(content: String) {
        // While a match request is running, new reads are dropped, although handleTagRead has
        // already switched to the reading state.
        if (ScanCaptureResult.isMatchApiInProgress()) {
            Log.d("TAG", "Discarding scan result: matchapi is in progress")
            return
        }
        val runner = ScanCaptureResult.getMatchApiRunner()
        if (runner != null) {
            runner.runMatchApi(content, "nfc")
        } else {
            onResultRead?.invoke(content)
        }
    }

    private fun showReadingState() {
        if (!isAdded) return
        isInErrorState = false
        tvSearchStatus.text = "正在读取..."
        updateNfcIcon("reading")
    }

    /**
     * Status 0 records the UID and shows text, or key when text is blank; status 2 shows a fixed
     * no-match text, which also replaces the tip "无效码"; every other status is treated as a
     * repeated scan.
     */
    fun onNfcTipResult(key: String, text: String, tip: String, status: Int) {
        when (status) {
            0 -> {
                lastReadUid?.let { recognizedContents.add(it) }
                tvSearchStatus.text = "已读取 NFC 标签"
                showResultState(text.takeIf { it.isNotBlank() } ?: key, "", true, SUCCESS_STAY_MS)
            }
            2 -> {
                val tipText = "未查询到匹配的设备信息"
                tvSearchStatus.text = "已读取 NFC 标签"
                showResultState(tipText, if (tip == "无效码") tipText else tip, false, 2000L)
            }
            else -> {
                tvSearchStatus.text = "重复扫码无效"
                showResultState(text, tip.takeIf { it.isNotBlank() } ?: "重复扫码无效", false, 2000L)
            }
        }
    }

    fun onNfcDirectSuccess(text: String) {
        lastReadUid?.let { recognizedContents.add(it) }
        tvSearchStatus.text = "已读取 NFC 标签"
        showResultState(lastDisplayText ?: text, "", true, SUCCESS_STAY_MS)
    }

    private fun showDuplicateState(message: String) {
        tvSearchStatus.text = "重复扫码无效"
        showResultState(message, "重复扫码无效", false, 2000L)
    }

    /**
     * A non-empty tip overwrites detail in the same text view, so only one of them ends up
     * visible.
     */
    private fun showResultState(
        detail: String,
        tip: String,
        isSuccess: Boolean,
        restoreDelayMs: Long
    ) {
        if (!isAdded) return
        isInErrorState = false

        // When no context is attached, fixed ARGB fallbacks are used instead of the theme colours.
        val iconColor = if (isSuccess)
            (context?.getColor(R.color.success) ?: -0xb350b0)
        else
            (context?.getColor(R.color.warning) ?: -0x3400)

        updateNfcIcon(if (isSuccess) "success" else "fail")

        (resultLayout.background as? GradientDrawable)?.setColor(ColorStateList.valueOf(iconColor))
        resultLayout.visibility = View.VISIBLE
        resultDetail.visibility = View.VISIBLE

        resultDetail.text = detail
        if (!TextUtils.isEmpty(tip)) {
            resultDetail.text = tip
        }

        // In single-shot mode a success result is left on screen
        if (isSuccess && singleShotMode) {
            return
        }
        scheduleRestore(restoreDelayMs)
    }

    /**
     * Cancelling first means only the most recent result's delay can fire.
     */
    private fun scheduleRestore(delayMs: Long) {
        cancelRestore()
        val r = Runnable {
            // Checked when it runs, because the fragment may have been detached or entered the
            // error state during the delay.
            if (isAdded && !isInErrorState) restoreSearchState()
        }
        restoreHandler.postDelayed(r, delayMs)
        restoreRunnable = r
    }

    private fun cancelRestore() {
        restoreRunnable?.let { restoreHandler.removeCallbacks(it) }
        restoreRunnable = null
    }

    private fun registerNfcStateReceiver() {
        if (isReceiverRegistered) return
        val ctx = context ?: return
        // Off or turning off shows the NFC-off message; on resets to searching and re-enables
        // dispatch; the turning-on state is ignored.
        nfcStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (NfcAdapter.ACTION_ADAPTER_STATE_CHANGED != intent.action) return
                if (!isAdded) return
                when (intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF)) {
                    NfcAdapter.STATE_OFF, NfcAdapter.STATE_TURNING_OFF ->
                        showErrorState("请在系统设置中开启 NFC 后重试")
                    NfcAdapter.STATE_ON -> {
                        restoreSearchState()
                        enableDispatch()
                    }
                }
            }
        }
        ctx.registerReceiver(
            nfcStateReceiver,
            IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
        )
        isReceiverRegistered = true
    }

    private fun unregisterNfcStateReceiver() {
        if (!isReceiverRegistered) return
        val ctx = context ?: return
        // An IllegalArgumentException from unregistering is swallowed, so the fields below are
        // reset either way.
        try {
            ctx.unregisterReceiver(nfcStateReceiver)
        } catch (e: IllegalArgumentException) {
        }
        nfcStateReceiver = null
        isReceiverRegistered = false
    }

    private fun showErrorState(message: String) {
        if (!isAdded) return
        isInErrorState = true
        cancelRestore()
        tvSearchStatus.text = message
        context?.getColor(R.color.warning)
        // "error" has no branch of its own in updateNfcIcon, so it shows the same approach
        // animation as the normal state.
        updateNfcIcon("error")
    }

    private fun restoreSearchState() {
        if (!isAdded) return
        isInErrorState = false

        tvSearchStatus.text = "将手机靠近 NFC 标签"


        resultLayout.visibility = View.GONE
        resultDetail.visibility = View.GONE
        resultKey.visibility = View.GONE
        resultTip.visibility = View.GONE
        updateNfcIcon("normal")
    }

    /**
     * Only "success" plays the success GIF; every other type loads the approach GIF. All callers
     * check isAdded first, so requireActivity is safe to call here.
     */
    private fun updateNfcIcon(type: String) {
        val iv = ivNfc ?: return
        when (type) {

            "success" -> {
                Glide.with(requireActivity())
                    .asGif()
                    .load(R.drawable.nfc_success)
                    .into(object : ImageViewTarget<GifDrawable?>(iv) {
                        override fun setResource(resource: GifDrawable?) {
                            ivNfc!!.setImageDrawable(resource)
                        }

                        override fun onResourceReady(
                            resource: GifDrawable,
                            transition: Transition<in GifDrawable?>?
                        ) {
                            // A loop count of 1 makes the success animation play once instead of
                            // repeating.
                            resource.setLoopCount(1)
                            super.onResourceReady(resource, transition)
                        }
                    })
            }
            else ->{
                Glide.with(requireActivity())
                    .asGif()
                    .load(R.drawable.nfc_approach)
                    .into(iv)
            }
        }
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to 28
     * px.
     */
    private fun dip2px(dipValue: Float): Int {
        val scale = resources.displayMetrics.density
        return (dipValue * scale + 0.5f).toInt()
    }

    /**
     * The receiver and any pending restore are released with the view, because both update views
     * that are about to be destroyed.
     */
    override fun onDestroyView() {
        unregisterNfcStateReceiver()
        cancelRestore()
        super.onDestroyView()
    }
}
