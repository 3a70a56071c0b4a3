/*
 * Builds view models for the login screens by checking the requested class: EntLoginViewModel gets
 * a new EntLoginRepository, and RecoveryViewModel is built with no arguments.
 */
package com.ixrenix.apaas.android.login.entlogin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.ixrenix.apaas.android.login.entlogin.data.EntLoginRepository
import com.ixrenix.apaas.android.login.recoverylogin.RecoveryViewModel

/**
 * ViewModel provider factory to instantiate EntLoginViewModel and RecoveryViewModel.
 * Required given EntLoginViewModel has a non-empty constructor
 */
class LoginViewModelFactory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also matches a request for a supertype, so if a supertype of both
        // classes is requested, this first branch wins.
        if (modelClass.isAssignableFrom(EntLoginViewModel::class.java)) {
            return EntLoginViewModel(
                EntLoginRepository()
            ) as T
        } else if (modelClass.isAssignableFrom(RecoveryViewModel::class.java)) {
            return RecoveryViewModel() as T
        }
        // Any other class fails here instead of returning null.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
