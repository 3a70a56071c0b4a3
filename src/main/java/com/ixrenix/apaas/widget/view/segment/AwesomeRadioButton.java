/*
 * A radio button whose label comes from a markdown string, taken from the awesome_text XML
 * attribute or from setMarkdownText. IconResolver turns the string into a BootstrapText, which is
 * stored and shown with setText. Every path that changes the stored text ends in
 * updateBootstrapState.
 */
package com.ixrenix.apaas.widget.view.segment;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.segment.font.BootstrapTextView;
import com.ixrenix.apaas.widget.view.segment.utils.BootstrapText;
import com.ixrenix.apaas.widget.view.segment.utils.IconResolver;

public class AwesomeRadioButton extends AppCompatRadioButton implements BootstrapTextView {
    //------------------------
    //Fields
    //------------------------
    private BootstrapText bootstrapText;

    //------------------------
    //Constructor
    //------------------------

    public AwesomeRadioButton(Context context) {
        // This constructor skips init, so no attribute is read and the label stays as set by the
        // superclass until a setter is called.
        super(context);
    }

    public AwesomeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AwesomeRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    //------------------------
    //Init View
    //------------------------

    private void init(AttributeSet attrs) {
        String markdown = null;
        // The TypedArray is recycled in the finally block so it is released even if reading the
        // attribute throws.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AwesomeRadioButton);
        try {
            markdown = typedArray.getString(R.styleable.AwesomeRadioButton_awesome_text);
        } finally {
            typedArray.recycle();
        }
        if (markdown != null) {
            setMarkdownText(markdown);
        }
        // Without the attribute bootstrapText is still null here, so this call leaves the existing
        // text untouched.
        updateBootstrapState(); // initialize
    }

    //------------------------
    //BootstrapTextView Interface
    //------------------------

    @Override
    public void setBootstrapText(BootstrapText bootstrapText) {
        this.bootstrapText = bootstrapText;
        updateBootstrapState();
    }

    @Override
    public BootstrapText getBootstrapText() {
        return this.bootstrapText;
    }

    @Override
    public void setMarkdownText(String markdown) {
        // A trailing space is appended before resolving, so "abc" is resolved as "abc ".
        markdown += " ";
        // Whether the view is in layout-editor mode is passed on to the resolver.
        setBootstrapText(IconResolver.resolveMarkdown(getContext(), markdown, isInEditMode()));
    }

    //------------------------
    //Setting View
    //------------------------

    protected void updateBootstrapState() {
        // A null value keeps whatever text the button already shows.
        if (bootstrapText != null) {
            setText(bootstrapText);
        }
    }
}
