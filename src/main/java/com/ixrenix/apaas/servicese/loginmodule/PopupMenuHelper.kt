/*
 * Two dialog choosers that report the user's pick to a callback as an index, with -1 meaning no
 * choice. `show` lists plain titles in a MaterialDialog single-choice list. `showPositionSelect`
 * builds a rounded panel anchored to the bottom of the screen. Its header is a spacer, a title and
 * a close icon, with one scrollable row per Position below it, each made by `buildPositionItem`.
 * Before showing the window, it measures the header and list to fix the panel height.
 */
package com.ixrenix.apaas.servicese.loginmodule

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.ixrenix.apaas.widget.manager.IconDataManager

import kotlin.math.min

class PopupMenuHelper {


    companion object {
        /**
         * `choiceTitle` gets the tapped item's index, or -1 when the dialog is cancelled. The list
         * starts with no preselected item (-1), and taps outside the dialog do not cancel it.
         */
        fun show(activity: Activity, title: String, itemTitles: Array<String>, choiceTitle: ((choice:Int) ->Unit)) {
             MaterialDialog.Builder(activity)
                    .title(title)
                     .titleGravity(GravityEnum.CENTER)
                     .contentColor(Color.GRAY)
                     .backgroundColor(-0x333334)
                     .canceledOnTouchOutside(false)
                     .theme(Theme.LIGHT)
                    .items(itemTitles.toList())
                    .itemsColor(Color.BLACK)
                    .itemsCallbackSingleChoice(-1, object : MaterialDialog.ListCallbackSingleChoice{
                        override fun onSelection(
                            dialog: MaterialDialog,
                            itemView: View,
                            which: Int,
                            text: CharSequence?
                        ): Boolean {
                            choiceTitle.invoke(which)
                            return true
                        }
                    })
                    .cancelListener (object : DialogInterface.OnCancelListener {
                        override fun onCancel(dialog: DialogInterface) {
                            // Cancelling reports -1, so callers must treat -1 as "nothing chosen"
                            // rather than as an index.
                            choiceTitle.invoke(-1)
                        }
                    })
                    .show()

        }

        fun showPositionSelect(
            activity: Activity,
            positions: Array<Position>,
            selectedIndex: Int,
            title: String = "切换岗位",
            onSelect: (Int) -> Unit
        ) {
            // Returns without calling `onSelect` at all, so a caller waiting for a result gets no
            // callback when the activity is going away.
            if (activity.isFinishing || activity.isDestroyed) return
            val density = activity.resources.displayMetrics.density
            // Converts dp to pixels by truncating, for example 340dp at density 2.75 gives 935 px.
            fun dp(value: Float) = (value * density).toInt()

            val screenWidth = activity.resources.displayMetrics.widthPixels
            val screenHeight = activity.resources.displayMetrics.heightPixels
            val maxPanelWidth = screenWidth * 0.92f
            // Width is 340dp capped at 92% of the screen. On a 1080 px wide screen at density 3,
            // dp(340) is 1020 and the cap is 993, so the panel is 993 px.
            val panelWidth = min(dp(340f), maxPanelWidth.toInt())
            // Integer arithmetic: a 2340 px tall screen gives 1560 px as the panel height limit.
            val maxPanelHeight = (screenHeight * 2 / 3)

            val brand = Color.parseColor("#1A85FF")
            val textMain = Color.parseColor("#1F2329")
            val textSub = Color.parseColor("#5C6B7F")
            val bgSoft = Color.parseColor("#F8F9FB")
            val bgSelected = Color.parseColor("#E6F2FF")
            val iconColor = Color.parseColor("#8F9BB3")
            val stroke = Color.parseColor("#E1E4E8")

            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCanceledOnTouchOutside(true)
            // A touch outside or the back key cancels the dialog and reports -1.
            dialog.setOnCancelListener { onSelect(-1) }

            val titleView = TextView(activity).apply {
                text = title
                textSize = 14f
                setTextColor(textSub)
                gravity = Gravity.CENTER
            }

            val closeView = ImageView(activity).apply {
                contentDescription = "关闭"
                setImageBitmap(IconDataManager.getIcon(context, "close", iconColor, 14))
                setOnClickListener {
                    // Reports -1 before dismissing. `dismiss()` does not fire the cancel listener,
                    // so `onSelect` runs only once here.
                    onSelect(-1)
                    dialog.dismiss()
                }
            }

            val headerRow = LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                // An invisible 28dp spacer on the left, against the 18dp close icon on the right.
                // The title takes all remaining width through weight 1.
                addView(View(activity), LinearLayout.LayoutParams(dp(28f), 1))
                addView(titleView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                addView(closeView, LinearLayout.LayoutParams(dp(18f), dp(18f)))
            }

            val listContainer = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
            }

            // Exactly one row is highlighted when `selectedIndex` is in range. A negative or
            // too-large index highlights none.
            positions.forEachIndexed { index, item ->
                val row = buildPositionItem(
                    activity,
                    positionName = item.positionName,
                    orgPath = item.orgName,
                    selected = index == selectedIndex,
                    brand = brand,
                    textMain = textMain,
                    textSub = textSub,
                    bgSoft = bgSoft,
                    bgSelected = bgSelected
                ) {
                    // A tap reports the row's position in `positions`, not its positionID, then
                    // closes the dialog without going through cancel.
                    onSelect(index)
                    dialog.dismiss()
                }
                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // Every row, including the last, gets a 6dp bottom margin, so the measured list
                // height below includes that trailing gap.
                lp.bottomMargin = dp(6f)
                listContainer.addView(row, lp)
            }

            val listScroll = ScrollView(activity).apply {
                isVerticalScrollBarEnabled = false
                isHorizontalScrollBarEnabled = false
                overScrollMode = View.OVER_SCROLL_NEVER
                addView(
                    listContainer,
                    android.view.ViewGroup.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                )
            }

            // The 16dp horizontal padding is why the measurements below use `panelWidth - dp(32f)`
            // as the exact content width.
            val content = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                background = GradientDrawable().apply {
                    cornerRadius = dp(12f).toFloat()
                    setColor(Color.WHITE)
                    setStroke(dp(1f), stroke)
                }
                setPadding(dp(16f), dp(20f), dp(16f), dp(20f))
            }

