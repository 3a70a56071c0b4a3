/*
 * Pie-chart variant of the WebView chart host. When the page is ready, it sends one fixed pie
 * definition whose data rows are embedded directly, not described through a reportdefine block.
 */
package com.ixrenix.apaas.widget.view.report;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrenix.apaas.base.component.view.FormViewData;

public class FormReportPieChartView extends FormReportChartView{
    public FormReportPieChartView(Context context) {
        super(context);
    }

    public FormReportPieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs once, after the base class sees both the page load and the script's ready signal.
     */
    @Override
    public void viewDidLoad() {

        // protocols.field names the key holding each slice's value (storenumber), and fieldname
        // names the key holding its label (storetypename). The values are strings, such as "6133"
        // for the first row, so the page has to treat them as numbers itself. Two rows carry "0",
        // and the page receives them along with the rest. Changing a key in datas means changing
        // field or fieldname to match.
        String data = "{\n" +
                "  \"datas\": [\n" +
                "    {\n" +
                "      \"storenumber\": \"6133\",\n" +
                "      \"storetypename\": \"二批商\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"storenumber\": \"4164\",\n" +
                "      \"storetypename\": \"传统\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"storenumber\": \"4164\",\n" +
                "      \"storetypename\": \"现代\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"storenumber\": \"4102\",\n" +
                "      \"storetypename\": \"潜在客户\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"storenumber\": \"0\",\n" +
                "      \"storetypename\": \"批发\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"storenumber\": \"4102\",\n" +
                "      \"storetypename\": \"直供终端\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"storenumber\": \"0\",\n" +
                "      \"storetypename\": \"商超\"\n" +
                "    }\n" +
                "  ],\n" +
                "  \"widgettype\": \"pie\",\n" +
                "  \"protocols\": {\n" +
                "    \"field\": \"storenumber\",\n" +
                "    \"footer\": null,\n" +
                "    \"label\": null,\n" +
                "    \"fieldname\": \"storetypename\",\n" +
                "    \"event\": null,\n" +
                "    \"header\": \"终端覆盖率\",\n" +
                "    \"tooltip\": null\n" +
                "  }\n" +
                "}";

        refresh(new FormViewData<>(data));
    }

    @Override
    public void setReadonly(boolean readonly) {

    }
}
