package com.ixrenix.apaas.widget.view.rulevalidator

import android.text.InputFilter
import android.text.Spanned
import com.ixrenix.apaas.utils.SafeParser
import java.util.regex.Pattern

internal class DecimalDigitsInputFilter(
    private val decimalDigits: String,
    private val onDecimalOver: () -> Unit,
) : InputFilter {

    /**
     * Allows an optional minus sign, digits, an optional dot and up to decimalDigits fraction
     * digits. With "2", "-12.34" passes and "12.345" fails.
     */
    private var pattern: Pattern = Pattern.compile("^-?\\d*\\.?\\d{0,$decimalDigits}$")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // 构造插入后的完整文本，而不是仅检查已有文本。
        val newInput = dest.toString().substring(0, dstart) + source + dest.toString().substring(dend)
        // A scale of 0 swaps in a digits-only pattern, which then stays for this filter's
        // lifetime.
        val scale=SafeParser.safeToInt(decimalDigits)
        if (scale==0) {
            pattern=Pattern.compile("^\\d*$")
        }
        // Returning null keeps the inserted text unchanged.
        if (this.pattern.matcher(newInput).matches()) return null
        // Check if input is a valid number format (allows partial input like "123.", ".")
        // Valid formats: digits, optional decimal point, digits
        // Invalid: multiple decimal points, minus sign, non-digit characters
        if (!newInput.matches(Regex("^\\d*\\.?\\d*$"))) {
            // An empty string drops the insertion. Negative input fails this check, so it is
            // rejected without the callback.
            return ""
        }
        // newInput 可能不含 '.'，此时 indexOf('.') 返回 -1，不能直接拿来 substring。
        val dotIndex = newInput.indexOf('.')
        // The callback fires only when the text has a dot. With scale 2, "1.234" has a tail of 3
        // digits, which is more than 2, so onDecimalOver runs.
        if (dotIndex != -1) {
            val tailAfterDecimal = newInput.substring(dotIndex + 1)
            //如果为0，表示整数，不可以输入小数；如果小数点后位数大于设定的位数，则不可以输入
            if(scale==0 || tailAfterDecimal.length > scale) onDecimalOver.invoke()
        }
        // Any text that fails the pattern is rejected, whether or not the callback ran.
        return ""
    }
}
