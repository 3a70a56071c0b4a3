/*
 * Backs a form button control: it reads the button's settings from a FormButtonBean, builds a
 * FormButton view, applies the styling, and routes taps to the "onclicked" event. Visibility is
 * gated by isMatchFunction, which checks the bean's function code against the logged-in account. A
 * delayed countdown can start on show, on click, when the hidden state is set, or when
 * "delayduration" changes. It is kept as an absolute elapsedRealtime deadline so the
 * CountDownTimer can be rebuilt from it after resume. A GlobalObservable "onBackground" observer
 * keyed by observeId may freeze the remaining time for onResume to restart from, and
 * finishCountDown clears all countdown state and fires "oncountdownfinished" at most once per
 * countdown.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import com.google.android.flexbox.FlexboxLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.layout.FormLayoutSetting
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.common.transform
import com.ixrenix.apaas.vm.model.widget.FormButtonBean
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.view.ButtonFontWeight
import com.ixrenix.apaas.widget.view.FormButton
import com.ixrenix.apaas.widget.view.FormButtonStyle
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * description 按钮控件ViewModel
 */
class FormButtonViewModel : FormControlViewModel(), SimpleValueProtocol {
    /**
     * Random key under which this instance's "onBackground" observer is registered, so each button
     * replaces or removes only its own observer.
     */
    private val observeId = UUID.randomUUID().toString()

    private val theModel: FormButtonBean
        get() = model as FormButtonBean

    /**
     * Current button label; set from the bean, by setProperty("text") and by updateValue, and
     * returned by getProperty and fetchValue.
     */
    private var text: String? = null
    private var tintColor = -1
    private var bgColor = 0
    private var functionCode: String? = null
    private var clickTime: Long = 0 //上次点击的时间

    private var countDownTimer: CountDownTimer? = null
    /**
     * Holds the result of ButtonCountdownTime.remainingSeconds at the last tick or background
     * pause, and is what fetchValue reports for the "remaindelayduration" component; reset to 0
     * whenever the countdown ends or is torn down.
     */
    internal var remainingMillis: Long = 0
    /** 基于 elapsedRealtime 的截止时刻；进后台时按配置暂停并记录剩余 */
    internal var countdownDeadlineRealtimeMillis: Long = 0
    /**
     * Time left, from ButtonCountdownTime.remainingMillis, captured when the background observer
     * pauses the countdown; onResume turns it back into a fresh deadline.
     */
    private var pausedRemainingMillis: Long = 0
    /**
     * True only between a background pause and the next onResume; while it is set the deadline is
     * 0, so resumeCountDownTimer is not used.
     */
    private var countdownPausedInBackground: Boolean = false
    /**
     * Guards "oncountdownfinished" so it fires once per countdown; only initCountDownTimer, detach
     * and release clear it, so a pause and resume does not re-arm it.
     */
    private var countdownFinishedDispatched: Boolean = false

