/*
 * Splits a string into two styled runs: characters before start get title_name_style and the rest
 * get subtitle_name_style, e.g. "Ann 3m" with start 3 styles "Ann" and " 3m". start must lie
 * between 0 and the length or setSpan throws.
 */
package com.ixrenix.quarora.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import com.ixrenix.quarora.widget_master.R;

public class StyleUtil{

    public static SpannableString hightLightDisplayString(String displayString,int start,Context context){
        SpannableString spannableString = new SpannableString(displayString);
        spannableString.setSpan(new TextAppearanceSpan(context, R.style.title_name_style), 0,start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(context, R.style.subtitle_name_style), start,displayString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

}
