/*
 * Holds one report's detail for display: identifiers, author, time, summary, plan and receiver as
 * plain strings, plus lists of supplements and comments. Only accessors exist, and nothing parses
 * or checks the values. The nested detailComment and detailAdd types are Serializable too, because
 * Java serialization of this object also writes the list elements. Both lists start empty, so
 * their getters return non-null lists until a setter is given null.
 */
package ixrenix.quarora.workreports.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 汇报详情
 */

public class WorkReportDetailModel implements Serializable {
    /**
     * 工作汇报ID
     */
    private String detailId;
    /**
     * 工作汇报类型（日报/周报/月报）
     */
    private String detailType;
    /**
     * 头像
     */
    private String detailAvator;
    /**
     * 汇报人
     */
    private String detailName;
    /**
     * 发出时间
     */
    private String detailCreateTime;
    /**
     * 工作总结
     */
    private String detailSummary;
    /**
     * 工作计划
     */
    private String detailPlan;
    /**
     * 汇报接收人
     */
    private String detailReceiver;
    /**
     * 补充列表
     */
    private List<detailAdd> addList = new ArrayList<>();
    /**
     * 评论列表
     */
    private List<detailComment> commentList = new ArrayList<>();

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getDetailType() {
        return detailType;
    }

    public void setDetailType(String detailType) {
        this.detailType = detailType;
    }

    public String getDetailAvator() {
        return detailAvator;
    }

    public void setDetailAvator(String detailAvator) {
        this.detailAvator = detailAvator;
    }

    public String getDetailName() {
        return detailName;
    }

    public void setDetailName(String detailName) {
        this.detailName = detailName;
    }

    /**
     * Returned as stored; no date parsing or formatting happens here.
     */
    public String getDetailCreateTime() {
        return detailCreateTime;
    }

    public void setDetailCreateTime(String detailCreateTime) {
        this.detailCreateTime = detailCreateTime;
    }

    public String getDetailSummary() {
        return detailSummary;
    }

    public void setDetailSummary(String detailSummary) {
        this.detailSummary = detailSummary;
    }

    public String getDetailPlan() {
        return detailPlan;
    }

    public void setDetailPlan(String detailPlan) {
        this.detailPlan = detailPlan;
    }

    /**
     * Receivers are one string here, not a list, so any splitting is up to the caller.
     */
    public String getDetailReceiver() {
        return detailReceiver;
    }

    public void setDetailReceiver(String detailReceiver) {
        this.detailReceiver = detailReceiver;
    }

    /**
     * Returns the live list, so adding to it changes this model.
     */
    public List<detailAdd> getAddList() {
        return addList;
    }

    /**
     * Replaces the list reference; passing null makes getAddList return null.
     */
    public void setAddList(List<detailAdd> addList) {
        this.addList = addList;
    }

    /**
     * Live list like getAddList; changes to it show in this model.
     */
    public List<detailComment> getCommentList() {
        return commentList;
    }

    /**
     * Passing null makes getCommentList return null instead of an empty list.
     */
    public void setCommentList(List<detailComment> commentList) {
        this.commentList = commentList;
    }

    /**
     * One comment on the report, with id, avatar, name, time and text, all strings.
     */
    public static class detailComment implements Serializable {
        private String commentId;
        /**
         * 评论者头像
         */
        private String commentAvator;
        private String commentName;
        /**
         * Time is kept as a string in whatever format the producer set.
         */
        private String commentTime;
        private String commentText;

        public String getCommentId() {
            return commentId;
        }

        public void setCommentId(String commentId) {
            this.commentId = commentId;
        }

        public String getCommentAvator() {
            return commentAvator;
        }

        public void setCommentAvator(String commentAvator) {
            this.commentAvator = commentAvator;
        }

        public String getCommentName() {
            return commentName;
        }

        public void setCommentName(String commentName) {
            this.commentName = commentName;
        }

        public String getCommentTime() {
            return commentTime;
        }

        public void setCommentTime(String commentTime) {
            this.commentTime = commentTime;
        }

        public String getCommentText() {
            return commentText;
        }

        public void setCommentText(String commentText) {
            this.commentText = commentText;
        }
    }

    /**
     * One supplement to the report, a time and a text, both strings kept as given.
     */
    public static class detailAdd implements Serializable {
        /**
         * 补充时间
         */
        private String addtime;
        /**
         * Text of the supplement, stored without trimming or checks.
         */
        private String addtext;

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public String getAddtext() {
            return addtext;
        }

        public void setAddtext(String addtext) {
            this.addtext = addtext;
        }
    }

}
