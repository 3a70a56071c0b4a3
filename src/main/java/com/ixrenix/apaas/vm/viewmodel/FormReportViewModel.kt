/*
 * Renders a report control from a JSON string value, either as a table when widgettype is "grid"
 * or as a chart for any other value. A value arrives through updateControlValue or updateValue and
 * is kept in textValue; it is drawn at once if the view exists, otherwise viewDidLoad draws it
 * later. Grid values are parsed in the old format (plain string cells) first, and in the
 * caption-object format when that parse throws. The rows are flattened into tableValue, which the
 * table callback reads by row position. The title, table and chart views are each created once and
 * appended to the shelf layout in the order they are first needed.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.Expose
import com.jayway.jsonpath.JsonPath
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.layout.YogaLayoutS.LayoutParams.YogaNodeKey
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCControlProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.bean.TableModelData
import com.ixrenix.apaas.widget.table.callback.XWTableViewCallback
import com.ixrenix.apaas.widget.table.model.XWRowModel
import com.ixrenix.apaas.widget.table.model.XWTableColumn
import com.ixrenix.apaas.widget.table.view.XWTableRowLayout
import com.ixrenix.apaas.widget.view.FormTable
import com.ixrenix.apaas.widget.view.layout.FormLayout
import com.ixrenix.apaas.widget.view.report.FormReportChartView

/**
 * 通用报表表单
 * 实现查询报表控件，目前支持柱状图、饼状图、表格。
 * 数据格式如下：
{
  "widgettype":"grid",
  "protocols":{
     "columns":[
        {
           "head":{
              "title":"论文类别",
              "field":"thesiscat"
           },
           "summary":true,
           "groupfield":"name"
        },
        {
           "head":{
              "title":"总数",
              "field":"totalnum"
           },
           "total":true
        },
        {
           "head":{
              "title":"非重要社会科学类",
              "field":"unimportantcount"
           },
           "summary":true
        },
        {
           "head":{
              "title":"英文应用专业类",
              "field":"applyenglishcount"
           },
           "summary":true
        }
     ]
  },
  "datas":[
     {
        "name":{
           "caption":"毕设",
           "code":"bishe"
        },
        "totalnum":{
           "caption":"643"
        },
        "unimportantcount":{
           "caption":"347"
        },
        "applyenglishcount":{
           "caption":"137"
        }
     },
     {
        "name":{
           "caption":"本科论文",
           "code":"bkyl"
        },
        "totalnum":{
           "caption":"22"
        },
        "unimportantcount":{
           "caption":"13"
        },
        "applyenglishcount":{
           "caption":"3"
        }
     }
  ]
}
 */
class FormReportViewModel : FormViewModel(), SimpleValueProtocol, FCControlProtocol {

    // 标题栏
    private var titleView: TextView? = null

    // 内容区域
    private var shelf: FormLayout? = null
    // 报表
    private var chartView: FormReportChartView? = null
    //表格
    private var formTable: FormTable? = null

    /**
     * The last string value received, kept so that viewDidLoad can render a value that was set
     * before the view existed.
     */
    private var textValue: String? = null

