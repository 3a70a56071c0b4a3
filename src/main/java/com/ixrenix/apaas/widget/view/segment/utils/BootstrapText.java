package com.ixrenix.apaas.widget.view.segment.utils;

import android.text.SpannableString;

/** Text that may hold icon-font glyphs (each glyph spanned with its icon set's typeface). */
public class BootstrapText extends SpannableString {
    public BootstrapText(CharSequence source) {
        super(source);
    }
}
