/*
 * Shows a bottom sheet that offers camera or album, and reports the choice to an optional
 * delegate. The icons, colours and tip line are set up once at construction. Tapping an option
 * sets dismissByUser, calls the matching delegate method, then dismisses. The dismiss override
 * passes the flag to onDismiss and then clears it, so a dismissal that no option started reports
 * false.
 */
package com.ixrenix.apaas.android.lightform

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.setCornerRadius
import com.ixrenix.apaas.widget.setFillColor
import com.ixrenix.apaas.widget.manager.IconDataManager

class LightFormDialog(context: Context) : BottomSheetDialog(context) {

    // 避免与 AppCompatDialog.getDelegate() 冲突
    @get:JvmName("getDelegate_2")
    var delegate : LightFormDialogDelegate? = null
    /**
     * True only between an option tap and the dismiss() call that the same tap makes.
     */
    private var dismissByUser = false
    private lateinit var cameraLayout : LinearLayout
    private lateinit var albumLayout : LinearLayout
    private lateinit var tipLine: View
    private lateinit var cameraImage: ImageView
    private lateinit var albumImage: ImageView

    init {
        setContentView(R.layout.dialog_light_form)

        // These lookups must follow setContentView, and each !! throws if the layout lacks that
        // id.
        cameraLayout = findViewById(R.id.light_form_dialog_camera)!!
        albumLayout = findViewById(R.id.light_form_dialog_album)!!
        tipLine = findViewById(R.id.light_form_dialog_tip_line)!!
        cameraImage = findViewById(R.id.icon_capture)!!
        albumImage = findViewById(R.id.icon_album)!!

        cameraImage.setImageBitmap(IconDataManager.getIcon(context, "camera-f", Color.WHITE, 20))
        cameraImage.setBackgroundColor(Color.LTGRAY)
        albumImage.setImageBitmap(IconDataManager.getIcon(context, "folder-f", Color.WHITE, 20))
        albumImage.setBackgroundColor(ColorUtil.parseColor("#3B72E8"))

        // Rounds the tip line's corners by 4dp converted to pixels, then fills it grey through the
        // chained widget extensions.
        tipLine.setCornerRadius(DisplayUtil.dp2px(4f)).setFillColor(Color.LTGRAY)

        cameraLayout.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                // Set before dismiss() so that the onDismiss it triggers reports true.
                dismissByUser = true
                delegate?.onClickCamera()
                dismiss()
            }
        })

        albumLayout.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                dismissByUser = true
                delegate?.onClickAlbum()
                dismiss()
            }
        })
    }


    /**
     * super runs first so the sheet is already closed when the delegate hears onDismiss. The flag
     * is then reset so the next showing starts at false.
     */
    override fun dismiss() {
        super.dismiss()

        delegate?.onDismiss(dismissByUser)
        dismissByUser = false
    }
}
