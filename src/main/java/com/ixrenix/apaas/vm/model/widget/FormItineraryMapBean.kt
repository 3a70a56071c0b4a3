/*
 * Turns a map widget's JSON config into display flags and three lists: points, info cards and
 * paths. The constructor calls parseParams once, which reads the flags first and then fills each
 * private list from its matching array. The public list properties return those same backing lists
 * as read-only List types, without copying them. Every setter is private, so after construction
 * only this class can change the flags.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

class FormItineraryMapBean(params: JsonObject) : ControlBean(params) {

    @get:JvmName("isEnableListMode")
    var enableListMode: Boolean = false
        private set
    @get:JvmName("isEnableSearchAround")
    var enableSearchAround: Boolean = false
        private set
    /**
     * This flag and enableInfoCard pass "1" as the fallback to getJsonStr, so they are on unless
     * the config gives another value.
     */
    @get:JvmName("isEnableLegendToggle")
    var enableLegendToggle: Boolean = true
        private set
    @get:JvmName("isEnableInfoCard")
    var enableInfoCard: Boolean = true
        private set
    @get:JvmName("isEnablePath")
    var enablePath: Boolean = false
        private set
    var defaultDisplayListMode: Boolean = false
        private set

    private val pointsList: MutableList<Point> = mutableListOf()
    private val pointInfoCardsList: MutableList<PointInfoCard> = mutableListOf()
    private val pathsList: MutableList<Path> = mutableListOf()

    init {
        parseParams(params)
    }

    private fun parseParams(params: JsonObject) {
        // A flag is true only for the exact string "1"; for example, "true" or "0" gives false.
        enableListMode = getJsonStr(params, "enablelistmode") == "1"
        enableSearchAround = getJsonStr(params, "enablesearcharound") == "1"
        enableLegendToggle = getJsonStr(params, "enablelegendtoggle", "1") == "1"
        enableInfoCard = getJsonStr(params, "enableinforcard", "1") == "1"
        enablePath = getJsonStr(params, "enablepath") == "1"
        defaultDisplayListMode = getJsonStr(params, "defdisplaylistmode") == "1"
        // Gson's getAsJsonArray returns null when the key is missing, which is why each parse
        // method starts with a null guard.
        val pointsArray = params.getAsJsonArray("points")
        parsePoints(pointsArray)
        val pointInfoCardsArray = params.getAsJsonArray("pointinforcards")
        parsePointInfoCards(pointInfoCardsArray)
        val pathsArray = params.getAsJsonArray("paths")
        parsePaths(pathsArray)
    }

    private fun parsePoints(pointsArray: JsonArray?) {
        if (pointsArray == null) return
        for (index in 0 until pointsArray.size()) {
            val element = pointsArray.get(index)
            // A non-object entry makes asJsonObject throw, and nothing here catches it, so the
            // whole bean fails to build.
            val item = element.asJsonObject
            val key = getJsonStr(item, "key", "")
            // The point type falls back to "location" when the entry gives none.
            val type = getJsonStr(item, "type", "location")
            val text = getJsonStr(item, "text", "")
            val color = getJsonStr(item, "color", "")
            val signIcon = getJsonStr(item, "signicon", "")
            val signText = getJsonStr(item, "signtext", "")
            val infoCardCode = getJsonStr(item, "inforcardcode", "")
            val onClicked = getJsonStr(item, "onclicked", "")
            val selected = getJsonStr(item, "selected") == "1"
            // The sign is shown inside the point unless the entry sets this to something other
            // than "1".
            val displaySignInPoint = getJsonStr(item, "displaysigninpoint", "1") == "1"
            val point = Point(
                key,
                type,
                text,
                color,
                signIcon,
                signText,
                displaySignInPoint,
                selected,
                infoCardCode,
                onClicked
            )
            // Points with the reserved path key are not kept in the point list
            if (point.key == "__pathpoint") continue
            pointsList.add(point)
        }
    }

    private fun parsePointInfoCards(pointInfoCardsArray: JsonArray?) {
        if (pointInfoCardsArray == null) return
        for (index in 0 until pointInfoCardsArray.size()) {
            val element = pointInfoCardsArray.get(index)
            val item = element.asJsonObject
            // Missing layout keys are filled in before the card is built, and any value already
            // present is kept. These additions change the caller's params JSON in place.
            if (!item.has("overflow")) {
                item.addProperty("overflow", "hidden")
            }
            if (!item.has("direction")) {
                item.addProperty("direction", "vertical")
            }
            if (!item.has("shape")) {
                item.addProperty("shape", "roundrect")
            }
            val pointInfoCard = PointInfoCard(item)
            pointInfoCardsList.add(pointInfoCard)
        }
    }

    private fun parsePaths(pathsArray: JsonArray?) {
        if (pathsArray == null) return
        for (index in 0 until pathsArray.size()) {
            val element = pathsArray.get(index)
            val item = element.asJsonObject
            val key = getJsonStr(item, "key", "")
            val text = getJsonStr(item, "text", "")
            val color = getJsonStr(item, "color", "")
            val dashed = getJsonStr(item, "dashed") == "1"
            val identifyStartAndEnd = getJsonStr(item, "identifystartandend") == "1"
            val selected = getJsonStr(item, "selected") == "1"
            // Sequence numbers are on by default, unlike the other path flags.
            val enableSeqNum = getJsonStr(item,"enableseqnum", "1") == "1"
            val path = Path(key, text, color, dashed, identifyStartAndEnd, selected, enableSeqNum)
            pathsList.add(path)
        }
    }

    /**
     * This returns the mutable backing list viewed as a read-only List.
     */
    val points: List<Point>
        get() = pointsList

    val pointInfoCards: List<PointInfoCard>
        get() = pointInfoCardsList

    val paths: List<Path>
        get() = pathsList

    data class Point(
        val key: String,
        val type: String,
        val text: String,
        val color: String,
        val signIcon: String,
        val signText: String,
        val displaySignInPoint: Boolean,
        val selected: Boolean,
        val infoCardCode: String,
        val onClicked: String
    )

    /**
     * Each info card is a FormLayoutBean built from the card's JSON after the defaults above have
     * been added.
     */
    class PointInfoCard(jsonContent: JsonObject) : FormLayoutBean(jsonContent)

    /**
     * parsePaths passes every argument, so these defaults apply only when a Path is built
     * elsewhere.
     */
    data class Path(
        val key: String,
        val text: String,
        val color: String,
        val dashed: Boolean = false,
        val identifyStartAndEnd: Boolean,
        val selected: Boolean,
        val enableSeqNum: Boolean = true
    )
}
