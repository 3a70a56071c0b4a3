/*
 * Asks the user to confirm a login that was started by scanning a QR code. The scanned text
 * arrives in the QR_STRING intent extra. Confirm posts that text as the "qrcode" parameter to the
 * qrcodelogin endpoint on a background thread. Cancel just finishes. A progress dialog opens
 * before the request and is closed on the main thread either way: success finishes the screen, and
 * failure shows ExceptionAlert and logs the error. Separately, the signed-in account's photo is
 * downloaded and shown in the portrait view when both of its codes are present.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlert
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.storageservice.ImageURI
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.setCornerRadius
import com.ixrenix.apaas.widget.setFillColor
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.service.ImageMerchant
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.util.BitmapUtil
import com.ixrenix.quarora.widget.RoundImageView

class ConfirmLoginActivity : NavigationActivity() {
    /**
     * Used only by commitLoginInfo to issue the login request.
     */
    private val taskGroup: BizTaskGroup = BizTaskGroup()
    companion object {
        // Intent extra key for the scanned QR text; onCreate copies it into qrString.
        const val QR_STRING = "ConfirmLoginActivity_QR_String"
    }
    private lateinit var confirmBtn : Button
    private lateinit var cancelBtn : Button

    /**
     * Stays null if the extra is missing, and is then sent as a null "qrcode" value, because the
     * parameter map allows nulls.
     */
    private var qrString : String? = null

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_confirm_login)
        confirmBtn = findViewById(R.id.scan_confirm_login)
        cancelBtn = findViewById(R.id.scan_cancel_login)
        navigationBar.setTitle(translate("确认登录"))
        qrString = intent.getStringExtra(QR_STRING)
        // The icon lookup may return null, in which case no left navigation button is set.
        val icon = IconDataManager.getIcon(this, "nav_cancel", Color.WHITE, 50)
        if (icon != null) {
            val cancel = BitmapDrawable(icon)
            navigationBar.setLeftButton(cancel)
        }
        // The corner radius is 5 dp converted to pixels.
        confirmBtn.setCornerRadius(DisplayUtil.dp2px(5f))
                .setFillColor(resources.getColor(R.color.primary, null))
        confirmBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                commitLoginInfo()
            }
        })
        cancelBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                finish()
            }
        })
        setLogo()
    }

    private fun setLogo() {
        val account = UserInfo.accountInfo
        if (account == null) {
            return
        } else {
            // The photo pair gives a media code and a file code or URL; a null in either position
            // becomes an empty string.
            val (first, second) = account.photo
            val mMediaCode = first ?: ""
            val mFileCodeOrUrl = second ?: ""
            // If either part is empty, no download starts and the portrait keeps whatever the
            // layout shows.
            if (mMediaCode.isEmpty() || mFileCodeOrUrl.isEmpty()) {
                return
            } else {
                ImageMerchant.downloadImage(
                    ImageURI.from(mMediaCode, mFileCodeOrUrl),
                    null,
                    object : CompletionCallback<Bitmap> {
                        override fun successHandler(bitmap: Bitmap) {
                            setHeaderLogo(bitmap)
                        }
                        // A failed download is ignored, so the portrait keeps its layout default.
                        override fun failHandler(e: Exception) {

                        }
                    }
                )
            }
        }
    }

    private fun setHeaderLogo(bitmap: Bitmap) {
        val wh = BitmapUtil.fitBitmap(this, bitmap, 35)
        val imageView = findViewById<RoundImageView>(R.id.portrait_img)
        imageView.setImageBitmap(wh)
    }

    /**
     * Opens the progress dialog first, then runs the request off the main thread. Every UI step
     * after that is routed back through Dispatcher.mainIfNeed.
     */
    fun commitLoginInfo() {
        this.openProgress(resources.getString(R.string.upload_data_waiting))
        Dispatcher.thread{
            try{
                val params = linkedMapOf<String, String?>()
                params["qrcode"] = qrString
                // The request's result is never read; only whether this call throws decides
                // between finishing the screen and showing the alert.
                taskGroup.request(BizServiceTask::class) {
                    it.postBizURIRequest2("/api/teapi/auth/qrcodelogin", params)
                }
                // Reached only when the request returned without throwing.
                Dispatcher.mainIfNeed {
                    closeProgress()
                    finish()
                }
            }catch (e: java.lang.Exception){
                Dispatcher.mainIfNeed {
                    closeProgress()
                    ExceptionAlert.show(this, e)
                }
                // Logged after the alert has been queued on the main thread.
                e.printStackTraceAndLog()
            }
        }
    }
}
