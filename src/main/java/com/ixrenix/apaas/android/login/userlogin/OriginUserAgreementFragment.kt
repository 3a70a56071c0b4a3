package com.ixrenix.apaas.android.login.userlogin

import android.content.Context
import androidx.fragment.app.DialogFragment

/**
 * Base of the user-agreement dialog that APaaSLoginModule.setUserAgreement names; the hosting
 * activity implements NoticeListener and hears the user's answer.
 */
open class OriginUserAgreementFragment : DialogFragment() {

    interface NoticeListener {
        fun onPositiveClick(dialog: DialogFragment)
        fun onNegativeClick(dialog: DialogFragment)
    }

    protected var listener: NoticeListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? NoticeListener
    }
}
