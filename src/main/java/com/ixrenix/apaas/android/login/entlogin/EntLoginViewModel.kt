/*
 * Drives the enterprise-name step: start asks the repository whether a name should be filled in
 * automatically and publishes that as form state, and login checks a name with the repository and
 * publishes a LoginResult. A successful login records the name in the history table and, for a
 * quick switch, keeps a snapshot of the account and password stored for that enterprise. After a
 * result arrives, the screen reads two one-shot hand-offs, consumeSelectedCredential and
 * consumeQuickSwitch; each returns its value once and is reset to null or false.
 */
package com.ixrenix.apaas.android.login.entlogin

import android.content.Context
import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixrenix.apaas.android.login.entlogin.data.EntLoginRepository
import com.ixrenix.apaas.android.login.entlogin.data.Result
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory
import com.ixrenix.apaas.servicese.loginmodule.db.LoginEntHistory
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.SPUtils

class EntLoginViewModel(private val entLoginRepository: EntLoginRepository) : ViewModel() {

    private val _loginForm = MutableLiveData<LoginFormState>()
    val loginFormState: LiveData<LoginFormState> = _loginForm

    private val _loginResult = MutableLiveData<LoginResult>()
    val loginResult: LiveData<LoginResult> = _loginResult

    @Volatile
    private var selectedCredential: EntCredentialSnapshot? = null

    private var pendingQuickSwitch: Boolean = false

    /**
     * Read-then-clear: the first call after a login returns the snapshot, and later calls return
     * null until another login sets it.
     */
    fun consumeSelectedCredential(): EntCredentialSnapshot? {
        val credential = selectedCredential
        selectedCredential = null
        return credential
    }

    fun start(hasDefaultEnt: Boolean) {
        entLoginRepository.checkAutoLoginEntConfig(hasDefaultEnt) { it ->
            if (it is Result.Success) {
                // On success the data is taken as the enterprise name and the form asks for
                // automatic login; any other result gives an empty name with no auto-login.
                _loginForm.value = LoginFormState(entName = it.data as String, isAutoLogin = true)
            } else {
                _loginForm.value = LoginFormState(entName = "", isAutoLogin = false)
            }
        }
    }

    fun login(entName: String, context: Context, quickSwitch: Boolean = false) {
        // Only the exact empty string is rejected here; a name made of spaces still goes to the
        // repository.
        if(entName == ""){
            _loginResult.value = LoginResult(error = "请输入企业账号")
            return
        }
        // Set before the repository call so the observer can read it through consumeQuickSwitch
        // once the result arrives; a second login before the first returns overwrites it.
        pendingQuickSwitch = quickSwitch
        entLoginRepository.login(entName) { result ->
            if (result is Result.Success) {
                UserInfoDB.updateLoginEnHistory(entName)
                // A snapshot is kept only for a quick switch whose history row has a non-empty
                // account and password; otherwise it is null and the screen takes the plain
                // confirm path.
                selectedCredential = if (quickSwitch) {
                    val record = UserInfoDB.getLoginEntHistoryRow(entName)
                    if (record != null && !record.account.isNullOrEmpty() && record.password.isNotEmpty()) {
                        EntCredentialSnapshot(entName, record.account, record.password)
                    } else {
                        null
                    }
                } else {
                    null
                }
                // 清除已保存的 backupEnt
                SPUtils.remove(context.applicationContext, "default", "backupEnt")
                // The success data is cast to LastLoginEntHistory, and its entName, not the typed
                // name, goes into the view.
                val lastLoginEntHistory = result.data as LastLoginEntHistory
                _loginResult.value = LoginResult(LoggedInEntView(lastLoginEntHistory.entName))
            } else {
                // The exception message may be null; the exception's description is then the error text.
                val exception = (result as Result.Error).exception
                _loginResult.value = LoginResult(error = exception.message ?: exception.toString())
            }
        }
    }

    /**
     * Returns the flag from the latest login call and resets it, so a later result without a quick
     * switch is not read as one.
     */
    fun consumeQuickSwitch(): Boolean {
        val value = pendingQuickSwitch
        pendingQuickSwitch = false
        return value
    }

    fun loginDataChanged(entName: String) {

    }

    /**
     * A placeholder username validation check
     */
    private fun isUserNameValid(username: String): Boolean {
        return if (username.contains('@')) {
            Patterns.EMAIL_ADDRESS.matcher(username).matches()
        } else {
            username.isNotBlank()
        }
    }

    /**
     * A placeholder password validation check
     */
    private fun isPasswordValid(password: String): Boolean {
        return password.length > 5
    }

    /**
     * Passes straight to the repository; the screen calls it after a successful result and before
     * opening the account login.
     */
    fun initSelectedEnt() {
        entLoginRepository.entConfigGoIntoForce()
    }

    /**
     * History reads and deletes go straight to UserInfoDB, not through the repository.
     */
    fun getLoginEntHistory():List<LoginEntHistory> {
        return UserInfoDB.getLoginEntHistory()
    }

    fun deleteLoginEntHistory(entName:String) {
        UserInfoDB.deleteLoginEntHistory(entName)
    }
}
