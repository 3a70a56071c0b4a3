/*
 * Lets a user set a new password, using the old password, regex and tip text passed in as intent
 * extras. btnType decides what the main button does: in MODIFY_PSW it checks the two inputs and
 * submits them through PasswordOperation.changePassword. A successful change swaps the input group
 * for the result group and moves to CONFIRM_PSW. From then on the main button, the left navigation
 * button and back all end with result 3001, and the main button logs out first.
 */
package com.ixrenix.apaas.android.login.extension

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.ixrenix.apaas.android.quarora_app_login.R
import com.ixrenix.apaas.servicese.BizResult
import com.ixrenix.apaas.servicese.biztask.BizTaskCancelException
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.loginmodule.PasswordOperation
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.StringUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

import java.util.regex.Pattern

class InitialModifyActivity: NavigationActivity() {
    private val MODIFY_PSW = 1
    private val CONFIRM_PSW = 2
    /**
     * Changed only by showSuccessInfo, so the activity starts in modify mode and leaves it only
     * after the server reports success.
     */
    private var btnType = MODIFY_PSW
    private var oldPsw = ""
    private var regex = ""
    private var tips = ""

    private lateinit var pswInput: EditText
    private lateinit var pswConfirmInput: EditText
    private lateinit var tvTip: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initial_modify)
        navigationBar.setTitle(getString(R.string.modify_psw_title))
        // Absent extras leave these fields empty rather than null.
        intent.getStringExtra("old_psw")?.also { oldPsw = it }
        intent.getStringExtra("regex")?.also { regex = it }
        intent.getStringExtra("tips")?.also { tips = it }
        val activity = this
        pswInput= findViewById(R.id.new_psw_input)
        pswConfirmInput= findViewById(R.id.new_psw_confirm_input)
        findViewById<Button>(R.id.send_code_btn).setOnClickListener {
            when(btnType) {
                MODIFY_PSW -> {
                    modifyPwd()
                }
                CONFIRM_PSW -> {
                    // Result and finish run in the logout callback, so the caller only sees 3001
                    // once logout has completed.
                    LoginOperation(activity).logout(markPwdReset = false) {
                        this.setResult(3001)
                        this.finish()
                    }
                }
            }
        }
        // Logs out but sets no result, unlike the confirm path.
        findViewById<Button>(R.id.back_to_main_btn).setOnClickListener {
            LoginOperation(activity).logout(markPwdReset = false) {
                this.finish()
            }
        }
        tvTip = findViewById(R.id.tv_tip)
        val lastLoginEntInfo = UserInfoDB.getLastLoginEntInfo()
        // The tip text is replaced only when the last enterprise login has a non-blank
        // checkpwdexp; otherwise the layout's own text stays.
        if(lastLoginEntInfo != null && StringUtil.isNotBlank(lastLoginEntInfo.checkpwdexp)) {
            tvTip.text = lastLoginEntInfo.changepwdtip ?: ""
        }
    }

    private fun modifyPwd() {
        // An invalid regex gives a null pattern and turns the tip red here, but does not stop the
        // flow; the second compile further down then throws into the catch.
        val pattern = try { Pattern.compile(regex) } catch (ex: Exception) { null }
        val flagOne = pattern?.matcher(pswInput.text.toString().trim())?.find() ?: false
        if (!flagOne) {
            tvTip.setTextColor(resources.getColor(R.color.red))
        } else {
            tvTip.setTextColor(resources.getColor(R.color.text3))
        }
        // Tip color is updated before the blank check, so it reflects the rule even when
        // validation stops here.
        if (!this.checkBlank()) {
            TipDialog.showInfo(this, getString(R.string.login_not_blank).translate(),"提示".translate()) {
                // empty
            }
            return
        }
        // Compares untrimmed text, so "abc123 " and "abc123" count as different even though the
        // trimmed value is what gets submitted.
        if (pswInput.text.toString() != pswConfirmInput.text.toString()) {
            TipDialog.showInfo(this,getString(R.string.login_owd_not_same).translate(),"提示".translate())
            return
        }
        // 验证密码长度
        val ntheNewPwd = pswInput.text.toString().trim()
        try {
            // Inclusive range on the trimmed value: 5 characters are rejected, 6 and 20 accepted.
            if (ntheNewPwd.length !in 6..20) {
                TipDialog.showInfo(this, getString(R.string.modify_pwd).translate(), "提示".translate())
                tvTip.setTextColor(resources.getColor(R.color.red))
                return
            } else {
                // find() passes when the regex matches any part of the password, not necessarily
                // the whole of it.
                val flagTwo = Pattern.compile(regex).matcher(ntheNewPwd).find()
               if (!flagTwo) {
                       TipDialog.showInfo(this,tips.translate(),"提示".translate())
                       // 修改字体颜色
                       tvTip.setTextColor(resources.getColor(R.color.red))
                       return
               } else {
                   tvTip.setTextColor(resources.getColor(R.color.text3))
                   changePassword(oldPsw, ntheNewPwd)
               }

            }

        }catch (ex : Exception) {
            TipDialog.showInfo(this, getString(R.string.modify_pwd).translate(), "提示".translate())
            tvTip.setTextColor(resources.getColor(R.color.red))
            return
        }

    }

    private fun checkBlank(): Boolean {
        if (pswInput.text.toString().trim() == "") {
            return false
        }
        if (pswConfirmInput.text.toString().trim() == "") {
            return false
        }
        return true
    }

    private fun changePassword(oldPsw:String, newPsw:String) {
        val operation = PasswordOperation()
        val dialog = ProgressDialog(this, resources.getString(R.string.app_loading_tip))
        // modifyDB is false, so this screen asks the operation not to update the stored password;
        // the dialog is closed first on every outcome.
        operation.changePassword(modifyDB = false, oldPassword = oldPsw, newPassword = newPsw ) {
            dialog.closeProgress()

            if (it.code == BizResult.noError) {
                showSuccessInfo()
            } else if (it.exception != null) {
                when (it.exception) {
                    is BizTaskCancelException -> {
                        return@changePassword 0
                    }
                    else -> {
                        val ex = it.exception?.message ?: ""
                        // Falls back to a fixed network-failure text when the exception has no
                        // message.
                        val exText = if (ex.isNullOrEmpty()) "连接服务器失败,请检查网络" else ex
                        TipDialog.showError(this,exText,null)
                    }
                }
            }
            // A non-success code with no exception shows nothing to the user.
            0
        }

    }

    private fun showSuccessInfo() {
        // Must run before any CONFIRM_PSW handling, since the button listener and back handlers
        // read btnType on each event.
        findViewById<Group>(R.id.group_input).visibility = View.INVISIBLE
        findViewById<Group>(R.id.group_dialog).visibility = View.VISIBLE
        btnType = CONFIRM_PSW
        findViewById<Button>(R.id.send_code_btn).text = "返回登录页"
        findViewById<Button>(R.id.back_to_main_btn).visibility = View.GONE
    }

    override fun onClickLeftButton() {
        if (btnType == CONFIRM_PSW) {
            setResult(3001)
            finish()
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        // Result is set before the default back handling, so the caller receives 3001 in confirm
        // mode.
        if (btnType == CONFIRM_PSW) {
            setResult(3001)
            finish()
        }
        super.onBackPressed()
    }
}
