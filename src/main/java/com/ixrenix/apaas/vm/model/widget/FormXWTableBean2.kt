/*
 * Turns a table control's JSON into what a table widget renders: a row template bean, header and
 * footer cell beans, and a TableConfig holding the full column definitions and statistics.
 * Everything is computed once in init from params. The "rows" object supplies a column array,
 * taken from columnitems or else content, and that array feeds parseRawColumns, buildRowBean,
 * buildHeaderColumns and buildBottomColumns in turn. When checkable or indexable is set, the
 * synthetic "_check" and "_index" columns come first, in that order, in the column definitions,
 * row template, header and footer. Lookups by code or name go only through the row bean.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.table2.column.ColumnDef
import com.ixrenix.apaas.widget.table2.column.StatisticsDef
import com.ixrenix.apaas.widget.table2.column.TableConfig

class FormXWTableBean2(val params: JsonObject) : FormArrayControlBean(params) {

    /**
     * Layout bean built from the "rows" object. It is null when rows is missing or building fails,
     * and then both findModel lookups return null.
     */
    val rowBean: ViewBean?
    val headerColumns: List<ViewBean>
    /**
     * Empty unless statisticsrow is present as a JSON array.
     */
    val bottomColumns: List<ViewBean>
    val tableConfig: TableConfig

    init {
        // 1. 解析表格基础配置
        var freezeCol = SafeParser.safeToInt(getJsonStr(params, "freezecol", "0"))
        val mergeableCol = SafeParser.safeToInt(getJsonStr(params, "mergeablecol", "0"))
        // Each flag is true only for the exact string "1"; any other value counts as off.
        val refreshable = getJsonStr(params, "refreshable", "0") == "1"
        val indexable = getJsonStr(params, "indexable", "0") == "1"
        val checkable = getJsonStr(params, "checkable", "0") == "1"
        val hiddenHeader = getJsonStr(params, "hiddenheader", "0") == "1"
        // An empty primarykey becomes null rather than an empty key.
        val primaryKey = getJsonStr(params, "primarykey", "").takeIf { it.isNotEmpty() }
        val style = getJsonStr(params, "style", "default")

        // --- 行专有解析 ---
        var rawDefs: List<ColumnDef> = emptyList()
        var rowReadOnly: Boolean = false
        var rowHeight: Float? = null
        var rowWidth: Float? = null
        var totalHeight: Float? = null
        var columnsArray: JsonArray? = null
        var constructedRowBean: ViewBean? = null

        // If anything in this block throws, values assigned before the failure are kept and the
        // rest keep the defaults above. A broken rows object can therefore leave no raw columns
        // and a null rowBean.
        try {
            val rowsObj = params.getAsJsonObject("rows")
            rowReadOnly = getJsonStr(rowsObj, "readonly", "0") == "1"
            val rowHeightRaw = getJsonStr(rowsObj, "height", "0")
            // 0 表示自适应，传 null
            rowHeight = if (rowHeightRaw == "0") null else rowHeightRaw.toFloatOrNull()
            val rowWidthRaw = getJsonStr(rowsObj, "width", "0")
            // Width must also be positive, so "-5" gives null.
            rowWidth = if (rowWidthRaw == "0") null else rowWidthRaw.toFloatOrNull()?.let { if (it > 0) it else null }
            val totalHeightRaw = getJsonStr(params, "height", "0")
            // Total height is read from the table params, not from rows.
            totalHeight = if (totalHeightRaw == "0") null else totalHeightRaw.toFloatOrNull()?.let { if (it > 0) it else null }
            
            // content is read only when columnitems is missing or cannot be read. If both fail, columnsArray
            // stays null and there are no raw columns anywhere.
            columnsArray = (try { rowsObj.getAsJsonArray("columnitems") } catch (e: Exception) { null }) ?: try { rowsObj.getAsJsonArray("content") } catch (e2: Exception) { null }
            rawDefs = parseRawColumns(columnsArray)
            // buildRowBean rewrites rowsObj's type and content in place, so columnsArray must
            // already have been read above.
            constructedRowBean = buildRowBean(rowsObj, columnsArray)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        rowBean = constructedRowBean

        // 2. 构建表头 ViewBean（含 checkable/indexable 合成列）
        headerColumns = buildHeaderColumns(columnsArray, indexable, checkable)

        // 3. 构建底部 ViewBean：statisticsrow 字段为数组（即使空数组）时才构建底部行，否则为空列表
        val hasStatisticsRow = params.has("statisticsrow") && params.get("statisticsrow")?.isJsonArray == true
        bottomColumns = if (hasStatisticsRow) {
            buildBottomColumns(columnsArray, indexable, checkable)
        } else {
            emptyList()
        }

        // 4. 构建合成+原始的完整 columnDefs（用于单元格渲染），合成列前置
        val fullDefs = mutableListOf<ColumnDef>()
        // Synthetic definitions use fixed widths of 44 and 48 and keep the same order as the row
        // and header cells.
        if (checkable) fullDefs.add(ColumnDef(code = "_check", name = "", type = "checkbox", width = 44f))
        if (indexable) fullDefs.add(ColumnDef(code = "_index", name = "序号", type = "text", width = 48f))
        fullDefs.addAll(rawDefs)

        // 5. 解析统计行数据
        val statisticsList: List<StatisticsDef>? = try {
            if (params.has("statisticsrow")) {
                val elem = params.get("statisticsrow")
                if (elem != null && elem.isJsonArray) parseStatistics(params.getAsJsonArray("statisticsrow"))
                else null
            } else null
        } catch (e: Exception) { null }

        // 5.1. 绑定统计明细包含的 code 与 index 偏移量
        val offset = (if (indexable) 1 else 0) + (if (checkable) 1 else 0)
        val finalStatisticsList = statisticsList?.map { def ->
            val defIndex = def.index
            // Only statistics with no code but with an index get a code filled in. With both flags
            // on, index 0 maps to fullDefs[2], the first raw column. An index past the end leaves
            // the def unchanged.
            if (def.code.isNullOrEmpty() && defIndex != null) {
                val targetCode = fullDefs.getOrNull(defIndex + offset)?.code
                if (targetCode != null) {
                    def.copy(code = targetCode)
                } else {
                    def
                }
            } else {
                def
            }
        }

        // 6. 如果表格包含核选或序号列，则冻结列数需加上其偏移
        if (freezeCol > 0) {
            if (indexable) freezeCol += 1
            if (checkable) freezeCol += 1
        }

        // 7. 构建 TableConfig
        tableConfig = TableConfig(
            freezeColumns = freezeCol,
            mergeableCol = mergeableCol,
            refreshable = refreshable,
            indexable = indexable,
            checkable = checkable,
            hiddenHeader = hiddenHeader,
            primaryKey = primaryKey,
            rowReadOnly = rowReadOnly,
            rowHeightOverride = rowHeight,
            expectTableWidthDp = rowWidth,
            expectTableHeightDp = totalHeight,
            styleType = style,
            columns = fullDefs,
            statistics = finalStatisticsList
        )
    }

    /**
     * Lookups search the row template only; header and footer beans are not searched.
     */
    override fun findModelWithCode(ctrlCode: String): ViewBean? {
        return rowBean?.findModelWithCode(ctrlCode)
    }

    override fun findModelWithName(ctrlName: String): ViewBean? {
        return rowBean?.findModelWithName(ctrlName)
    }

    /**
     * 解析原始列 JsonArray 为 ColumnDef 列表（不含合成列）
     */
    private fun parseRawColumns(array: JsonArray?): List<ColumnDef> {
        // Elements that are not objects or have no code are dropped, so fullDefs can be shorter
        // than the column array. Numeric fields that are missing or non-numeric become null.
        if (array == null) return emptyList()
        return array.mapNotNull { element ->
            try {
                val obj = element.asJsonObject
                val code = obj.get("code")?.asString ?: return@mapNotNull null
                ColumnDef(
                    code = code,
                    name = obj.get("name")?.asString ?: "",
                    title = getJsonStr(obj, "title", "").takeIf { it.isNotEmpty() },
                    type = getJsonStr(obj, "type", "text"),
                    width = getJsonStr(obj, "width", "").toFloatOrNull(),
                    minWidth = getJsonStr(obj, "minwidth", "").toFloatOrNull(),
                    maxWidth = getJsonStr(obj, "maxwidth", "").toFloatOrNull(),
                    flex = getJsonStr(obj, "flex", "").toFloatOrNull(),
                    align = getJsonStr(obj, "textalign", "left"),
                    hidden = getJsonStr(obj, "hidden", "0") == "1"
                )
            } catch (e: Exception) { null }
        }
    }

    /**
     * 将原始类型的列数据包装成 layout 供创建被渲染的行 ViewBean 使用。
     * 注意：不做 hidden 过滤。
     */
    private fun buildRowBean(rowsJson: JsonObject?, columnsArray: JsonArray?): ViewBean? {
        if (rowsJson == null) return null
        // This mutates the caller's rows object, setting its type to layout and replacing content
        // below.
        rowsJson.addProperty("type", "layout")

        val combinedContent = JsonArray()

        // The flags are read again from params with the same "1" rule used in init.
        val checkable = getJsonStr(params, "checkable", "0") == "1"
        val indexable = getJsonStr(params, "indexable", "0") == "1"

        if (checkable) {
            val checkObj = com.google.gson.JsonObject()
            checkObj.addProperty("type", "checkbutton")
            checkObj.addProperty("name", "_checkbutton")
            checkObj.addProperty("code", "_check")
            checkObj.addProperty("value", "")
            combinedContent.add(checkObj)
        }

        if (indexable) {
            val autoIndexObj = com.google.gson.JsonObject()
            autoIndexObj.addProperty("type", "text")
            autoIndexObj.addProperty("name", "_autoindex")
            autoIndexObj.addProperty("code", "_index")
            combinedContent.add(autoIndexObj)
        }
        // Raw column elements are added as they are, while the header and footer work on deep
        // copies.
        columnsArray?.forEach {
            combinedContent.add(it)
        }

        rowsJson.add("content", combinedContent)
        return ViewBean.createBeanNoException(rowsJson, this)
    }

    /**
     * 解析 statisticsrow JsonArray 为 StatisticsDef 列表
     * 支持格式：
     *   扁平格式：{ "columnitemcode": "x", "rule": "sum", "color": "#xxx", "title": "xxx" }
     *   多规则格式：{ "title": "xxx", "rules": [{ "columnitemcode": "x", "rule": "sum" }, ...] }
     */
    private fun parseStatistics(array: JsonArray): List<StatisticsDef> {
        val result = mutableListOf<StatisticsDef>()
        for (element in array) {
            try {
                val obj = element.asJsonObject
                val legacyTitle = getJsonStr(obj, "title", "").takeIf { it.isNotEmpty() }

                // A rules value that is not an array throws here, becomes null, and the element is
                // read in the flat format.
                val rulesArray = try { obj.getAsJsonArray("rules") } catch (e: Exception) { null }
                if (rulesArray != null) {
                    // 多个规则 JSON 格式转换
                    rulesArray.forEachIndexed { index, ruleElem ->
                        try {
                            val rObj = ruleElem.asJsonObject
                            // A missing column code becomes an empty string, which lets init bind
                            // it by index instead. The rule defaults to sum and decimal digits
                            // default to 2.
                            val rCode = getJsonStr(rObj, "columnitemcode", "")
                            val rRule = getJsonStr(rObj, "rule", "sum")
                            val rValue = getJsonStr(rObj, "value", "").takeIf { it.isNotEmpty() }
                            // 第一条规则继承外层 title，后续规则无标题
                            val rTitle = if (index == 0) legacyTitle else null
                            val rColor = getJsonStr(rObj, "color", "").takeIf { it.isNotEmpty() }
                            val rDecimalDigits = SafeParser.safeToInt(getJsonStr(rObj, "decimaldigits", "2"))
                            val rIndex = getJsonStr(rObj, "index", "").toIntOrNull()
                            // A rule that fails to parse is skipped on its own, and its siblings
                            // are still added.
                            result.add(StatisticsDef(rCode, rRule, rValue, rTitle, rColor, rDecimalDigits, rIndex))
                        } catch (e: Exception) { /* 忽略该规则项 */ }
                    }
                } else {
                    // 完整扁平结构，解析底部列定义
                    val columnitemcode = getJsonStr(obj, "columnitemcode", "")
                    val rule = getJsonStr(obj, "rule", "sum")
                    val value = getJsonStr(obj, "value", "").takeIf { it.isNotEmpty() }
                    val title = legacyTitle
                    val color = getJsonStr(obj, "color", "").takeIf { it.isNotEmpty() }
                    val decimalDigits = SafeParser.safeToInt(getJsonStr(obj, "decimaldigits", "2"))
                    // A non-integer index becomes null, so this def is never bound by position in
                    // init.
                    val indexVal = getJsonStr(obj, "index", "").toIntOrNull()
                    result.add(StatisticsDef(
                        columnitemcode,
                        rule,
                        value,
                        title,
                        color,
                        decimalDigits,
                        indexVal
                    ))
                }
            } catch (e: Exception) {
                // 忽略解析失败行
            }
        }
        // An empty or fully unparsable array gives an empty list. In init, that becomes an empty
        // statistics list rather than null.
        return result
    }

    /**
     * 构建表头 ViewBean（每列为 tabletitle 组件）
     */
    private fun buildHeaderColumns(columnsArray: JsonArray?, indexable: Boolean, checkable: Boolean): List<ViewBean> {
        val result = mutableListOf<ViewBean>()

        // 核选框表头列：id = "_check"
        if (checkable) {
            // Beans that fail to build are skipped, so the header can have fewer cells than the
            // column definitions.
            val checkHeaderBean = createHeaderBean(code = "_check", name = "", type = "checkbutton")
            if (checkHeaderBean != null) {
                result.add(checkHeaderBean)
            }
        }

        // 序号表头列：id = "_index"
        if (indexable) {
            val indexHeaderBean = createHeaderBean(code = "_index", name = "", type = "text")
            if (indexHeaderBean != null) {
                result.add(indexHeaderBean)
            }
        }

        columnsArray?.forEach { element ->
            // 表头：非文本/输入/数字类型的列居中对齐，并清除所有可能自带的底色
            val json = element.asJsonObject.deepCopy()
            
            val columnType = json.get("type")?.asString ?: "text"
            // For example, a "date" column is centred, while text, textinput and number columns
            // keep their own textalign.
            if (columnType !in listOf("text", "textinput", "number")) {
                json.addProperty("textalign", "center")
            }
            
            // 移除字段颜色 (表头不需要着色)
            json.remove("color")
            json.remove("textcolor")
            json.remove("bgcolor")
            json.remove("backgroundcolor")
            
            // 修改标识为 tabletitle
            json.addProperty("type", "tabletitle")
            
            // 未设置宽度时补空宽度
            if (!json.has("width")) {
                json.addProperty("width", "")
            }
            
            // Each header cell is built as a tabletitle bean from the column's remaining fields.
            val bean = ViewBean.createBeanNoException(json, this)
            if (bean != null) result.add(bean)
        }
        return result
    }

    /**
     * The title is set to name, and both callers pass an empty name.
     */
    private fun createHeaderBean(code: String, name: String, type: String): ViewBean? {
        val json = com.google.gson.JsonObject()
        json.addProperty("type", "tabletitle")
        json.addProperty("code", code)
        json.addProperty("name", name)
        json.addProperty("title", name)
        json.addProperty("textalign", "center")
        json.addProperty("width", "")
        return ViewBean.createBeanNoException(json, this)
    }

    /**
     * 构建底部固定行 ViewBean（文本组件，无背景色）
     */
    private fun buildBottomColumns(columnsArray: JsonArray?, indexable: Boolean, checkable: Boolean): List<ViewBean> {
        val result = mutableListOf<ViewBean>()
        
        if (checkable) {
            val checkBottomBean = createBottomBean(code = "_check")
            if (checkBottomBean != null) result.add(checkBottomBean)
        }

        if (indexable) {
            val indexBottomBean = createBottomBean(code = "_index")
            if (indexBottomBean != null) result.add(indexBottomBean)
        }

        columnsArray?.forEach { element ->
            val json = element.asJsonObject.deepCopy()
            // 底部统计栏：强制使用普通文本类型
            json.addProperty("type", "text")
            json.addProperty("textalign", "center")
            
            // 仅约束宽度
            if (!json.has("width")) {
                json.addProperty("width", "")
            }
            
            val bean = ViewBean.createBeanNoException(json, this)
            // The background is cleared on the built bean because a column's colour keys are not
            // removed from the copy here.
            if (bean is FormTextBean) {
                bean.bgColor = "" // 清除背景色
            }
            if (bean != null) result.add(bean)
        }
        return result
    }

    /**
     * Placeholder footer cell that keeps the footer aligned with the synthetic columns.
     */
    private fun createBottomBean(code: String): ViewBean? {
        val json = com.google.gson.JsonObject()
        json.addProperty("type", "text")
        json.addProperty("code", code)
        json.addProperty("name", "")
        json.addProperty("textalign", "center")
        json.addProperty("width", "")
        return ViewBean.createBeanNoException(json, this)
    }
}
