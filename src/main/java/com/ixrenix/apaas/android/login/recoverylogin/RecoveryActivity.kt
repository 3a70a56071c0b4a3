/*
 * Screen that starts the recovery flow as soon as it is created and closes itself once the view
 * model reports a successful login result.
 */
package com.ixrenix.apaas.android.login.recoverylogin

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.ixrenix.apaas.android.login.entlogin.LoginViewModelFactory
import com.ixrenix.apaas.android.quarora_app_login.R
import com.ixrenix.apaas.widget.activity.NoNavigationActivity

class RecoveryActivity : NoNavigationActivity() {
    private lateinit var vm: RecoveryViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recovery)
        // Scoped to this activity, so the same RecoveryViewModel is returned again after a
        // configuration change.
        vm = ViewModelProvider(
            this,
            LoginViewModelFactory()
        ).get(RecoveryViewModel::class.java)
        // Any result with a non-null success finishes the activity.
        vm.loginResult.observe(this) {
            when (it.success) {
                null -> {}
                else -> finish()
            }
            when (it.error) {
                null -> {}
                else -> {}
            }
        }
        // Runs after the observer is attached, so any result it produces is observed.
        vm.recovery(this)

    }
}
