package com.ixrenix.quarora.apaas.ui.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.ixrenix.apaas.android.login.userlogin.OriginUserAgreementFragment
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.quarora.apaas.ui.model.UserAgreementProtocol
import com.ixrenix.quarora.util.SPUtils
import com.ixrenix.smartsfa.R

/**
 * The user agreement shown at start. The agreed protocol version is kept in
 * apaas_login_module/app_user_agreement_new; a newer version from the server is shown as an update.
 */
class UserAgreementDialogFragment : OriginUserAgreementFragment() {

    enum class VersionStatus { AGREED, UPDATE, INIT, NULL }

    private var protocol: UserAgreementProtocol? = null
    private var status = VersionStatus.INIT

    fun parseData(protocolStr: String): VersionStatus {
        val context = ApplicationContext.getContext()
        val agreed = SPUtils.getString(context, "apaas_login_module", "app_user_agreement_new", "") ?: ""
        protocol = try {
            Gson().fromJson(protocolStr, UserAgreementProtocol::class.java)
        } catch (e: Exception) {
            null
        }
        val version = protocol?.version ?: ""
        status = when {
            agreed == "" -> VersionStatus.INIT
            version == "" -> VersionStatus.NULL
            version == agreed -> VersionStatus.AGREED
            else -> VersionStatus.UPDATE
        }
        return status
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        val p = protocol
        val update = status == VersionStatus.UPDATE
        val title = (if (update) p?.updateTitle else p?.startupTitle) ?: getString(R.string.start_agreement_title)
        val content = (if (update) p?.updateContent else p?.startupContent) ?: getString(R.string.start_agreement_content)
        return AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(content)
            .setPositiveButton(p?.positive ?: getString(R.string.start_agreement_positive)) { _, _ ->
                val version = p?.version.takeUnless { it.isNullOrEmpty() } ?: "0"
                SPUtils.putString(requireContext(), "apaas_login_module", "app_user_agreement_new", version)
                listener?.onPositiveClick(this)
            }
            .setNegativeButton(p?.negative ?: getString(R.string.start_agreement_negative)) { _, _ ->
                listener?.onNegativeClick(this)
            }
            .create()
    }
}
