package com.ixrenix.quarora

import android.content.Context
import android.util.Xml
import com.ixrenix.Constant
import org.xmlpull.v1.XmlPullParser

/**
 * Reads the app's configs (assets/configs.xml, `<string name="" value=""/>` entries) into
 * Constant.configMap: default_enterprise_name, rc_mark, backup_ent_detection …
 */
class ConfigsParser(private val context: Context) {

    fun parse() {
        context.assets.open("configs.xml").use { input ->
            val parser = Xml.newPullParser()
            parser.setInput(input, null)
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "string") {
                    val key = parser.getAttributeValue(null, "name") ?: continue
                    Constant.configMap[key] = parser.getAttributeValue(null, "value") ?: ""
                }
            }
        }
    }
}
