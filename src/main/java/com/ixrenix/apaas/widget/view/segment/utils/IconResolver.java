package com.ixrenix.apaas.widget.view.segment.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TypefaceSpan;

import com.ixrenix.apaas.widget.view.segment.font.IconSet;

/** Turns markdown such as "{fa_home} Home" into a BootstrapText: each "{key}" of a registered icon set becomes its glyph. */
public class IconResolver {
    public static BootstrapText resolveMarkdown(Context context, String markdown, boolean editMode) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int i = 0;
        while (i < markdown.length()) {
            int open = markdown.indexOf('{', i);
            int close = open < 0 ? -1 : markdown.indexOf('}', open);
            if (open < 0 || close < 0) {
                sb.append(markdown.substring(i));
                break;
            }
            sb.append(markdown, i, open);
            String key = markdown.substring(open + 1, close);
            IconSet set = findIconSet(key);
            if (set == null || editMode) {
                sb.append(markdown, open, close + 1);
            } else {
                int start = sb.length();
                sb.append(set.unicodeForKey(key.replace("-", "_")));
                sb.setSpan(new TypefaceSpan(TypefaceProvider.getTypeface(context, set)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = close + 1;
        }
        BootstrapText text = new BootstrapText(sb.toString());
        for (TypefaceSpan span : sb.getSpans(0, sb.length(), TypefaceSpan.class)) {
            text.setSpan(span, sb.getSpanStart(span), sb.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    private static IconSet findIconSet(String key) {
        for (IconSet set : TypefaceProvider.getRegisteredIconSets()) {
            if (set.unicodeForKey(key.replace("-", "_")) != null) return set;
        }
        return null;
    }
}
