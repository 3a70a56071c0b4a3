/*
 * Shows one line of text that keeps sliding up out of view and back in from below. It does this
 * with a ViewFlipper that is the only child of this layout. The init block sets the animations and
 * timing once. setText rebuilds the flipper's pages and restarts flipping, stop halts it, and a
 * later setText starts it again.
 */
package com.ixrenix.quarora.apaas.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper

import com.ixrenix.smartsfa.R

class MarqueeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val flipper = ViewFlipper(context)

    init {
        addView(flipper, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        flipper.inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom)
        flipper.outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_top)
        // Each slide lasts 1000 ms inside a 2000 ms flip interval, so the text rests for roughly
        // one second between moves.
        flipper.inAnimation.duration = 1000
        flipper.outAnimation.duration = 1000
        flipper.setFlipInterval(2000);
        flipper.setAnimateFirstView(true)
    }

    fun setText(text: String) {
        // The flipper is stopped and cleared first, so repeated calls replace the pages instead of
        // adding to them.
        flipper.stopFlipping()
        flipper.removeAllViews()
        // Two identical copies mean each flip moves from one copy to the other, so the same text
        // appears to scroll up and re-enter.
        repeat(2) {
            val view = LayoutInflater.from(context).inflate(R.layout.content_marquee_text, null)
            val textView = view.findViewById<TextView>(R.id.alert_text)
            textView.text = text
            flipper.addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        flipper.startFlipping()
    }

    fun stop() {
        flipper.stopFlipping()
    }
}