            content.addView(
                headerRow,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    bottomMargin = dp(16f)
                }
            )

            // Cap the list height so the whole panel stays within two thirds of the screen
            val headerHeight = headerRow.measure(
                View.MeasureSpec.makeMeasureSpec(panelWidth - dp(32f), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            ).let { headerRow.measuredHeight }
            // The UNSPECIFIED height gives the list's full natural height, so long lists come out
            // taller than the screen here.
            val listContentHeight = listContainer.measure(
                View.MeasureSpec.makeMeasureSpec(panelWidth - dp(32f), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            ).let { listContainer.measuredHeight }
            val panelVerticalPadding = dp(20f) + dp(20f)
            val headerMarginBottom = dp(16f)
            // Everything in the panel except the list: header height, its 16dp bottom margin, and
            // 20dp padding above and below.
            val chromeHeight = headerHeight + headerMarginBottom + panelVerticalPadding
            // A floor of 48dp keeps at least part of the list visible even when the header alone
            // would fill the allowed height.
            val maxListHeight = (maxPanelHeight - chromeHeight).coerceAtLeast(dp(48f))
            // Short lists keep their natural height with no empty space. Longer ones scroll. For
            // example, a limit of 1560 and chrome of 228 allow 1332 px, so a 2000 px list is
            // clipped to 1332 and scrolls.
            val listHeight = min(listContentHeight, maxListHeight)
            content.addView(listScroll, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                listHeight
            ))

            dialog.setContentView(content)
            dialog.window?.apply {
                // A transparent window background lets the content's rounded corners and border
                // show instead of the default dialog frame.
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                setDimAmount(0.45f)
                val panelHeight = chromeHeight + listHeight
                // Sets an explicit height equal to the measured chrome plus list, so the window
                // matches the height capped above rather than wrapping on its own.
                setLayout(panelWidth, panelHeight)
                val params = attributes
                // Shifts the panel vertically by 20dp from its bottom-gravity position. The
                // attributes are copied, changed and assigned back so the window applies the new
                // value.
                params.y = -dp(20f)
                attributes = params
            }

            dialog.show()
        }

        /**
         * Builds one clickable row: the position name in bold, with the organization text under it
         * when present. `selected` switches the fill, border and title color to the highlight
         * colors.
         */
        private fun buildPositionItem(
            activity: Activity,
            positionName: String,
            orgPath: String,
            selected: Boolean,
            brand: Int,
            textMain: Int,
            textSub: Int,
            bgSoft: Int,
            bgSelected: Int,
            onClick: () -> Unit
        ): View {
            val density = activity.resources.displayMetrics.density
            fun dp(value: Float) = (value * density).toInt()
            return LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setPadding(dp(14f), dp(10f), dp(14f), dp(10f))
                background = GradientDrawable().apply {
                    cornerRadius = dp(12f).toFloat()
                    setColor(if (selected) bgSelected else bgSoft)
                    // Unselected rows get a transparent stroke of the same width, so the border
                    // shows only on the selected row.
                    setStroke(dp(1f), if (selected) brand else Color.TRANSPARENT)
                }
                setOnClickListener { onClick() }
                addView(
                    TextView(activity).apply {
                        text = positionName
                        textSize = 15f
                        setTextColor(if (selected) brand else textMain)
                        typeface = Typeface.DEFAULT_BOLD
                        gravity = Gravity.CENTER
                    },
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                )
                // Text that is only whitespace counts as blank, so such rows show just the
                // position name.
                if (orgPath.isNotBlank()) {
                    addView(
                        TextView(activity).apply {
                            text = orgPath
                            textSize = 13f
                            setTextColor(textSub)
                            gravity = Gravity.CENTER
                        },
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            topMargin = dp(2f)
                        }
                    )
                }
            }
        }
    }

}
