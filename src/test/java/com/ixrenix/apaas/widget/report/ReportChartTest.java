package com.ixrenix.apaas.widget.report;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.view.report.FormReportChartView;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A served report page (widgets12_chart) whose report is a bar chart: the report's data is handed to the chart page once that page is loaded and ready. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReportChartTest {
    @Test
    public void theChartPageDrawsTheReportsData() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets12_chart").get();
        FormReportChartView chart = SignedIn.waitFor(() -> Screens.find(page.getWindow().getDecorView(), FormReportChartView.class));
        assertTrue(shadowOf(chart).getLastLoadedUrl(), "file:///android_asset/report/Chart.html".equals(shadowOf(chart).getLastLoadedUrl()));
        shadowOf(chart).getWebViewClient().onPageFinished(chart, "file:///android_asset/report/Chart.html"); // the page loaded
        Object lifecycle = shadowOf(chart).getJavascriptInterface("lifecycle");
        java.lang.reflect.Method onReady = lifecycle.getClass().getMethod("onReady");
        onReady.setAccessible(true); // as the web view's bridge reaches it
        onReady.invoke(lifecycle); // its script ready
        String js = SignedIn.waitFor(() -> shadowOf(chart).getLastLoadedUrl().startsWith("javascript:loadChart(") ? shadowOf(chart).getLastLoadedUrl() : null);
        assertTrue(js, js.contains("\"widgettype\":\"bar\"") && js.contains("W49") && js.contains("Store visits"));
        assertTrue("chart height " + chart.getMeasuredHeight(), chart.getMeasuredHeight() > 0); // the report leaves the chart the page's height (measured: a WebView's frame is set by its provider, which Robolectric stubs)
        served.server.stop(0);
    }
}
