/*
 * Callback contract for asking an implementer to refresh its work report.
 */
package com.ixrenix.quarora.apaas;

public interface RefreshWorkReportListener {
    void refreshWorkReport();
}
