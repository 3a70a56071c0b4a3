/*
 * Holds the state of a report being written: type, time, summary and plan, the previous summary
 * and plan, the report id, all candidate recipients, the last and newly chosen recipient lists,
 * and a nested SubmitReportModel of strings for sending. RecipientList entries carry the user id
 * and name-station key that RecipientConvertModel uses to restore a previous selection and its
 * order. The classes are Serializable, so nested types and list elements must be too for the whole
 * object to serialize.
 */
package ixrenix.quarora.workreports.model;

import java.io.Serializable;
import java.util.List;

import ixrenix.quarora.workreports.recipient.model.RecipientBean;

/**
 * 工作汇报的实体类
 */

public class WriteReportModel implements Serializable {
    public SubmitReportModel getSubmitReportModel() {
        return submitReportModel;
    }

    public void setSubmitReportModel(SubmitReportModel submitReportModel) {
        this.submitReportModel = submitReportModel;
    }

    /**
     * Null until set; nothing in this class creates it.
     */
    private SubmitReportModel submitReportModel;

    /**
     * Same element type that RecipientConvertModel.getRootNodeAndNodeList takes to build the
     * recipient tree.
     */
    public List<RecipientBean> getAllRecipient() {
        return allRecipient;
    }

    public void setAllRecipient(List<RecipientBean> allRecipient) {
        this.allRecipient = allRecipient;
    }

    /**
     * 所有接收人
     */
    private List<RecipientBean> allRecipient;

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    private String plan;

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    /**
     * Stored as a string, with no check against the known report types.
     */
    private String reportType;

    /**
     * Kept as a string; no date parsing happens here.
     */
    private String reportTime;

    public String getReportTime() {
        return reportTime;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }



    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    private String summary;

    public List<RecipientList> getLastRecipientList() {
        return lastRecipientList;
    }

    public void setLastRecipientList(List<RecipientList> lastRecipientList) {
        this.lastRecipientList = lastRecipientList;
    }

    public List<RecipientList> getNewRecipientList() {
        return newRecipientList;
    }

    public void setNewRecipientList(List<RecipientList> newRecipientList) {
        this.newRecipientList = newRecipientList;
    }

    /**
     * Entries are matched by user id in updateSelectNodesByLastSelect and by nameStation in
     * updateSelectNodesOrder.
     */
    private List<RecipientList> lastRecipientList;
    /**
     * Kept apart from lastRecipientList; no code here merges the two.
     */
    private List<RecipientList> newRecipientList;

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    private String reportId;

    public String getPreSummary() {
        return preSummary;
    }

    public void setPreSummary(String preSummary) {
        this.preSummary = preSummary;
    }

    public String getLastplan() {
        return lastplan;
    }

    public void setLastplan(String lastplan) {
        this.lastplan = lastplan;
    }

    /**
     * Stored apart from summary and plan; no code here copies between them.
     */
    private String preSummary;
    private String lastplan;

    /**
     * 工作汇报提交服务器的实体类
     */
    public static class SubmitReportModel implements Serializable {
        /**
         * 工作汇报ID
         */
        private String workreportid;
        /**
         * 工作汇报类型
         */
        private String workreporttype;
        /**
         * 工作总结
         */
        private String workreportsummary;
        /**
         * 工作计划
         */
        private String workreportplan;
        /**
         * 工作日期
         */
        private String timerange;
        /**
         * 发送人列表
         */
        private String sendUserList;

        public String getWorkreportid() {
            return workreportid;
        }

        public void setWorkreportid(String workreportid) {
            this.workreportid = workreportid;
        }

        public String getWorkreporttype() {
            return workreporttype;
        }

        public void setWorkreporttype(String workreporttype) {
            this.workreporttype = workreporttype;
        }

        public String getWorkreportsummary() {
            return workreportsummary;
        }

        public void setWorkreportsummary(String workreportsummary) {
            this.workreportsummary = workreportsummary;
        }

        public String getWorkreportplan() {
            return workreportplan;
        }

        public void setWorkreportplan(String workreportplan) {
            this.workreportplan = workreportplan;
        }

        public String getTimerange() {
            return timerange;
        }

        public void setTimerange(String timerange) {
            this.timerange = timerange;
        }

        /**
         * Recipients travel as one string, not a list; its format is set by whoever fills it.
         */
        public String getSendUserList() {
            return sendUserList;
        }

        public void setSendUserList(String sendUserList) {
            this.sendUserList = sendUserList;
        }
    }

    /**
     * 接收人列表model
     */
    public static class RecipientList implements Serializable {
        /**
         * Compared with equals against RecipientBean user ids; a null here is skipped rather than
         * matched.
         */
        private String userid;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        /**
         * Must equal a recipient's name + "-" + station, e.g. "Li-PM" for name "Li" and station
         * "PM", for updateSelectNodesOrder to pick that node.
         */
        public String getNameStation() {
            return nameStation;
        }

        public void setNameStation(String nameStation) {
            this.nameStation = nameStation;
        }

        private String nameStation;
    }
}