    /**
     * One map per column with the keys "title", "type" and "key". Both getColumns and onCreateView
     * index it from 0 until columnSize.
     */
    private var columns: ArrayList<HashMap<*, *>>? = null
    private var columnSize: Int = 0
    /**
     * Rows flattened to field-to-text maps. They are refilled on every grid update, indexed by row
     * position in onBindView, and their count becomes the table's dataCount.
     */
    private val tableValue: MutableList<Map<String, String?>> = ArrayList()

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * The shelf is the root view. Only the first child node's view is added here; the title, table
     * and chart are appended after it later.
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        shelf = FormLayout(context)
        shelf!!.setBackgroundColor(Color.WHITE)
        val firstNode = childNodes?.firstOrNull()
        firstNode?.let { node ->
            shelf!!.appendView(node.getView(context), YogaLayoutS.LayoutParams())
        }
        return shelf!!
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        updateView(textValue)
    }

    override fun viewWillDisplay() {
        // Returns at once while isViewDisplay is true, so the child preparation and execOnLoad2
        // are skipped for a view that is already shown.
        if (isViewDisplay) {
            return
        }
        // Prepares two levels only: each child node and that node's own subVMs.
        childNodes?.let { subVMs ->
            for (subVM in subVMs) {
                subVM.viewPrepareDisplay()
                for (subVM2 in subVM.subVMs) {
                    subVM2.viewPrepareDisplay()
                }
            }
        }
        execOnLoad2()
    }

    /**
     * A Map is serialized to JSON with Gson so that both accepted shapes reach updateValue as a
     * String. Values of any other type are ignored.
     */
    override fun updateControlValue(value: Any?, setter: FCSetter?) {
        when (value) {
            is String -> updateValue(value, null)
            is Map<*, *> -> {
                updateValue(Gson().toJson(value), null)
            }
        }
    }

    override fun updateValue(`object`: Any?, setterPropertyMixture: SetterPropertyMixture?) {
        if (`object` !is String) {
            return
        }
        textValue = `object`
        // Without a view yet, the value waits in textValue until viewDidLoad calls updateView.
        if (behavior?.view != null) {
            updateView(textValue)
        }
    }

    private fun updateView(viewData: String?) {
        if (TextUtils.isEmpty(viewData)) {
            return
        }
        appendTitleView()
        var isV2 = false
        // isTable returns false for invalid JSON or a missing widgettype, so those values go to
        // the chart branch.
        val isGrid = isTable(viewData)
        if (isGrid) {
            // table 数据展示

            val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

            //gson 解析json 报错不能结果会是 null
            var columnResult: ColumnResult? = null
            var columnResultV2: NewColumnResult? = null

            //当老的数据格式 gson解析出错使用新的格式
            try {
                // Old format, where each cell is a plain string. A cell such as {"caption":"643"}
                // makes Gson throw JsonSyntaxException, which switches to the NewColumnResult
                // parse. Only that exception type is caught here.
                columnResult = gson.fromJson(viewData, ColumnResult::class.java)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                isV2 = true
                columnResultV2 = gson.fromJson(viewData, NewColumnResult::class.java)
            }
            // Rows from a previous value are dropped before the new ones are added.
            tableValue.clear()
            if (!isV2) {
                val datas = columnResult?.datas
                tableValue.addAll(datas!!)
            } else {

                val listV2 = columnResultV2?.datas


                if (listV2 != null) {
                    for (map in listV2) {
                        val tempMap: MutableMap<String, String?> = HashMap()
                        for ((key, value) in map) {
                            // Keeps only each cell's caption. For example,
                            // {"name":{"caption":"毕设","code":"bishe"},"totalnum":{"caption":"643"}}
                            // becomes {"name":"毕设","totalnum":"643"}. The code is dropped, and a
                            // cell without a caption maps to null.
                            tempMap[key] = value["caption"]
                        }
                        tableValue.add(tempMap)
                    }
                }
            }


            // Columns and the table are built only on the first grid render. Later grid values
            // replace the rows, but the headers and keys from the first value stay.
            if (formTable == null) {
                columns = ArrayList()
                if (isV2) {
                    val columnList = columnResultV2?.protocols?.columns
                    if (columnList != null) {
                        for (column in columnList) {
                            val temColumn: HashMap<String, Any?> = HashMap()
                            temColumn["title"] = column.head?.title
                            temColumn["type"] = column.head?.type
                            // Cells are looked up by datapatchs, or by head.field when a column
                            // has no datapatchs, so a row map must use those names as keys.
                            temColumn["key"] = column.datapatchs ?: column.head?.field
                            columns?.add(temColumn)
                        }
                    }
                } else {
                    val columnList = columnResult?.protocols?.columns
                    if (columnList != null) {
                        for (column in columnList) {
                            val temColumn: HashMap<String, Any?> = HashMap()
                            temColumn["title"] = column.head?.title
                            temColumn["type"] = column.head?.type
                            temColumn["key"] = column.datapatchs ?: column.head?.field
                            columns?.add(temColumn)
                        }
                    }
                }
                // The column count is fixed here and must match the columns list, because both
                // callbacks iterate 0 until columnSize.
                columnSize = if (columns != null) columns!!.size else 0
                val xwTableColumns = getColumns(columnSize, columns!!)
                // The table has no frozen, index or checkbox columns, no statistics rows and no
                // refresh. Its row count comes only from the data passed to refresh.
                formTable = FormTable.Builder(context)
                        .setExpectTableWidth(0)
                        .setFreezeColumns(0)
                        .setXwTableColumns(xwTableColumns)
                        .setXwTableViewCallback(xwTableViewCallback)
                        .setHasStatisticsrows(false).setRefreshable(false).setFlex(1)
                        .setTableStyle("").setIndexable(false).setCheckable(false).setMergeablecol("0")
                        .create()
                val lp2 = YogaLayoutS.LayoutParams()
                // flex 1 makes the table take the shelf's remaining height below any title.
                lp2.setParam(YogaNodeKey.flex, 1)
                shelf!!.appendView(formTable!!.getView(), lp2)
            }
            // Only the row count is passed. Cell text is supplied later by onBindView from
            // tableValue.
            val tableModelData = TableModelData()
            tableModelData.dataCount = tableValue.size
            val data = FormViewData(tableModelData)
            formTable!!.refresh(data)

        } else {
            if (chartView == null) {
                // The chart's own viewDidLoad renders the viewData captured from this first call.
                // Later values skip creation and refresh the existing chart directly.
                chartView = object : FormReportChartView(context) {
                    override fun viewDidLoad() {
                        this@FormReportViewModel.chartView!!.refresh(FormViewData(viewData))
                    }
                }
                val lp = YogaLayoutS.LayoutParams()
                lp.setParam(YogaNodeKey.flex, 1)
                shelf!!.appendView(chartView!!, lp)
            } else {
                chartView!!.refresh(FormViewData(viewData))
            }
        }
    }

    private fun appendTitleView() {
        // With an empty title nothing is added. Because views are appended in call order, the
        // title sits above the content only if it is non-empty on the first render.
        if (!TextUtils.isEmpty(title)) {
            if (titleView == null) {
                titleView = TextView(context)
                titleView!!.setTextColor(this.context.resources.getColor(R.color.text2))
                titleView?.textSize = 14f
                titleView?.setTextColor(Color.BLACK)
                titleView?.gravity = Gravity.CENTER
                val dp8: Int = DisplayUtil.dp2px(8f)
                titleView?.setPadding(dp8, dp8, dp8, dp8)
                shelf!!.appendView(titleView!!, YogaLayoutS.LayoutParams())
            }
            // The text is reassigned on every render, so a changed title updates the existing
            // TextView.
            titleView?.text = title
        }
    }

    /**
     * Builds one TextView cell per column and fills each cell by matching its tag against the row
     * map.
     */
    private val xwTableViewCallback: XWTableViewCallback = object : XWTableViewCallback {
        override fun onCreateView(rowLayout: XWTableRowLayout): XWRowModel {
            val rowContentModel = XWRowModel()
            val columns: MutableList<View> = ArrayList()
            for (i in 0 until columnSize) {
                val key = this@FormReportViewModel.columns!![i]
                val columnsToMap = key as HashMap<*, *>
                val tx: TextView = TextView(rowLayout.context)
                val lp2 = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 0f
                )
                tx.gravity = Gravity.CENTER
                tx.layoutParams = lp2
                // The tag carries the column key, which onBindView uses to look up this cell's
                // text in the row map.
                tx.tag = columnsToMap["key"]
                columns.add(tx)
            }
            rowContentModel.columnViews = columns
            rowContentModel.rowLayout = rowLayout
            return rowContentModel
        }

        override fun onBindView(rowModel: XWRowModel, rowPosition: Int) {
            // rowPosition indexes tableValue, whose size was passed as dataCount, so positions
            // range from 0 to size minus 1.
            val datas = tableValue[rowPosition]
            val views = rowModel.columnViews
            if (views != null && views.isNotEmpty()) {
                for (i in views.indices) {
                    (views[i] as TextView).apply {
                        val key = this.tag as? String ?: ""
                        // A missing or non-string tag shows an empty cell. A key that is absent
                        // from the row map gives a null text, which a TextView shows as empty.
                        if (TextUtils.isEmpty(key)) {
                            this.text = ""
                        } else {
                            this.text = datas[key]
                        }
                    }

                }
            }
        }
    }

    /**
     * Turns each column map into an XWTableColumn with equal flex. Its header is a bold 14sp
     * centred TextView showing the column title.
     */
    private fun getColumns(column: Int, columns: ArrayList<HashMap<*, *>>): List<XWTableColumn> {
        val result = mutableListOf<XWTableColumn>()
        for (i in 0 until column) {
            val key = columns[i]
            val columnsToMap = key as HashMap<*, *>
            val widget = XWTableColumn()
            widget.flex = 1
            widget.configHeight = 0
            widget.configWidth = 0
            widget.title = (columnsToMap["title"] as? String)
            // code is the same key that onCreateView stores in each cell's tag.
            widget.code = columnsToMap["key"] as? String
            widget.index = i
            val headTextView = TextView(context)
            val lp2 = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0f
            )
            headTextView.gravity = Gravity.CENTER
            headTextView.layoutParams = lp2
            headTextView.text = widget.title
            headTextView.setTextColor(context.getColor(R.color.text1))
            headTextView.textSize = 14f
            headTextView.typeface = Typeface.DEFAULT_BOLD
            widget.headView = headTextView
            val lp = YogaLayoutS.LayoutParams()
            lp.setParam(YogaNodeKey.height, 1E21f)
            // The minimum row height comes from the table_min_row_height dimension resource.
            lp.setParam(YogaNodeKey.minHeight, context.resources.getDimension(R.dimen.table_min_row_height).toInt())
            lp.setParam(YogaNodeKey.flex, 1)
            widget.layoutParams = lp
            result.add(widget)
        }
        return result
    }

    /**
     * For example, {"widgettype":"grid"} returns true, while "chart" or a missing field returns
     * false. Parse errors are printed and also return false.
     */
    private fun isTable(`object`: String?): Boolean {
        if (!TextUtils.isEmpty(`object`)) {
            try {
                val type = JsonPath.read<String>(`object`, "$.widgettype")
                return "grid" == type
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    inner class ColumnResult {
        @Expose
         var datas: List<Map<String, String>>? = null

        @Expose
         var protocols: ColumnProtocol? = null

        @Expose
         var widgettype: String? = null
    }

    /**
     * Caption-object format. Each row maps a field to an object, and only its "caption" entry is
     * read.
     */
    inner class NewColumnResult {
        @Expose
         var datas: List<Map<String, Map<String, String>>>? = null

        @Expose
         var protocols: ColumnProtocol? = null

        @Expose
         var widgettype: String? = null
    }

    /**
     * Only columns is read by updateView.
     */
    inner class ColumnProtocol {
        @Expose
         var columns: Array<Column>? = null

        @Expose
        var header: String? = null

        @Expose
        var footer: String? = null
    }


    inner class Column {
        @Expose
         var head: ColumnHead? = null

        /**
         * When present, this replaces head.field as the row key for the column.
         */
        @Expose
        var datapatchs: String? = null

        @Expose
         var groupfield: String? = null

        @Expose
         var statistics: Boolean = false

        @Expose
         var columns: String? = null

        @Expose
         var total: Boolean = false
    }

    /**
     * title becomes the header text and field is the fallback row key.
     */
    inner class ColumnHead {
        @Expose
         var title: String? = null

        @Expose
        var type: String? = null

        @Expose
        var field: String? = null

        @Expose
         var dimobjectcode: String? = null

        @Expose
         var propertycode: String? = null
    }
}
