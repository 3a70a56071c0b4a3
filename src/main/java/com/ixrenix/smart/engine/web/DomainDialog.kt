/*
 * Shows a bottom sheet from dialog_sproduct_form that offers a camera option and an album option.
 * It reports taps and dismissals to the delegate. Tapping an option sets dismissByUser, calls the
 * delegate's option method and then dismisses the sheet, so onDismiss receives true after the
 * picker has already been started. The dismiss override resets the flag after reporting, so any
 * later dismissal that does not come from a tapped option is reported as false.
 */
package com.ixrenix.smart.engine.web

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.setCornerRadius
import com.ixrenix.apaas.widget.setFillColor
import android.view.View

class DomainDialog(context: Context) : BottomSheetDialog(context) {
    var delegate: DomainDialogDelegate? = null

    private lateinit var cameraLayout: LinearLayout
    private lateinit var albumLayout: LinearLayout
    private lateinit var tipLine: View
    private lateinit var cameraImage: ImageView
    private lateinit var albumImage: ImageView

    /**
     * True only between a tapped option and the dismiss call that follows it; dismiss() resets it.
     */
    private var dismissByUser = false

    init {
        setContentView(R.layout.dialog_sproduct_form)
        // Each lookup is forced with !!, so the layout must contain these ids or construction
        // throws.
        cameraLayout = findViewById(R.id.light_form_dialog_camera)!!
        albumLayout = findViewById(R.id.light_form_dialog_album)!!
        tipLine = findViewById(R.id.light_form_dialog_tip_line)!!
        cameraImage = findViewById(R.id.light_form_dialog_camera_image)!!
        albumImage = findViewById(R.id.light_form_dialog_album_image)!!

        // Both icons are drawn in white over a flat background, light gray for the camera and blue
        // for the album.
        cameraImage.setImageBitmap(IconDataManager.getIcon(context, "camera-f", Color.WHITE, 20))
        cameraImage.setBackgroundColor(Color.LTGRAY)

        albumImage.setImageBitmap(IconDataManager.getIcon(context, "folder-f", Color.WHITE, 20))
        albumImage.setBackgroundColor(ColorUtil.parseColor("#3B72E8"))

        tipLine.setCornerRadius(DisplayUtil.dp2px(4f)).setFillColor(Color.LTGRAY)

        cameraLayout.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                // Set before the delegate call and dismiss(), so that the dismissal reports a user
                // choice.
                dismissByUser = true
                delegate?.onClickCamera()
                dismiss()
            }
        })

        albumLayout.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                dismissByUser = true
                delegate?.onClickAlbum()
                dismiss()
            }

        })
    }

    /**
     * Reports to the delegate after the sheet closes, then clears the flag so the next dismissal
     * starts as false.
     */
    override fun dismiss() {
        super.dismiss()
        delegate?.onDismiss(dismissByUser)
        dismissByUser = false
    }
}
