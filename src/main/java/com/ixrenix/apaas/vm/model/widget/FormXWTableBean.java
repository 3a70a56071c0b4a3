/*
 * Turns a table control's JSON into the per-column beans the table view draws. The constructor
 * reads the table flags and parses an optional statisticsrow array with Gson. It then takes the
 * column list from rows, putting generated index and checkbox columns in front when those are
 * enabled. The whole row is built as one layout bean, rowBean, which the overridden lookups and
 * overrideReadonly use. Each column is also built on its own into parallel lists for cells,
 * event-free cells, headers and footer cells, plus a code-to-position map. Failures while reading
 * rows are printed and can leave these lists partly filled.
 */
package com.ixrenix.apaas.vm.model.widget;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.widget.table.model.Statisticsrow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FormXWTableBean extends FormArrayControlBean {
    /**
     * 固定列
     */
    public String freezeCol;
    //是否可刷新
    public String refreshable;
    //edit/view
    public String style;
    //主键
    public String primaryKey;
    //控件自身语义属性 是否含有序号列
    public String indexable;
    //含有多选框
    public String checkable;
    //合并列
    public String mergeablecol;
    //隐藏标题行
    public String hiddenheader;
    //true 含有统计行
    public boolean hasStatisticsRows = false;
    //统计项
    public List<Statisticsrow> statisticsRows;
    //真正的列数据
    public ViewBean rowBean;

    /**
     * Read from the rows object's width and height keys with 0 as fallback, and from readonly with
     * empty as fallback.
     */
    public String expectSheetWidth;
    public String expectRowHeight;
    public String rowReadOnly;

    /**
     * Header cells: copies of each column retyped tabletitle and centred, with colour, border,
     * weight and background cleared.
     */
    public List<ViewBean> headerColumns = new ArrayList<>();
    /**
     * Statistics footer cells, filled only when hasStatisticsRows is true.
     */
    public List<ViewBean> bottomColumns = new ArrayList<>();
    /**
     * totalColumns and visibleColumns receive the same bean for each column.
     */
    public List<ViewBean> totalColumns = new ArrayList<>();
    public List<ViewBean> visibleColumns = new ArrayList<>();

    /**
     * The same columns built from copies without eventlist, one entry per visible column.
     */
    public List<ViewBean> noEventVisibleColumns = new ArrayList<>();

    /**
     * 列的code和位置关联
     */
    public Map<String, Integer> codeColumnPosMap = new HashMap<>();

    public FormXWTableBean(JsonObject json) {
        super(json);
        freezeCol = getJsonStr(json, "freezecol", "0");
        refreshable = getJsonStr(json, "refreshable");
        style = getJsonStr(json, "style");
        primaryKey = getJsonStr(json, "primarykey");
        indexable = getJsonStr(json, "indexable", "0");
        checkable = getJsonStr(json, "checkable", "0");
        mergeablecol = getJsonStr(json, "mergeablecol");
        hiddenheader = getJsonStr(json, "hiddenheader", "0");
        // Empty values are normalised to 0 as well.
        if (TextUtils.isEmpty(freezeCol)) {
            freezeCol = "0";
        }
        if (TextUtils.isEmpty(indexable)) {
            indexable = "0";
        }
        try {
            // Only an array is parsed; any other statisticsrow shape leaves statisticsRows null,
            // and a Gson syntax error is printed and ignored.
            boolean statisticsrowisarray = json.has("statisticsrow")
                    && json.get("statisticsrow").isJsonArray();
            if (statisticsrowisarray) {
                Gson gson = new Gson();
                statisticsRows = gson.fromJson(json.get("statisticsrow"),
                        new TypeToken<List<Statisticsrow>>() {
                        }.getType());
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // An empty or missing list keeps the footer off.
        if (statisticsRows != null && statisticsRows.size() > 0) {
            hasStatisticsRows = true;
        }
        setDefaultMinHeight("80");
        try {
            String columnKey = "columnitems";
            // getAsJsonObject throws if rows exists but is not an object; the outer catch then
            // leaves every column list empty.
            JsonObject rows = json.getAsJsonObject("rows");
            if (rows != null) {
                JsonArray columnitemsArr;
                // Columns come from columnitems when present, otherwise from content; the chosen
                // array is written back under content below.
                if (rows.has(columnKey) == false) {
                    columnitemsArr = rows.get("content").getAsJsonArray();
                } else {
                    columnitemsArr = rows.get(columnKey).getAsJsonArray();
                }
                if (columnitemsArr != null) {
                    // Index column: text type, a random code ending in _autoindex, name
                    // _autoindex, width 30, centred, placed before all configured columns.
                    if ("1".equals(indexable)) {
                        String autoIndexCode = "text-" + UUID.randomUUID().toString() + "_autoindex";
                        JsonObject indexObj = new JsonObject();
                        indexObj.addProperty("type", "text");
                        indexObj.addProperty("code", autoIndexCode);
                        indexObj.addProperty("name", "_autoindex");
                        indexObj.addProperty("value", "");
                        indexObj.addProperty("width", "30");
                        indexObj.addProperty("textalign", "center");
                        JsonArray array = new JsonArray();
                        array.add(indexObj);
                        for (int j = 0; j < columnitemsArr.size(); j++) {
                            array.add(columnitemsArr.get(j));
                        }
                        columnitemsArr = array;
                    }
                    // Runs after the index step, so the checkbox ends up leftmost: with both flags
                    // on, [a, b] becomes [checkbutton, autoindex, a, b].
                    if ("1".equals(checkable)) {
                        String autoIndexCode = "checkbutton-" + UUID.randomUUID().
                                toString() + "_checkbutton";
                        JsonObject checkObj = new JsonObject();
                        checkObj.addProperty("type", "checkbutton");
                        checkObj.addProperty("code", autoIndexCode);
                        checkObj.addProperty("name", "_checkbutton");
                        checkObj.addProperty("value", "");
                        checkObj.addProperty("width", "42");
                        JsonArray array = new JsonArray();
                        array.add(checkObj);
                        for (int j = 0; j < columnitemsArr.size(); j++) {
                            array.add(columnitemsArr.get(j));
                        }
                        columnitemsArr = array;
                    }
                    // rowBean is built from content, so the generated columns are part of it.
                    rows.add("content", columnitemsArr);
                }
                // Typed layout, overwriting any given type, before createViewBean builds the whole
                // row.
                rows.addProperty("type", "layout");

                rowBean = createViewBean(rows, this);

                expectSheetWidth = getJsonStr(rows, "width", "0");
                expectRowHeight = getJsonStr(rows, "height", "0");
                rowReadOnly = getJsonStr(rows, "readonly", "");

                if (columnitemsArr != null) {
                    int pos = 0;
                    for (int i = 0; i < columnitemsArr.size(); i++) {
                        // Each element must be a JSON object with a type string; otherwise the
                        // exception ends the loop and keeps the columns already added.
                        JsonObject o = columnitemsArr.get(i).getAsJsonObject();
                        ViewBean bean = createBean(o, this);
                        if (bean != null) {
                            visibleColumns.add(bean);

                            // A deep copy stripped of eventlist builds a second bean for the same
                            // column and leaves o untouched.
                            JsonObject _readEventOfO = o.deepCopy();
                            _readEventOfO.remove("eventlist");

                            ViewBean _readEventOfBean = createBean(_readEventOfO, this);
                            noEventVisibleColumns.add(_readEventOfBean);

                            String type = o.get("type").getAsString();
                            /*
                             * 列头
                             */
                            boolean needAddAlign = !(type.equals("text")
                                    || type.equals("textinput") || type.equals("number"));
                            // 默认设置为居中
                            if (needAddAlign) {
                                // Written into o itself after bean was built, so it reaches only
                                // the copies made below and the JSON that rows still references.
                                o.addProperty("textalign", "center");
                            }
                            // The header copy is retyped tabletitle, always centred, and given an
                            // empty width when none is set.
                            JsonObject title = o.deepCopy();
                            title.addProperty("type", "tabletitle");
                            title.addProperty("textalign", "center");
                            if (title.has("width") == false) {
                                title.addProperty("width", "");
                            }
                            ViewBean headerBean = createBean(title, this);
                            // Cast so the text styling can be cleared; if the cast fails, the
                            // outer catch ends column parsing.
                            FormTextBean headerTextBean = (FormTextBean) headerBean;
                            headerTextBean.setColor("");
                            headerTextBean.borderVisible = "";
                            headerTextBean.setFontWeight("");
                            headerTextBean.setBgColor("");
                            headerColumns.add(headerBean);
                            /*
                             * 底部固定项 如 第一列为合计
                             */
                            if (hasStatisticsRows) {
                                // Footer cell: a plain text copy, centred, with an empty width
                                // when missing and its background cleared.
                                JsonObject bottom = o.deepCopy();
                                bottom.addProperty("type", "text");
                                if (bottom.has("width") == false) {
                                    bottom.addProperty("width", "");
                                }
                                bottom.addProperty("textalign", "center");
                                ViewBean bottomBean = createBean(bottom, this);
                                bottomBean.setBgColor("");
                                bottomColumns.add(bottomBean);
                            }

                            // Only columns whose bean has a non-empty code are mapped, but pos
                            // counts every built column, e.g. columns a, one without a code, then
                            // c map a to 0 and c to 2.
                            if (TextUtils.isEmpty(bean.getCode()) == false) {
                                codeColumnPosMap.put(o.get("code").getAsString(), pos);
                            }
                            pos++;
                            totalColumns.add(bean);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes 1 or 0 into the readonly of each direct child of rowBean; nothing happens when
     * rowBean was never built.
     */
    public void overrideReadonly(boolean readonly) {
        if (rowBean != null) {
            for (ViewBean column : rowBean.subViewModels) {
                column.setReadonly(readonly ? "1" : "0");
            }
        }
    }

    /**
     * Lookups search only rowBean, so they return null when the rows object was absent or parsing
     * failed before rowBean was set.
     */
    @Override
    public ViewBean findModelWithCode(String code) {
        if (rowBean != null) {
            return rowBean.findModelWithCode(code);
        } else {
            return null;
        }
    }

    /**
     * Name lookups follow the same rule through rowBean.
     */
    @Override
    public ViewBean findModelWithName(String name) {
        if (rowBean != null) {
            return rowBean.findModelWithName(name);
        } else {
            return null;
        }
    }

}
