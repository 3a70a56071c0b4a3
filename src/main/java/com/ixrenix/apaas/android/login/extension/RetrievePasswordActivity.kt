/*
 * Walks the user through password recovery in up to four pages, each a ViewStub inflated on first
 * visit and afterwards only shown or hidden. The flow starts on the phone page; after a code is
 * sent, the intent extra "resetPwdStrategy" chooses the next page: "1" goes to the code page, "2"
 * to the new-password page, and "0" stays put. Widgets are bound into lateinit fields only when
 * their page is inflated, so each handler must run after its page exists. A shared Timer drives
 * the resend countdown, and result 4001 is set when the user leaves after a successful reset.
 */
package com.ixrenix.apaas.android.login.extension

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.ixrenix.apaas.android.quarora_app_login.R
import com.ixrenix.apaas.servicese.loginmodule.PasswordOperation
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.transfer
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.StringUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.activity.NavigationActivity
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern

/**
 * Acts as the single click listener for every page, so buttons from different stubs are dispatched
 * by view id in onClick.
 */
class RetrievePasswordActivity : NavigationActivity(),View.OnClickListener {
    /**
     * Page roots stay null until their stub is inflated; the null check in each switch method
     * decides between inflating and just showing the page.
     */
    private var retrievePassword1: View? = null
    private var retrievePassword2: View? = null
    private var retrievePassword3: View? = null
    private var successPage: View? = null

    /**
     * The lateinit widget fields are assigned inside the switch methods, so reading one whose page
     * was never inflated throws UninitializedPropertyAccessException.
     */
    lateinit var phoneEdittext: EditText
    lateinit var notAvailableBtn: Button
    lateinit var sendCodeBtn: Button
    /**
     * Nullable because strategy "0" never inflates a page that contains it, and sendCodeSuccessed
     * skips it while it is null.
     */
    var phoneTv: TextView? = null
    lateinit var enterCodeEdittext: EditText
    lateinit var resendCodeBtn: Button
    lateinit var resetPasswrodBtn: Button
    lateinit var successHintText: TextView
    lateinit var gotoLoginBtn: Button
    var timer: Timer? = null
    /**
     * One operation object serves both code requests and resets; the progress dialogs' cancel
     * callbacks cancel it.
     */
    val passwordOperation = PasswordOperation()
    lateinit var newPwd : EditText
    lateinit var newPwdConfirm : EditText
    lateinit var confirmPwdBtn: Button
    lateinit var resendCodeBtnSide: Button
    lateinit var  tvTip: TextView
    /**
     * Set once the success page is reached and read by onBackPressed to choose the activity
     * result.
     */
    var successResetPasswork = false

