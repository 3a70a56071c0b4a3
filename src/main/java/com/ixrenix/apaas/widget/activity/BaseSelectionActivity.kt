package com.ixrenix.apaas.widget.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixrenix.apaas.utils.translate

/**
 * A selection screen (member, data tree, pick list, cascade): a search row (hidden until the screen
 * shows it), then the content, then a bar with a reset and a confirm button, which call
 * onSelectionReset and onSelectionConfirm.
 */
abstract class BaseSelectionActivity : NavigationActivity() {
    lateinit var resetBtn: Button
    lateinit var confirmBtn: Button
    lateinit var searchContainer: LinearLayout
    lateinit var searchEditText: EditText
    lateinit var searchClearButton: ImageView

    abstract fun onSelectionConfirm()

    abstract fun onSelectionReset()

    open fun showFooterButtons(): Boolean = true

    override fun setContentView(layoutResID: Int) {
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null))
    }

    override fun setContentView(view: View?) {
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        searchContainer = LinearLayout(this).apply { visibility = View.GONE }
        searchEditText = EditText(this).apply { hint = translate("搜索"); setSingleLine() }
        searchClearButton = ImageView(this).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            visibility = View.GONE
        }
        searchContainer.addView(searchEditText, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        searchContainer.addView(searchClearButton)
        root.addView(searchContainer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        val bar = LinearLayout(this)
        resetBtn = Button(this).apply {
            text = translate("重置")
            setOnClickListener { onSelectionReset() }
        }
        confirmBtn = Button(this).apply {
            text = translate("确定")
            setOnClickListener { onSelectionConfirm() }
        }
        bar.addView(resetBtn, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(confirmBtn, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        super.setContentView(root)
    }

    // Asked once onCreate is done: a subclass may read what decides it after setContentView.
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (!showFooterButtons()) (confirmBtn.parent as View).visibility = View.GONE
    }
}
