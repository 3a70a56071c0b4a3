/*
 * Bar-chart variant of the WebView chart host: once the page and its script both report ready, it
 * sends one fixed horizontal-bar report definition to the page. It has no editable state, so
 * read-only mode changes nothing.
 */
package com.ixrenix.apaas.widget.view.report;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrenix.apaas.base.component.view.FormViewData;

public class FormReportBarChartView extends FormReportChartView {
    public FormReportBarChartView(Context context) {
        super(context);
    }

    public FormReportBarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs once, from the base class's onPageReady, after the page load and the script's onReady
     * callback have both happened. Any data shown later must come from another refresh call.
     */
    @Override
    public void viewDidLoad() {
        // The object has three top-level parts. widgettype selects a horizontal bar chart.
        // protocols describes the drawing: the header text, one group, a category xAxis on a
        // member-name field and a value yAxis on a count field. datas is empty. reportdefine
        // repeats the same report in definition form. Its single rows entry uses the xAxis
        // propertycode as its code and the same dimobjectcode and field. Its single measuregroup
        // holds one measure whose elementname equals the yAxis field, and whose themeobjectcode
        // equals the only themeids entry. These pairs must stay equal when either side is edited.
        // The format entries carry empty format, prefix and suffix strings.
        String data = "{\n" +
                "  \"widgettype\": \"horizontalbar\",\n" +
                "  \"protocols\": {\n" +
                "    \"header\": \"app主管终端客户情况-客户分配-条形图\",\n" +
                "    \"footer\": null,\n" +
                "    \"groups\": [\n" +
                "      {\n" +
                "        \"label\": null,\n" +
                "        \"group\": \"新成交客户数\",\n" +
                "        \"tooltip\": null\n" +
                "      }\n" +
                "    ],\n" +
                "    \"xAxis\": [\n" +
                "      {\n" +
                "        \"type\": \"category\",\n" +
                "        \"name\": \"成员姓名\",\n" +
                "        \"propertycode\": \"908891210544975958\",\n" +
                "        \"dimobjectcode\": \"908891210544975955\",\n" +
                "        \"field\": \"bi_dim_member.membername\"\n" +
                "      }\n" +
                "    ],\n" +
                "    \"yAxis\": [\n" +
                "      {\n" +
                "        \"type\": \"value\",\n" +
                "        \"name\": \"新成交客户数\",\n" +
                "        \"field\": \"bi_fact_appstore_customer.newdealcount\",\n" +
                "        \"axialdirection\": 1,\n" +
                "        \"chartstype\": null\n" +
                "      }\n" +
                "    ],\n" +
                "    \"event\": null\n" +
                "  },\n" +
                "  \"datas\": [],\n" +
                "  \"reportdefine\": {\n" +
                "    \"metamodelcode\": \"829609839767532617\",\n" +
                "    \"reportcode\": \"908895507970134107\",\n" +
                "    \"reportname\": \"app主管终端客户情况-客户分配-条形图\",\n" +
                "    \"subtotallocation\": 0,\n" +
                "    \"needsubtotal\": \"true\",\n" +
                "    \"drillstype\": 0,\n" +
                "    \"widgettype\": \"horizontalbar\",\n" +
                "    \"themeids\": [\n" +
                "      \"908582977926205537\"\n" +
                "    ],\n" +
                "    \"rows\": [\n" +
                "      {\n" +
                "        \"code\": \"908891210544975958\",\n" +
                "        \"elementname\": \"bi_dim_member.membername\",\n" +
                "        \"seq\": 1,\n" +
                "        \"dimobjectcode\": \"908891210544975955\",\n" +
                "        \"attributealias\": \"成员姓名\",\n" +
                "        \"selection\": false,\n" +
                "        \"needsubtotal\": false,\n" +
                "        \"subtotalalias\": null,\n" +
                "        \"needdrill\": false,\n" +
                "        \"defaultlevel\": 1,\n" +
                "        \"accesscontrol\": true,\n" +
                "        \"link\": \"\"\n" +
                "      }\n" +
                "    ],\n" +
                "    \"address\": null,\n" +
                "    \"columns\": [],\n" +
                "    \"measuregroup\": [\n" +
                "      {\n" +
                "        \"axialdirection\": 2,\n" +
                "        \"seq\": 1,\n" +
                "        \"name\": \"\",\n" +
                "        \"format\": [\n" +
                "          {\n" +
                "            \"type\": \"text\",\n" +
                "            \"format\": \"\",\n" +
                "            \"prefix\": \"\",\n" +
                "            \"suffix\": \"\"\n" +
                "          },\n" +
                "          {\n" +
                "            \"type\": \"text\",\n" +
                "            \"format\": \"\",\n" +
                "            \"prefix\": \"\",\n" +
                "            \"suffix\": \"\"\n" +
                "          }\n" +
                "        ],\n" +
                "        \"measures\": [\n" +
                "          {\n" +
                "            \"code\": \"917673173703594016\",\n" +
                "            \"themeobjectcode\": \"908582977926205537\",\n" +
                "            \"elementname\": \"bi_fact_appstore_customer.newdealcount\",\n" +
                "            \"type\": \"\",\n" +
                "            \"aggregator\": 1,\n" +
                "            \"alias\": \"新成交客户数\",\n" +
                "            \"selection\": false,\n" +
                "            \"seq\": 1,\n" +
                "            \"axialdirection\": 1,\n" +
                "            \"markerdef\": null,\n" +
                "            \"chartstype\": null,\n" +
                "            \"format\": null,\n" +
                "            \"sort\": 0\n" +
                "          }\n" +
                "        ]\n" +
                "      }\n" +
                "    ],\n" +
                "    \"drilldimvalues\": [],\n" +
                "    \"slices\": [],\n" +
                "    \"isshowblankvalue\": false,\n" +
                "    \"permissionctl\": true,\n" +
                "    \"rowexpandlevel\": 0\n" +
                "  }\n" +
                "}";

        // refresh posts a runnable that inlines this text into a javascript:loadChart(...) URL.
        // The text must therefore be a valid JavaScript object literal, and the string escapes
        // above must produce it.
        refresh(new FormViewData<>(data));
    }

    @Override
    public void setReadonly(boolean readonly) {

    }
}
