/*
 * Contract for views showing BootstrapText, set directly or from a markdown string.
 */
package com.ixrenix.apaas.widget.view.segment.font;

import com.ixrenix.apaas.widget.view.segment.utils.BootstrapText;

public interface BootstrapTextView {
    void setBootstrapText(BootstrapText bootstrapText);
    BootstrapText getBootstrapText();
    void setMarkdownText(String markdown);
}
