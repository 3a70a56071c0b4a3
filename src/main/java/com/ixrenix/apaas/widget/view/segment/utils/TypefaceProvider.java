package com.ixrenix.apaas.widget.view.segment.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.ixrenix.apaas.widget.view.segment.font.IconSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The icon sets that markdown "{key}" can name, and their typefaces (loaded once from assets). */
public class TypefaceProvider {
    private static final Map<CharSequence, Typeface> TYPEFACE_MAP = new HashMap<>();
    private static final Map<CharSequence, IconSet> REGISTERED_ICON_SETS = new LinkedHashMap<>();

    /** Starts the registry; the project ships no icon set of its own, so sets come from registerCustomIconSet. */
    public static void registerDefaultIconSets() {
        // nothing to add: no icon set class stands in the project
    }

    public static void registerCustomIconSet(IconSet iconSet) {
        REGISTERED_ICON_SETS.put(iconSet.fontPath(), iconSet);
    }

    public static Collection<IconSet> getRegisteredIconSets() {
        return REGISTERED_ICON_SETS.values();
    }

    public static Typeface getTypeface(Context context, IconSet iconSet) {
        String path = iconSet.fontPath().toString();
        Typeface font = TYPEFACE_MAP.get(path);
        if (font == null) {
            font = Typeface.createFromAsset(context.getResources().getAssets(), path);
            TYPEFACE_MAP.put(path, font);
        }
        return font;
    }
}
