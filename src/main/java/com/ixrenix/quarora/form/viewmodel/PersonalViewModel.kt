/*
 * Drives a form control that shows the signed-in user's profile and avatar. The view gets this
 * model as its upload listener, and the first display fires the "get_userinfo" event. Map updates
 * refresh the view with the entry under the setter's key. When the view reports a picked avatar,
 * the model stores it, shows a progress dialog and fires "upload_avatar". The stored avatar feeds
 * both the fetched form value and the upload file list. When the event completes, a "logo_refresh"
 * broadcast sends the local avatar path and the dialog is dismissed.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.content.Intent

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.quarora.form.model.entity.AvatarInfo
import com.ixrenix.quarora.form.view.PersonalView
import com.ixrenix.quarora.util.ApaasUtils

class PersonalViewModel : FormControlViewModel(), PersonalView.UploadAvatarListener,
    SimpleValueProtocol, ComplexValueProtocol, FileTakerProtocol {

    /**
     * Set only in onUpload, so before any pick the fetched photo is empty and no files are offered
     * for upload.
     */
    private var avatarInfo: AvatarInfo? = null

    public override fun clone(): Any {
        return super.clone()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return PersonalView(context, this)
    }

    override fun viewWillDisplay() {
        // The user-info event fires only while the view is not yet displayed.
        if (isViewDisplay) return
        val getUserInfo = getEvent("get_userinfo")
        execEvent2(getUserInfo)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        // Falls back to an empty string when no account info is loaded.
        return UserInfo.accountInfo?.userInfoID ?: ""
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
    }

    override fun updateValue(value: UpdateValue, setterMixture: SetterMixture?) {
        if (!value.dataIsMap()) return
        val data = value.convertToMap() ?: return
        // Reads the entry under the setter's key name, using "" as the key when no mixture is
        // given.
        val updateValue = UpdateValue(data[setterMixture?.keyName ?: ""])
        var data1 = if (updateValue.dataIsMap()) updateValue.convertToMap() else null
        // A list value refreshes the view with its first entry
        if (updateValue.dataIsList()) {
            val listData = updateValue.convertToList() ?: return
            if (listData.isEmpty()) return
            // For example, a list of two maps refreshes the view with the first map, while an
            // empty list leaves the view unchanged.
            data1 = listData.first()
        }
        // A value that is neither a map nor a list refreshes the view with null data.
        behavior?.refresh(FormViewData(data1))
    }

    override fun fetchValue(getterMixture: GetterMixture?): FetchedValue {
        val data = mutableMapOf<String, Any?>()
        val value = mutableMapOf<String, Any?>()
        value["userinfoid"] = UserInfo.accountInfo?.userInfoID ?: ""
        value["photo"] = avatarInfo?.photo ?: ""
        // Result shape is {keyName: {userinfoid, photo}}, and both inner values default to "".
        data[getterMixture?.keyName ?: ""] = value
        return FetchedValue(data as Map<String, Any>)
    }

    override fun fetchUploadFileInfo(): List<UploadFileInfo> {
        // Yields at most one entry: the avatar's time, or "", paired with its file name under the
        // image path.
        val file = avatarInfo ?: return emptyList()
        val result = mutableListOf<UploadFileInfo>()
        result.add(
            UploadFileInfo(
                file.time ?: "",
                PathConstant.IMAGEPATH.appendPathComponet(file.fileName)
            )
        )
        return result
    }

    override fun onUpload(avatarInfo: AvatarInfo) {
        this.avatarInfo = avatarInfo
        ApaasUtils.showProgressDialog(context, false)
        execEvent2(getEvent("upload_avatar"), object : EventCompletionCallback {
            override fun handler(result: Boolean) {
                // Runs whatever the result, so the broadcast is sent and the dialog closed even
                // when the upload reports failure.
                onUploadNotification(avatarInfo, this@PersonalViewModel)
            }
        })
    }

    private fun onUploadNotification(avatarInfo: AvatarInfo, model: PersonalViewModel) {
        val intent = Intent()
        intent.action = "logo_refresh"
        intent.putExtra("avatar_path", avatarInfo.localAvatarPath)
        model.context.sendBroadcast(intent)
        ApaasUtils.dismissProgressDialog()
    }
}
