/*
 * Loads the current account's bound devices and login history through UserLoginInfoOperation
 * callbacks. Each raw response is turned into a list of data objects and published through
 * LiveData for the screens to observe. Values are set on the main thread. If UserInfo.accountInfo
 * is null, neither call does anything and no value is posted.
 */
package com.ixrenix.apaas.android.login.extension

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixrenix.apaas.android.login.extension.data.LoginDeviceDetail
import com.ixrenix.apaas.android.login.extension.data.LoginHistoryDetail
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpResponseException
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.UserLoginInfoOperation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserLoginStatusVM : ViewModel() {
    private val _deviceForm = MutableLiveData<List<LoginDeviceDetail>>()
    val deviceFormState: LiveData<List<LoginDeviceDetail>> = _deviceForm
    private val _loginHistoryForm = MutableLiveData<List<LoginHistoryDetail>>()
    val loginHistoryFormState: LiveData<List<LoginHistoryDetail>> = _loginHistoryForm
    private val _loginHistoryExp = MutableLiveData<String>()
    val loginHistoryExp: LiveData<String> = _loginHistoryExp
    /**
     * One operation instance serves both refresh calls.
     */
    private val operation = UserLoginInfoOperation()
    fun refreshDevices() {
        val accountInfo = UserInfo.accountInfo
        if (null != accountInfo) {
            operation.getDevices(accountInfo.accountCode) {
                // This captures the view model, so the coroutine below can write its private
                // LiveData.
                val them = this
                val list: MutableList<LoginDeviceDetail> = java.util.ArrayList()
                // On an error or null data the list stays empty, and that empty list is still
                // posted.
                if (it.noError && null != it.data) {
                    // Each element must be a map. A non-String value under "deviceinfo" or
                    // "updatetime" throws ClassCastException.
                    for (mutableMap in (it.data as List<Map<String, Any?>>)) {
                        val device = LoginDeviceDetail(
                            mutableMap["deviceinfo"] as String?,
                            mutableMap["updatetime"] as String?
                        )
                        list.add(device)
                    }
                }
                // The callback thread is not fixed here, and LiveData.value may only be set on the
                // main thread.
                GlobalScope.launch(Dispatchers.Main) {
                    them._deviceForm.value = list
                }
                // The callback must return an Int, and both callbacks return 0.
                0
            }
        }
    }


    fun refreshLoginHistory() {
        val accountInfo = UserInfo.accountInfo
        if (null != accountInfo) {
            operation.getDeviceHistory(accountInfo.accountCode) {
                val them = this
                val list: MutableList<LoginHistoryDetail> = java.util.ArrayList()
                if (it.noError && null != it.data) {
                    for (mutableMap in (it.data as List<Map<String, Any?>>)) {
                        var typeStr = mutableMap["sysversion"] as String?
                        if ("1" == mutableMap["devicetype"]) {
                            typeStr = ""
                        }
                        val device = LoginHistoryDetail(
                            mutableMap["deviceinfo"] as String?,
                            typeStr,
                            mutableMap["createtime"] as String?
                        )
                        list.add(device)
                    }
                } else {
                    // Only a BizHttpResponseException with code "404" sets the message. Any other
                    // failure falls through and posts an empty history list.
                    if (null != it.exception && it.exception is BizHttpResponseException) {
                        if ("404" == (it.exception as BizHttpResponseException).code) {
                            them._loginHistoryExp.value = "您所在企业未开通该功能"
                            // feature not enabled: report it and skip updating the history list
                            return@getDeviceHistory 0
                        }
                    }
                }
                GlobalScope.launch(Dispatchers.Main) {
                    them._loginHistoryForm.value = list
                }
                0
            }
        }
    }
}
