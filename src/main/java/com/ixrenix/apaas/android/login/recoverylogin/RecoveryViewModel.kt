/*
 * Exposes a read-only login result backed by a private mutable value, and starts recovery by
 * constructing a LoginOperation around the caller's activity.
 */
package com.ixrenix.apaas.android.login.recoverylogin

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixrenix.apaas.android.login.entlogin.LoginResult
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation

class RecoveryViewModel : ViewModel() {

    private val _loginResult = MutableLiveData<LoginResult>()
    val loginResult: LiveData<LoginResult> = _loginResult


    /**
     * The activity is only passed through and is not stored here.
     */
    fun recovery(activity: AppCompatActivity) {
        LoginOperation(activity)
    }


}
