// Stands in for the support library's AppCompatEditText (com.android.support:recyclerview-v7/appcompat-v7, not on Maven Central),
// which material-dialogs 0.9 uses; AndroidX's class does the work.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatEditText extends androidx.appcompat.widget.AppCompatEditText {
    public AppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
