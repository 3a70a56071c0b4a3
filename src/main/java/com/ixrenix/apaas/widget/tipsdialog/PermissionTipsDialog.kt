/*
 * Shows a full-width dialog pinned to the top of the screen, listing a bold title and a body
 * paragraph for each entry of a permission-name-to-explanation map. openTips builds the dialog,
 * sets its window geometry and transparent background, then shows it. Showing it runs onCreate,
 * which inflates the layout and appends the text views.
 */
package com.ixrenix.apaas.widget.tipsdialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.quarora_lib.R

class PermissionTipsDialog(context: Context, val tips: Map<String, String>) :
    Dialog(context) {
    companion object {
        fun openTips(
            context: Context, tips: Map<String, String>
        ): PermissionTipsDialog {
            val dialog = PermissionTipsDialog(context, tips)

            // TOP gravity, MATCH_PARENT width and WRAP_CONTENT height make the dialog a top banner
            // sized to its text; the edited attributes are assigned back to the window so they
            // take effect.
            val params = dialog.window?.attributes
            dialog.window?.decorView?.setPadding(0, 0, 0, 0)
            params?.gravity = android.view.Gravity.TOP
            params?.width = ViewGroup.LayoutParams.MATCH_PARENT
            params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialog.window?.attributes = params
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()

            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A key such as "Camera" becomes the title "Camera权限使用说明:", with its value as the body. An
        // empty map leaves the list empty, so only the inflated layout is shown.
        val tipsList = arrayListOf<Map<String, Any>>()
        if (tips.isNotEmpty()) {
            for (key in tips.keys) {
                tipsList.add(
                    mapOf(
                        "title" to "${key}权限使用说明:",
                        "tips" to tips[key]!!
                    )
                )
            }
        }

        setContentView(R.layout.dialog_permission_tips)

        val layoutContent = findViewById<LinearLayout>(R.id.layout_p_dialog)
        for (item in tipsList) {
            val title = TextView(context)
            title.text = item["title"] as CharSequence

            val size = 11f
            title.setTypeface(title.typeface, Typeface.BOLD)
            title.textSize = size

            val content = TextView(context)
            content.text = item["tips"] as CharSequence
            content.textSize = size

            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each title and its body stack as
            // full-width rows in map iteration order.
            layoutContent.addView(title, ViewGroup.LayoutParams(-1, -2))
            layoutContent.addView(content, ViewGroup.LayoutParams(-1, -2))
        }

    }

}
