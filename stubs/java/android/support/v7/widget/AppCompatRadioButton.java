// Stands in for the support library's AppCompatRadioButton (com.android.support:appcompat-v7, not on Maven Central),
// which material-dialogs 0.9's single-choice list item uses; AndroidX's class does the work.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatRadioButton extends androidx.appcompat.widget.AppCompatRadioButton {
    public AppCompatRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
