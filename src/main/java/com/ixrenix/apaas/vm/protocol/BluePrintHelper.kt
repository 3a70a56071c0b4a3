/*
 * Lays printable items out as text lines of a fixed character width and builds separator lines. It
 * can also widen the first column so a row of columns fills the line.
 */
package com.ixrenix.apaas.vm.protocol

object BluePrintHelper {

    /**
     * Only text items are laid out; other kinds are skipped. consumeCharCount is the running
     * column. An item that fits is padded to its width and joined onto the current line. A wider
     * item flushes the line and gets a line of its own through expand at that column. The next
     * line then starts with consumeCharCount spaces, so later columns keep their positions.
     */
    @JvmStatic
    fun arrangeTexts(texts: List<BluePrintContent>, limitCharNumber: Int): List<String> {
        val arrangedTexts = mutableListOf<String>()

        var consumeCharCount = 0
        var lineTemp = ""
        var isNewLine = true
        texts.forEach {
            if (it is BluePrintTextContent) {
                if (lineTemp.isEmpty()) {
                    lineTemp = String.repeat(" ", consumeCharCount)
                }
                val contentCharNumber = it.content?.charCount() ?: 0
                val expectCharNumber = it.expectCharNumber ?: 0
                if (contentCharNumber > expectCharNumber) {
                    if (!isNewLine) {
                        arrangedTexts.add(lineTemp)
                    }
                    arrangedTexts.add(
                        it.content!!.expand(
                            consumeCharCount,
                            it.textAlign,
                            expectCharNumber,
                            limitCharNumber
                        )
                    )
                    isNewLine = true
                    lineTemp = ""
                } else {
                    lineTemp += it.content?.fixToLength(expectCharNumber, it.textAlign)
                    isNewLine = false
                }
                consumeCharCount += expectCharNumber
            }
        }
        if (lineTemp.isNotEmpty()) {
            arrangedTexts.add(lineTemp)
        }
        return arrangedTexts
    }

    @JvmStatic
    fun sepLineString(limitCharNumber: Int): String {
        return String.repeat("-", limitCharNumber)
    }

    @JvmStatic
    fun adjustTableColumnWidth(texts: List<BluePrintContent>, limitCharNumber: Int) {
        // Gives all leftover width to the first column. For example, with a limit of 32 and
        // columns of 10, 6 and 6, the first column becomes 20. Nothing shrinks when the columns
        // are too wide.
        val charWidth = texts.map { ((it as? BluePrintTextContent)?.expectCharNumber) ?: 0 }.reduce { acc, i -> acc + i }
        val surplus = limitCharNumber - charWidth
        (texts.firstOrNull() as? BluePrintTextContent)?.let {
            if (surplus > 0) {
                it.expectCharNumber = it.expectCharNumber?.plus(surplus)
            }
        }
    }
}
