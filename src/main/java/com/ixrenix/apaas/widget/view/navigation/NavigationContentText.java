/*
 * Single-line title text that ends in an ellipsis when too long, sized at 18 and coloured from the
 * app theme.
 */
package com.ixrenix.apaas.widget.view.navigation;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixrenix.apaas.widget.theme.CustomAppTheme;

public class NavigationContentText extends AppCompatTextView implements INavigationContent {
    public NavigationContentText(Context context) {
        super(context);

        init();
    }

    public NavigationContentText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    @Override
    public void init() {
        // Both constructors call init() after super, so these settings override matching
        // attributes passed in attrs.
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(1);
        setTextSize(18.0F);
        setTextColor(CustomAppTheme.INSTANCE.getThemeTextColor(getContext())); // as the title bar's own title: dark on a light skin's white bar
    }
}
