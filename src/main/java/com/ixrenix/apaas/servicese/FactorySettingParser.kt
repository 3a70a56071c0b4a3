/*
 * Reads "configs.xml" from the app assets with a pull parser and pushes each top-level setting
 * into FactorySetting. A "string" element stores its "value" attribute. A "string-array" element
 * stores its item texts joined by commas. Any other element is skipped together with its subtree.
 */
package com.ixrenix.apaas.servicese

import android.util.Xml

import com.ixrenix.apaas.utils.ApplicationContext

import org.xmlpull.v1.XmlPullParser

object FactorySettingParser {
    private const val CONFIG_FILE_NAME = "configs.xml"

    fun parse(){
        val parser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)

        ApplicationContext.context.assets.open(CONFIG_FILE_NAME).use { inputStream ->
            parser.setInput(inputStream, null)

            // Moves to the root element's start tag so the loop below visits only its descendants.
            parser.nextTag()
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "string" -> {
                            val key = parser.getAttributeValue(null, "name")
                            val value = parser.getAttributeValue(null, "value")
                            FactorySetting.put(key, value)
                        }
                        "string-array" -> {
                            val key = parser.getAttributeValue(null, "name")
                            val array = parseStringArray(parser)
                            // Items "a" and "b" are stored as "a,b", so an item that itself
                            // contains a comma cannot be told apart after joining.
                            FactorySetting.put(key, array.joinToString(","))
                        }
                        else -> skip(parser)
                    }
                }
            }
        }
    }

    /**
     * Starts with depth 1 for the already-open "string-array" tag and reads until the depth
     * returns to 0, collecting the text that directly follows each "item" start tag.
     */
    private fun parseStringArray(parser: XmlPullParser): List<String> {
        val array = mutableListOf<String>()
        var depth = 1

        while (depth > 0) {
            when (parser.next()) {
                XmlPullParser.START_TAG -> {
                    if (parser.name == "item") {
                        when (parser.next()) {
                            XmlPullParser.TEXT -> array.add(parser.text)
                            XmlPullParser.END_TAG -> depth--
                        }
                    }
                    depth++
                }
                XmlPullParser.END_TAG -> depth--
            }
        }
        return array
    }

    private fun skip(parser: XmlPullParser) {
        // Must be called on a start tag; otherwise `check` throws IllegalStateException.
        check(parser.eventType == XmlPullParser.START_TAG)
        var depth = 1
        // Counts nested tags so the parser stops on the end tag matching the skipped element.
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
            }
        }
    }
}
