/*
 * Holds one report's summary fields for listing: id, type, times, author, organization, summary
 * text and read status, all strings with plain accessors and no logic.
 */
package ixrenix.quarora.workreports.model;

import java.io.Serializable;

public class WorkReportModel implements Serializable {
    /**
     * Report identifier, kept as a string.
     */
    private String reportID;
    /**
     * 工作汇报类型（日报/周报/月报）
     */
    private String reportType;
    /**
     * 创建时间
     */
    private String reportCreateTime;
    /**
     * 头像
     */
    private String reportAvator;
    /**
     * 汇报人
     */
    private String reportName;
    /**
     * 所在组织
     */
    private String reportOrgan;
    /**
     * 工作总结
     */
    private String reportSummary;
    /**
     * 更新时间  / 补充时间
     */
    private String reportUpdateTime;

    /**
     * Set separately from reportCreateTime; nothing here derives one from the other.
     */
    private String reportRealCreateTime;

    /**
     * 阅读状态
     */
    private String readstatus;

    /**
     * Returns the raw status string; this class gives its values no meaning.
     */
    public String getReadstatus() {
        return readstatus;
    }

    public void setReadstatus(String readstatus) {
        this.readstatus = readstatus;
    }

    public String getReportID() {
        return reportID;
    }

    public void setReportID(String reportID) {
        this.reportID = reportID;
    }

    public String getReportType() {
        return reportType;
    }

    /**
     * Any string is accepted; the type is not checked against a fixed set.
     */
    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    /**
     * Returned as stored, with no date parsing.
     */
    public String getReportCreateTime() {
        return reportCreateTime;
    }

    public void setReportCreateTime(String reportCreateTime) {
        this.reportCreateTime = reportCreateTime;
    }

    public String getReportAvator() {
        return reportAvator;
    }

    public void setReportAvator(String reportAvator) {
        this.reportAvator = reportAvator;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getReportOrgan() {
        return reportOrgan;
    }

    public void setReportOrgan(String reportOrgan) {
        this.reportOrgan = reportOrgan;
    }

    /**
     * Returned as set, with no length limit or trimming.
     */
    public String getReportSummary() {
        return reportSummary;
    }

    public void setReportSummary(String reportSummary) {
        this.reportSummary = reportSummary;
    }

    public String getReportUpdateTime() {
        return reportUpdateTime;
    }

    public void setReportUpdateTime(String reportUpdateTime) {
        this.reportUpdateTime = reportUpdateTime;
    }

    /**
     * Returned as stored; it does not fall back to reportCreateTime when unset.
     */
    public String getReportRealCreateTime() {
        return reportRealCreateTime;
    }

    public void setReportRealCreateTime(String reportRealCreateTime) {
        this.reportRealCreateTime = reportRealCreateTime;
    }
}
