/*
 * Pairs a display text with an optional Gson JSON range.
 */
package com.ixrenix.apaas.widget.bean

import com.google.gson.JsonObject

class DefRangesOption(var text: String, var range: JsonObject?)