    private var enable = true

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        val bean = model as FormButtonBean
        functionCode = bean.functionCode
        text = bean.text
        // Disabled only when check(bean.disabled) yields exactly "1"; any other value leaves the
        // button enabled.
        enable = !("1" == check(bean.disabled))
        bgColor = bean.bgColor
        tintColor = bean.tintColor
    }

    /**
     * An empty or null functionCode means no restriction; with a code set, a missing account hides
     * the button, and otherwise the code must appear in the account's functionCodes.
     */
    private fun isMatchFunction(): Boolean {
        if (TextUtils.isEmpty(functionCode)) {
            return true
        }
        val accountInfo = UserInfo.accountInfo ?: return false
        return accountInfo.functionCodes.toList()
            .contains(functionCode)
    }

    /**
     * The requested hidden value applies only when the function code matches; otherwise the button
     * is forced hidden. After a matching update a countdown is started from delayduration, and
     * initCountDownTimer returns early when the button ends up hidden.
     */
    override fun setHidden(hidden: String) {
        if (isMatchFunction()) {
            super.setHidden(hidden)
            initCountDownTimer(theModel.delayduration)
        } else {
            super.setHidden("1")
        }
    }

    /**
     * A function-code mismatch overrides whatever hidden state the base class holds.
     */
    override fun isHidden(): Boolean {
        return if (!isMatchFunction()) {
            true
        } else super.isHidden()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormButton(context)
    }

    /**
     * Pushes every bean style into the new FormButton and wires the click and attach listeners;
     * setEnable and setText run after the apply block so the enabled state and the translated
     * label also go through the shared setters.
     */
    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        (formViewBehavior as? FormButton)?.apply {
            setTextSize(theModel.fontSize.transform())
            setFontWeight(ButtonFontWeight.match(theModel.fontWeight))
            setIcon(theModel.icon ?: "")
            setIconSize(theModel.iconSize.transform())
            setBorderColor(theModel.borderColor)
            setTitleColor(tintColor)
            setBorderVisible(theModel.canVisibleBorder)
            setReadonly(this@FormButtonViewModel.isReadonly())
            setHidden(this@FormButtonViewModel.isHidden())
            buttonStyle = FormButtonStyle.match(theModel.bgStyle)
            setEnabled(enable)
            setColor(bgColor, theModel.borderColor)
            // Padding mode depends on whether the configured height parses to a positive int; a
            // missing or non-numeric height gives 0, so the true branch is taken.
            setPadding(SafeParser.safeToInt(this@FormButtonViewModel.height) <= 0)
            alpha = if (enable) 1f else 0.36f
            // Debounce is turned on explicitly or implicitly by a positive delayduration, e.g. "3"
            // gives 3.0 > 0, so hasDebounce is true even without debounceConfigured.
            val hasDebounce =
                theModel.debounceConfigured || (theModel.delayduration.toDoubleOrNull() ?: 0.0) > 0
            setOnClickListener(object :
                OnSafeClickListener(SafeParser.safeToLong(theModel.debounceInterval), hasDebounce) {
                override fun onSafeClick(v: View) {
                    // A click during a running delay is ignored before any event is executed.
                    if (isDelayIng()) return
                    execEvent2(getEvent("onclicked"), null)
                    // With delayactive "clicked" the countdown starts only after the click event
                    // has been executed.
                    if ("clicked" == theModel.delayactive) {
                        initCountDownTimer(theModel.delayduration)
                    }
                }
            })

            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // With delayactive "showed" a countdown restarts every time the view is
                    // attached to a window.
                    if ("showed" == theModel.delayactive) {
                        initCountDownTimer(theModel.delayduration)
                    }
                }

                // Detaching drops the whole countdown: the delay text, deadline, paused state,
                // once-only finish flag and running timer, so a later attach starts over from
                // delayduration.
                override fun onViewDetachedFromWindow(v: View) {
                    (behavior as? FormButton)?.setDelayText("")
                    remainingMillis = 0
                    countdownDeadlineRealtimeMillis = 0
                    pausedRemainingMillis = 0
                    countdownPausedInBackground = false
                    countdownFinishedDispatched = false
                    countDownTimer?.cancel()
                }
            })
        }
        setEnable(this.enable)
        setText(text?.translate())
    }

    override fun onResume() {
        super.onResume()
        // A countdown frozen by the background observer is rebuilt from the frozen remaining time,
        // while one that kept running only needs its timer rebuilt against the existing deadline;
        // with neither, nothing happens.
        if (countdownPausedInBackground) {
            countdownPausedInBackground = false
            // Zero time frozen means the countdown had already ended, so it finishes instead of
            // starting a timer.
            if (pausedRemainingMillis <= 0L) {
                finishCountDown()
                return
            }
            countdownDeadlineRealtimeMillis =
                ButtonCountdownTime.deadlineFromRemainingMillis(
                    SystemClock.elapsedRealtime(),
                    pausedRemainingMillis,
                )
            pausedRemainingMillis = 0L
            startCountDownTimerFromDeadline()
        } else if (countdownDeadlineRealtimeMillis > 0L) {
            resumeCountDownTimer()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Besides base cleanup, removes this instance's background observer and clears all countdown
     * state so no further ticks or finish events arrive.
     */
    override fun release() {
        super.release()
        GlobalObservable.deleteObserverWithObserver(observeId)
        remainingMillis = 0
        countdownDeadlineRealtimeMillis = 0L
        pausedRemainingMillis = 0
        countdownPausedInBackground = false
        countdownFinishedDispatched = false
        countDownTimer?.cancel()
    }

    /**
     * Starts a new countdown unless the button is hidden; the duration string is parsed as a
     * double and truncated, e.g. "2.9" becomes 2, while "abc" or "0" returns without starting. A
     * new start resets the paused state and re-arms the finish event.
     */
    fun initCountDownTimer(duration: String) {
        if (isHidden()) return
        val delay = duration.toDoubleOrNull()?.toLong() ?: 0L
        if (delay <= 0) return

        countdownDeadlineRealtimeMillis =
            ButtonCountdownTime.deadlineMillis(SystemClock.elapsedRealtime(), delay)
        pausedRemainingMillis = 0L
        countdownPausedInBackground = false
        countdownFinishedDispatched = false
        startCountDownTimerFromDeadline()
    }

    /**
     * Used while a running countdown's deadline is still set; if the deadline passed while the app
     * was away the countdown finishes at once, otherwise the timer is recreated with the true
     * remaining time.
     */
    private fun resumeCountDownTimer() {
        countDownTimer?.cancel()
        if (ButtonCountdownTime.remainingMillis(
                countdownDeadlineRealtimeMillis,
                SystemClock.elapsedRealtime(),
            ) <= 0L
        ) {
            finishCountDown()
            return
        }
        startCountDownTimerFromDeadline()
    }

    /**
     * 按绝对截止时刻创建 [CountDownTimer]（与休眠无关）。
     */
    private fun startCountDownTimerFromDeadline() {
        // The timer length comes from the stored deadline and the current elapsedRealtime, not
        // from any earlier timer, so a restart after resume counts only what is really left.
        val delay = ButtonCountdownTime.remainingMillis(
            countdownDeadlineRealtimeMillis,
            SystemClock.elapsedRealtime(),
        )
        if (delay <= 0L) {
            finishCountDown()
            return
        }
        countDownTimer?.cancel()

        // Ticks once a second; the shown value is recomputed from the deadline on each tick rather
        // than from millisUntilFinished.
        countDownTimer = object : CountDownTimer(delay, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                remainingMillis = ButtonCountdownTime.remainingSeconds(
                    countdownDeadlineRealtimeMillis,
                    SystemClock.elapsedRealtime(),
                )

                // countdowntext is evaluated on every tick; when it yields empty text the label is
                // the formatted time followed by 秒, otherwise {__remain} in it is replaced, e.g.
                // "Wait {__remain}" with 75 gives "Wait 01:15".
                val countdownText = parseLogicExpression(theModel.countdowntext)

                if (remainingMillis > 0) {
                    val remainDuration = formatDuration(remainingMillis)
                    val text = if (TextUtils.isEmpty(countdownText)) {
                        "${remainDuration}秒"
                    } else {
                        countdownText!!.replace("{__remain}", remainDuration)
                    }
                    (behavior as? FormButton)?.setDelayText(text)
                } else {
                    (behavior as? FormButton)?.setDelayText("")
                    // When the remaining value is no longer positive before onFinish runs, the
                    // delay text is cleared and the current enabled state is reapplied to the
                    // view.
                    if (behavior is FormButton) {
                        setEnable(enable)
                    }
                }
            }

            override fun onFinish() {
                finishCountDown()
            }
        }.also { it.start() }

        // Removing first keeps a single observer per instance even though every timer start
        // registers again.
        GlobalObservable.deleteObserverWithObserver(observeId)
        // The observer reaches the timer through a weak reference taken at registration; since
        // each start re-registers, that is the timer current at the time.
        val weakTimer = WeakReference(countDownTimer)
        GlobalObservable.addObserver(observeId, "onBackground") {
            // Pauses only a running countdown, and only when countdownbackground says not to
            // continue. Otherwise the deadline keeps running and onResume recomputes what is left.
            if (countdownDeadlineRealtimeMillis > 0L &&
                !ButtonCountdownTime.shouldContinueInBackground(theModel.countdownbackground)
            ) {
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val remaining = ButtonCountdownTime.remainingMillis(
                    countdownDeadlineRealtimeMillis,
                    elapsedRealtime,
                )
                pausedRemainingMillis = remaining
                remainingMillis = ButtonCountdownTime.remainingSeconds(
                    countdownDeadlineRealtimeMillis,
                    elapsedRealtime,
                )
                // Zeroing the deadline marks the countdown as paused, which is why onResume takes
                // the countdownPausedInBackground branch instead of resumeCountDownTimer.
                countdownDeadlineRealtimeMillis = 0L
                countdownPausedInBackground = true
                weakTimer.get()?.cancel()
            }
        }
    }

    /**
     * Single end point for a countdown, reached from onFinish, an expired deadline or a zero
     * paused time; it clears the timer and state, removes the delay text, reapplies the enabled
     * state, and fires "oncountdownfinished" only if it has not yet fired for this countdown.
     */
    internal fun finishCountDown() {
        countDownTimer?.cancel()
        countDownTimer = null
        remainingMillis = 0
        countdownDeadlineRealtimeMillis = 0L
        pausedRemainingMillis = 0L
        countdownPausedInBackground = false
        (behavior as? FormButton)?.setDelayText("")

        setEnable(enable)
        if (!countdownFinishedDispatched) {
            countdownFinishedDispatched = true
            execEvent2(getEvent("oncountdownfinished"), null)
        }
    }

    /**
     * 格式化倒计时时分秒
     *  不足1分钟直接显示秒数: "1", "59"
     *  超过1分钟显示 01:32, 01:32:32, 1天 01:32
     *  超过1天显示: 1年3月 01:32, 2月13天 01:32, 3天 08:32:12
     *  超过1年显示: 2年2月 01:32, 2年2月5天 01:32, 1年2月30天 08:32:12
     */
    internal fun formatDuration(totalSeconds: Long): String {
        if (totalSeconds <= 0) {
            return "0"
        }

        // A year is 365 days and a month 30 days, each unit taken from the remainder of the larger
        // one; e.g. 90061 gives day 1, hour 1, minute 1, second 1 and the result "1天 01:01:01".
        val year = totalSeconds / (3600 * 24 * 365)
        val month = totalSeconds % (3600 * 24 * 365) / (3600 * 24 * 30)
        val day = totalSeconds % (3600 * 24 * 365) % (3600 * 24 * 30) / (3600 * 24)
        val hour =
            totalSeconds % (3600 * 24 * 365) % (3600 * 24 * 30) % (3600 * 24) / 3600
        val minute =
            (totalSeconds % (3600 * 24 * 365) % (3600 * 24 * 30) % (3600 * 24) % 3600) / 60
        val second =
            (totalSeconds % (3600 * 24 * 365) % (3600 * 24 * 30) % (3600 * 24) % 3600) % 60

        // Under a minute the bare number is returned, e.g. 45 gives "45" with no padding.
        if (totalSeconds < 60) {
            return totalSeconds.toString()
        }
        // Hours appear only when nonzero, e.g. 75 gives "01:15" while 3725 gives "01:02:05".
        var hms =
            if (hour > 0) String.format("%02d:%02d:%02d", hour, minute, second) else String.format(
                "%02d:%02d",
                minute,
                second
            )

        val dateStr = StringBuilder()
        if (year > 0) dateStr.append("${year}年")
        if (month > 0) dateStr.append("${month}月")
        if (day > 0) dateStr.append("${day}天")
        val number = dateStr.toString()
        if (number.isNotEmpty()) {
            hms = "$number $hms"
        }
        return hms
    }

    /**
     * Buttons wrap their content and get a 5 dp margin on every side inside a flexbox.
     */
    override fun getFlexParams(): FlexboxLayout.LayoutParams {
        val fLayoutParams = FlexboxLayout.LayoutParams(
            FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT
        )
        val dp2px = DisplayUtil.dp2px(5f)
        fLayoutParams.setMargins(dp2px, dp2px, dp2px, dp2px)
        return fLayoutParams
    }

    override fun setProperty(property: String, value: String) {
        // The base handler runs first; then button-specific keys update the stored state and the
        // view, and other keys are left to the base.
        super.setProperty(property, value)
        when (property) {
            "text" -> setText(value)
            "icon" -> setIcon(value)
            "color" -> setTintColor(value)
            "disabled" -> {
                setEnable(!("1" == check(value)))
            }
            "delayduration" -> {
                // Stores the new duration in the bean and starts a new countdown right away,
                // subject to the hidden and non-positive checks in initCountDownTimer.
                theModel.delayduration = value
                initCountDownTimer(theModel.delayduration)
            }
            "countdownbackground" -> {
                // Only stored; it is read the next time the background observer fires.
                theModel.countdownbackground = value
            }
            "iconsize" -> {
                theModel.iconSize = value
                (behavior as? FormButton)?.setIconSize(theModel.iconSize.transform())
            }
            "bordercolor" -> {
                // The border color changes only when displayType is empty; a non-empty value is
                // parsed with the current border color as the second argument, an empty one with
                // 0.
                if (theModel.displayType.isNullOrEmpty()) {
                    //displayType不能修改边框颜色
                    theModel.borderColor = ColorUtil.parseColor(
                        value,
                        if (value.isNotEmpty()) theModel.borderColor else 0
                    )

                    (behavior as? FormButton)?.setBorderColor(
                        theModel.borderColor
                    )
                }
            }
            else -> {}
        }
    }

    override fun getProperty(propertyName: String): String? {
        // The base value is fetched first and used for any name not handled here; a null from any
        // branch becomes "".
        val property = super.getProperty(propertyName)
        return when (propertyName) {
            "text" -> {
                text ?: ""
            }
            "disabled" -> {
                if (enable) "0" else "1"
            }
            "functioncode", "functionCode" -> {
                theModel.functionCode ?: ""
            }
            "countdownbackground" -> {
                theModel.countdownbackground
            }
            else -> property
        } ?: ""
    }

    override fun setBackgroundColor(color: String?) {
        super.setBackgroundColor(color)
        // A disabled button ignores the given color and is drawn with a flat light gray fill,
        // white border and white title; an enabled one parses the color against the stored bgColor
        // and redraws with it.
        if (!enable) {
            (behavior as? FormButton)?.setTitleColor(Color.WHITE)
            (behavior as? FormButton)?.setColor(ThemeColor.flatLightGray(), Color.WHITE)
        } else {
            bgColor = ColorUtil.parseColor(color, bgColor)
            (behavior as? FormButton)?.setTitleColor(tintColor)
            (behavior as? FormButton)?.setColor(bgColor, theModel.borderColor)
        }
    }

    // SimpleValueProtocol Imp
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // Null becomes "" and any other value its toString before it becomes the label.
        val val0 = value?.toString() ?: ""
        setText(val0)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        // No component means the label; the "remaindelayduration" component yields remainingMillis
        // as text, and any other component the label again.
        return if (TextUtils.isEmpty(propertyMixture?.component)) {
            text
        } else {
            packUpValue(propertyMixture?.component ?: "value")
        }
    }

    private fun packUpValue(componentStr: String): String? {
        if ("remaindelayduration" == componentStr) {
            return remainingMillis.toString()
        }
        return text
    }

    // SimpleValueProtocol Imp end

    internal fun setEnable(enable: Boolean) {
        // The state is stored first so later redraws, such as from finishCountDown, reuse it; the
        // view gets alpha 0.36 when disabled and has its title and background colors reapplied.
        this.enable = enable
        (behavior as? FormButton)?.apply {
            setEnabled(enable)
            alpha = if (enable) 1f else 0.36f
            setTitleColor(tintColor)
            setColor(bgColor, theModel.borderColor)
        }
    }

    private fun setText(text: String?) {
        this.text = text
        val behavior1 = behavior
        // The view is refreshed with "" for a null label; without a view only the stored text
        // changes.
        behavior1?.refresh(FormViewData(text ?: ""))
    }

    private fun setIcon(iconname: String) {
        (behavior as? FormButton)?.setIcon(iconname)
    }

    private fun setTintColor(color: String) {
        // The new tint is parsed with the previous value as the second argument, then both title
        // and background are redrawn.
        tintColor = ColorUtil.parseColor(color, tintColor)
        (behavior as? FormButton)?.setTitleColor(tintColor)
        (behavior as? FormButton)?.setColor(bgColor, theModel.borderColor)
    }

    override fun layoutParamConfig(context: Context): YogaLayoutS.LayoutParams {
        // Adds the bean's minimum height to the base layout params.
        val layoutParams = super.layoutParamConfig(context)
        FormLayoutSetting(layoutParams, context).setMinHeight(theModel.minHeight)
        return layoutParams
    }
}
