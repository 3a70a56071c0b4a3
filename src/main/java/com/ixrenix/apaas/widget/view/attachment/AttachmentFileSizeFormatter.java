/*
 * Turns a byte count given as text into a short readable size, using 1024-based units.
 */
package com.ixrenix.apaas.widget.view.attachment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

final class AttachmentFileSizeFormatter {

    private static final double KB = 1024.0;
    private static final double MB = KB * 1024.0;
    private static final double GB = MB * 1024.0;

    private AttachmentFileSizeFormatter() {
    }

    /**
     * Picks the largest unit the value reaches: "1536" gives 1.5KB and "500" gives 500B. Negative,
     * infinite, NaN, null or unparsable input gives an empty string.
     */
    static String format(String fileSize) {
        try {
            double value = Double.parseDouble(fileSize);
            if (value < 0.0 || Double.isInfinite(value) || Double.isNaN(value)) {
                return "";
            }
            if (value < KB) {
                return decimalFormat().format(value) + "B";
            }
            if (value < MB) {
                return decimalFormat().format(value / KB) + "KB";
            }
            if (value < GB) {
                return decimalFormat().format(value / MB) + "MB";
            }
            return decimalFormat().format(value / GB) + "GB";
        } catch (Exception e) {
            return "";
        }
    }

    private static DecimalFormat decimalFormat() {
        // A new formatter with US symbols on each call keeps a dot as the decimal separator on any
        // device locale, and "0.##" drops trailing zeros, so 2.50 prints as 2.5.
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
    }
}
