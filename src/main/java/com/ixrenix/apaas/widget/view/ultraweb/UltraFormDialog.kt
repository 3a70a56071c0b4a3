/*
 * A base dialog offering camera, album and file-chooser options, each wired to a delegate. Tapping
 * an option marks the dismissal as user-driven, calls the matching delegate method, then
 * dismisses. The overridden dismiss passes that flag to the delegate's onDismiss and clears it
 * again. Subclasses adjust the layout in initDialogView, which onCreate calls only after every
 * view is bound and every listener is set.
 */
package com.ixrenix.apaas.widget.view.ultraweb

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager

abstract class UltraFormDialog(context: Context) : Dialog(context) {

    interface UltraFormDialogDelegate {
        fun onClickCamera()
        fun onClickAlbum()
        /**
         * Has an empty default body, so implementers only have to handle camera, album and
         * dismissal.
         */
        fun onFileChoose() {}
        fun onDismiss(fromUser: Boolean)
    }

    var delegate: UltraFormDialogDelegate? = null

    /**
     * True only between an option tap and the dismiss that follows it; any other dismissal reports
     * false to onDismiss.
     */
    private var dismissByUser: Boolean = false

    lateinit var captureLayout: LinearLayout
    lateinit var albumLayout: LinearLayout
    lateinit var captureText: TextView
    lateinit var albumText: TextView
    private lateinit var captureIcon: ImageView
    private lateinit var albumIcon: ImageView
    /**
     * The public lateinit views are assigned in onCreate, so reading them before the dialog is
     * created throws.
     */
    lateinit var fileChooserLayout: LinearLayout
    private lateinit var fileChooserIcon: ImageView
    lateinit var fileChooserLine: View
    lateinit var albumLine: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ultra_form)
        captureLayout = findViewById<LinearLayout>(R.id.light_form_dialog_camera)!!
        albumLayout = findViewById<LinearLayout>(R.id.light_form_dialog_album)!!
        captureText = findViewById(R.id.tv_capture)
        albumText = findViewById(R.id.tv_album)
        captureIcon = findViewById<ImageView>(R.id.icon_capture)!!
        albumIcon = findViewById<ImageView>(R.id.icon_album)!!
        fileChooserLayout = findViewById(R.id.light_form_dialog_file_chooser)
        fileChooserIcon = findViewById(R.id.icon_file_chooser)

        captureIcon.setImageBitmap(
            IconDataManager.getIcon(context, "camera-f", -1, 20
            )
        )
        captureIcon.setBackgroundColor(Color.LTGRAY)
        albumIcon.setImageBitmap(
            IconDataManager.getIcon(context, "album-f", -1, 20
            )
        )
        albumIcon.setBackgroundColor(Color.LTGRAY)
        fileChooserIcon.setImageBitmap(
            IconDataManager.getIcon(
                context,
                "folder-f", -1, 20
            )
        )
        fileChooserIcon.setBackgroundColor(Color.LTGRAY)
        fileChooserLine = findViewById(R.id.line_file_chooser)
        albumLine = findViewById(R.id.line_album)

        captureLayout.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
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
        fileChooserLayout.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                dismissByUser = true
                delegate?.onFileChoose()
                dismiss()
            }
        })
        // Runs last, so subclasses can hide or relabel any of the views bound above without
        // hitting an uninitialised lateinit.
        initDialogView()
    }

    abstract fun initDialogView()

    override fun dismiss() {
        super.dismiss()
        // onDismiss fires after the window is removed, with the flag set by an option tap or false
        // otherwise.
        delegate?.onDismiss(dismissByUser)
        // Reset so that a later dismissal not preceded by a tap reports false.
        dismissByUser = false
    }
}
