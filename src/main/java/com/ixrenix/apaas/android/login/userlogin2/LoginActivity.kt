/*
 * The login screen activity owns the FullLoginViewModel and wires it into the Android lifecycle.
 * It initialises the view model before setting the Compose content. On the first data load it runs
 * the forced-upgrade check and then loads the enterprise config. Resume and pause toggle a shared
 * flag under the view model's lock so a waiting thread can continue, and destroy stops the jump
 * thread. Activity results from web auth start a token login; some other result codes clear the
 * entered credentials.
 */
package com.ixrenix.apaas.android.login.userlogin2

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.ui.platform.LocalDensity
import com.ixrenix.apaas.android.quarora_app_login.R
import com.ixrenix.apaas.service.appupgrade.ninja.SlientUpgradeManager
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.webbrowser.jsbridge.WebAuthLogin
import com.ixrenix.apaas.widget.activity.BasicActivityForCompose

class LoginActivity : BasicActivityForCompose() {

    /**
     * The view model is built while the activity is constructed and holds a reference to this
     * activity.
     */
    val operationVM = FullLoginViewModel(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // init runs before setContent, so the first composition reads a view model that is already
        // initialised.
        operationVM.init()
        setContent {
            ScaffoldContent(this, LocalDensity.current)
        }
    }

    /**
     * The loading dialog stays open until the upgrade callback runs; only then is the enterprise
     * config requested. Later resumes skip this step.
     */
    override fun onResumeLoadData(isFirst: Boolean) {
        if (isFirst) {
            openProgress(resources.getString(R.string.login_page_loading))
            SlientUpgradeManager.autoForceUpgrade(this) {
                closeProgress()
                operationVM.initEntConfig()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is checked and signalled under the lock because a Condition can only be
        // signalled while its lock is held.
        operationVM.lock.lock()
        try {
            // getAndSet clears the pause flag and signals isInBg only if the activity had actually
            // paused, which wakes any thread waiting on that condition.
            if (operationVM.pauseFlag.getAndSet(false)) {
                operationVM.isInBg.signal()
            }
        } finally {
            operationVM.lock.unlock()
        }
    }

    override fun onPause() {
        super.onPause()
        // The flag is set without taking the lock; onResume reads it and clears it.
        operationVM.pauseFlag.set(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a thread that is still running is interrupted.
        operationVM.jumpThread?.let {
            if (it.isAlive) {
                it.interrupt()
            }
        }
        LoginOperation.clearRsaPublicKey()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request code and the result code must match the web auth success key. The data
        // intent is then assumed to be non-null.
        if (requestCode == WebAuthLogin.SuccessedJumpKey.requestCode && resultCode == WebAuthLogin.SuccessedJumpKey.resultCode) {
            val apaasToken = data!!.getStringExtra(WebAuthLogin.SuccessedJumpKey.aPaaSToken)
            val authToken =
                data.getStringExtra(WebAuthLogin.SuccessedJumpKey.authToken)
            // A missing token is passed on as an empty string rather than null.
            operationVM.doOpenAuthLogin(apaasToken ?: "", authToken ?: "")
        } else {
            when (resultCode) {
                // For these result codes the password, the second check code and the protocol
                // consent are reset, so the user must enter them again.
                2001, 3001, 4001 -> {
                    operationVM.password.inputValue = ""
                    operationVM.doubleCheckCode.inputValue = ""
                    operationVM.protocalConfirm = false
                }
            }
        }
    }

}
