package com.ixrenix.apaas.widget.manager

import com.google.gson.JsonObject

/** One glyph of an icon font's JSON table ("glyphs" entries): its name, its unicode in hex, and the font file it belongs to. */
class IconModel(json: JsonObject) {
    val name: String? = json.get("name")?.takeIf { it.isJsonPrimitive }?.asString
    val unicode: String? = json.get("unicode")?.takeIf { it.isJsonPrimitive }?.asString
    var fontName: String? = null
}