    /**
     * Returns true only when both password fields hold something other than whitespace.
     */
    private fun checkBlank(): Boolean{
        return !(newPwd.text.toString().trim() == "" ||
                newPwdConfirm.text.toString().trim() == "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_retrieve_password)
        navigationBar.let {
            it.setTitle(getString(R.string.retrieve_psw_title))
            it.setLeftButton(object :OnSafeClickListener(){
                override fun onSafeClick(v: View) {
                    onBackPressed()
                }
            })
        }
        switchToSendCodePage()
    }

    private fun switchToSendCodePage() {
        retrievePassword2?.let { it.visibility = View.GONE }
        retrievePassword3?.let {  it.visibility = View.GONE }
        successPage?.let {  it.visibility = View.GONE }
        // The let lambda yields Unit, which is non-null, so the run block executes only on the
        // first visit, when the root is still null.
        retrievePassword1?.let { it.visibility = View.VISIBLE }?:run {

            // A ViewStub is removed from the hierarchy once inflated, so this must run only once;
            // the null guard ensures that.
            retrievePassword1 = findViewById<ViewStub>(R.id.stub_send_code).inflate()
            phoneEdittext = findViewById<EditText>(R.id.phone_edittext)
            notAvailableBtn = findViewById<Button>(R.id.not_available_btn)
            sendCodeBtn = findViewById<Button>(R.id.send_code_btn)

            // Prefills the phone number passed in by the caller, or leaves the field empty.
            val initPhone = intent.getStringExtra("initPhone")
            phoneEdittext.setText(initPhone ?: "")

            notAvailableBtn.setOnClickListener(this)
            sendCodeBtn.setOnClickListener(this)
        }

    }

    private fun switchToConfirmCodePage() {
        retrievePassword1?.let { it.visibility = View.GONE }
        retrievePassword3?.let {  it.visibility = View.GONE }
        successPage?.let {  it.visibility = View.GONE }
        retrievePassword2?.let { it.visibility = View.VISIBLE } ?:run {
            retrievePassword2 = findViewById<ViewStub>(R.id.stub_confirm_code).inflate()
            //textview
            phoneTv = findViewById<TextView>(R.id.phone_tv)
            //验证码
            enterCodeEdittext = findViewById<EditText>(R.id.enter_code_edittext)
            //重新发送按钮
            resendCodeBtn = findViewById<Button>(R.id.resend_code_btn)
            resendCodeBtn.setOnClickListener(this)
            //重置密码按钮
            resetPasswrodBtn = findViewById<Button>(R.id.reset_passwrod_btn)
            resetPasswrodBtn.setOnClickListener(this)
        }

    }

    private fun switchToResetPswPage() {
        retrievePassword1?.let { it.visibility = View.GONE }
        retrievePassword2?.let {  it.visibility = View.GONE }
        successPage?.let {  it.visibility = View.GONE }
        retrievePassword3?.let { it.visibility = View.VISIBLE }?:run {
            // This layout has its own phone_tv and enter_code_edittext, so the shared fields are
            // rebound to the views on this page.
            retrievePassword3 = findViewById<ViewStub>(R.id.stub_layout_modifypwd).inflate()
            newPwd = findViewById<EditText>(R.id.new_psw_input)
            newPwdConfirm = findViewById<EditText>(R.id.new_psw_confirm_input)
            confirmPwdBtn = findViewById<Button>(R.id.reset_pwd_btn)
            confirmPwdBtn.setOnClickListener(this)
            phoneTv = findViewById<TextView>(R.id.phone_tv)
            //验证码
            enterCodeEdittext = findViewById<EditText>(R.id.enter_code_edittext)
            //重新发送按钮
            resendCodeBtnSide = findViewById<Button>(R.id.resend_code_btn_side)
            resendCodeBtnSide.setOnClickListener(this)
            tvTip = findViewById<TextView>(R.id.tv_tip)
            // The default tip is replaced only when the last login record has a non-blank
            // checkpwdexp; an empty changepwdtip falls back to the fixed text.
            val lastLoginEntHistory = UserInfoDB.getLastLoginEntInfo()
            if ( lastLoginEntHistory!=null && StringUtil.isNotBlank(lastLoginEntHistory.checkpwdexp)){
                val changepwdtip = lastLoginEntHistory.changepwdtip ?: ""
                tvTip.setText(changepwdtip.ifEmpty { "6～20位字符" })
            }
        }


    }
    /**
     * An expiredDays of zero or less produces a hint without a validity period. The hint is built
     * only when the page is first inflated.
     */
    private fun switchToSuccessPage(expiredDays: Int = -1) {
        successResetPasswork = true
        retrievePassword1?.let { it.visibility = View.GONE }
        retrievePassword2?.let { it.visibility =View.GONE }
        retrievePassword3?.let { it.visibility = View.GONE }
        successPage?.let {  it.visibility = View.VISIBLE } ?: run {
            successPage = findViewById<ViewStub>(R.id.stub_layout_modify_success).inflate()

            successHintText = findViewById<TextView>(R.id.tv_reset_success_hint)
            var  resetPsw ="";
            // For "0" the hint stays empty, although sendCodeSuccessed never reaches this page for
            // that strategy.
            when(intent.getStringExtra("resetPwdStrategy")){ //0不允许 2修改密码页面修改 1 发送验证码
                "0" ->{

                }
                "1" ->{
                    var  phoneNum = phoneEdittext.text.toString()
                    if( 11 == phoneNum.length ) {
                        // Masks the middle digits: "13812345678" becomes "138****5678", because
                        // indices 3 to 6 are replaced.
                        phoneNum = phoneNum.replaceRange(3,7,"****")
                    }
                    resetPsw = if (expiredDays>0){
                                    "您的登录密码已经发送到您${phoneNum}的手机上,有效期${expiredDays}天,请注意查收"
                                }else{
                                    "您的登录密码已经发送到您${phoneNum}的手机上,请注意查收"
                                }
                }
                "2" ->{
                    resetPsw = if (expiredDays>0){
                        "您的密码已修改成功,有效期${expiredDays}天,请注意保管"
                    }else{
                        "您的密码已修改成功,请注意保管"
                    }
                }
            }

            successHintText.setText(resetPsw)
            //跳转登录
            gotoLoginBtn = findViewById<Button>(R.id.btn_go_to_login)
            gotoLoginBtn.setOnClickListener {
                // 4001 is the result the caller receives after a successful reset, matching the
                // one set in onBackPressed.
                setResult(4001)
                finish()
            }
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.not_available_btn -> {
                showTip(getString(R.string.retrieve_psw_alert_title_hint), getString(R.string.alert_reset_mobile_hint))
            }
            R.id.send_code_btn -> {
                sendCode()
            }
            R.id.reset_passwrod_btn -> resetPassword()
            R.id.resend_code_btn, R.id.resend_code_btn_side ->{
                sendCode()
            }
            R.id.reset_pwd_btn -> {
                modifyPassword()
            }
        }

    }

    /**
     * Checks run in this order: code present, tip colour from the regex, neither field blank,
     * fields equal, trimmed length of 6 to 20, then the regex. The first failure shows a dialog
     * and returns; only a full pass calls resetPassword with the trimmed password.
     */
    private fun modifyPassword() {
        val regex = intent.getStringExtra("regex") ?: ""
        val tip = intent.getStringExtra("tips") ?: ""
        if (TextUtils.isEmpty(enterCodeEdittext.text.toString().trim())) {
            TipDialog.showInfo(this, getString(R.string.inputVerifyCodeHint) , translate("提示")){}
            return
        }
        //正则匹配
        newPwd.text.toString().trim().let { v ->
            val p = try { Pattern.compile(regex) } catch (e: Exception) { null }
            val m = p?.matcher(v)
            if (m == null || !m.find()){
                tvTip.setTextColor(resources.getColor(R.color.red))
            }else{
                tvTip.setTextColor(resources.getColor(R.color.text3))
            }
        }
        if (!checkBlank()) { //密码为空，
            TipDialog.showInfo(this, getString(R.string.login_not_blank) , translate("提示")){}
            return
        }
        // The comparison uses the untrimmed text, so "abc123 " and "abc123" count as different.
        if (newPwd.text.toString() !=newPwdConfirm.text.toString()){
            TipDialog.showInfo(this, getString(R.string.login_owd_not_same), translate("提示"))
            return
        }
        val newPaw = newPwd.text.toString().trim()
        try {
            // Accepts trimmed lengths of 6 through 20 inclusive; a length of 21 or more is
            // rejected.
            if (newPaw.length < 6 || newPaw.length >= 21) {
                TipDialog.showInfo(this, getString(R.string.modify_pwd), translate("提示"))
                tvTip.setTextColor(resources.getColor(R.color.red))
                return
            }
            if (!regex.isBlank()){//空就不加检测
                val p = Pattern.compile(regex)
                val m = p.matcher(newPaw)
                // find() succeeds when any substring matches, so an unanchored regex such as "\\d"
                // accepts any password that contains a digit.
                if (!m.find()){
                    TipDialog.showInfo(this, tip, translate("提示")){}
                    tvTip.setTextColor(resources.getColor(R.color.red))
                    return
                }
            }
            tvTip.setTextColor(resources.getColor(R.color.text3))
            resetPassword(newPaw)
        } catch (e: Exception) {
            TipDialog.showInfo(this, getString(R.string.modify_pwd), translate("提示"))
            tvTip.setTextColor(resources.getColor(R.color.red))
            return
        }

    }

    /**
     * Stops the countdown so the timer thread does not keep touching views after the activity
     * finishes.
     */
    override fun finish() {
        super.finish()
        timer?.cancel()
        timer = null
    }

    /**
     * Validates the phone number, shows a cancellable progress dialog, and requests a code.
     * transfer then routes the callback result to sendCodeSuccessed or to showError.
     */
    private fun sendCode() {
        if (StringUtil.isBlank(phoneEdittext.text.toString())) {
            TipDialog.showInfo(this, getString(R.string.retrieve_psw_missing_mobile_hint), translate("提示"))
            return
        }
        if (!isPhoneNumber(phoneEdittext.text.toString())) {
            TipDialog.showInfo(this, " 请输入正确的手机号码", translate("提示"))
            return
        }
        openProgress(resources.getString(R.string.app_loading_tip)) {
            passwordOperation.cancel()
            0
        }
        passwordOperation.getVerifyCode(phoneEdittext.text.toString(), true) {
            closeProgress()
            transfer(it, {
                sendCodeSuccessed()
            }, { msg,_ ->
                showError(msg)
            })
            0
        }
    }

    /**
     * 验证码发送成功后按 resetPwdStrategy 切换页面
     *  0不允许 2修改密码页面修改 1 发送验证码
     */
    private fun sendCodeSuccessed() {

        // Strategy "0" leaves the user on the phone page, but the toast and countdown below still
        // run.
        when (intent.getStringExtra("resetPwdStrategy")){
            "0" ->{

            }
            "1" ->{
                switchToConfirmCodePage()
            }
            "2" ->{
                switchToResetPswPage()
            }
        }
        var  phoneNum = phoneEdittext.text.toString()
        if( 11 == phoneNum.length ) {
            phoneNum = phoneNum.replaceRange(3,7,"****")
        }
        // Uses the same masking as the success page, for example "138****5678".
        phoneTv?.let { it.setText("验证码已成功发送至您${phoneNum}的手机") }
        TipDialog.showToast(getString(R.string.retrieve_psw_send_vc_success_hint), this)
        sendCodeCountdown()
    }

    /**
     * Cancelling the previous timer first means each resend restarts the countdown instead of
     * running two at once.
     */
    private fun sendCodeCountdown() {
        timer?.cancel()
        timer = Timer().apply {
            schedule(object : TimerTask() {
                // The first tick runs immediately and drops i to 59. Tick 60 shows 0, and tick 61
                // reaches -1, which re-enables the buttons about a minute after the send.
                var i = 60
                override fun run() {
                    i--
                    Dispatcher.main {
                        when (i) {
                            in 59 downTo 0 -> {
                                // Each button is bound only if its page has been inflated;
                                // strategy "2" never binds resendCodeBtn, and "1" never binds
                                // resendCodeBtnSide.
                                if (this@RetrievePasswordActivity::resendCodeBtn.isInitialized) resendCodeBtn.let {
                                    val text = "${i}s后可重新获取"
                                    it.setTextColor(resources.getColor(R.color.col_line))
                                    it.isEnabled = false
                                    it.setText(text)
                                }
                                if (this@RetrievePasswordActivity::resendCodeBtnSide.isInitialized) resendCodeBtnSide.let {
                                    val text = "${i}s"
                                    it.setTextColor(resources.getColor(R.color.col_line))
                                    it.isEnabled = false
                                    it.setText(text)
                                }
                            }
                            else -> {
                                timer?.cancel()
                                timer = null
                                if (this@RetrievePasswordActivity::resendCodeBtn.isInitialized) resendCodeBtn.let {
                                    val text = getString(R.string.retrieve_psw_vc_hint)
                                    it.setTextColor(getColor(R.color.primary))
                                    it.isEnabled = true
                                    it.setText(text)
                                }
                                if (this@RetrievePasswordActivity::resendCodeBtnSide.isInitialized) resendCodeBtnSide.let {
                                    val text = getString(R.string.retrieve_psw_vc_hint_side)
                                    it.setTextColor(getColor(R.color.primary))
                                    it.isEnabled = true
                                    it.setText(text)
                                }
                            }
                        }
                    }
                }
            }, 0, 1000)
        }
    }

    /**
     * Strategy "1" calls this with no password from the code page, while strategy "2" passes the
     * validated new password. The success value is passed to the success page as its validity
     * period in days.
     */
    private fun resetPassword( newPaw:String ?=null) {
        openProgress(resources.getString(R.string.app_loading_tip)) {
            passwordOperation.cancel()
            0
        }
        passwordOperation.retrievePassword(
                phoneEdittext.text.toString(),
                enterCodeEdittext.text.toString(),
                newPaw) { result ->
            closeProgress()
            transfer(result, {
                switchToSuccessPage(it!!)
            }, { msg,_ ->
                showError(msg)
            })
        }
    }

    /**
     * Accepts exactly 11 digits with a leading 1: "13812345678" passes, while "+8613812345678" and
     * "2381234567" fail.
     */
    fun isPhoneNumber(number: String): Boolean {
        val pattern = "^1\\d{10}\$"
        return pattern.toRegex().matches(number)
    }

    /**
     * Reports 4001 on back navigation as well, so the caller sees a completed reset however the
     * user leaves.
     */
    override fun onBackPressed() {
        if (successResetPasswork){
            setResult(4001)
        }
        super.onBackPressed()
    }
}
