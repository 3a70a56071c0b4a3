/*
 * Holds one stored offline request: its row id, creation time in milliseconds, the function type
 * that OfflineQueue's task switches on to pick an API call, the request state and the request
 * parameters as JSON. OfflineQueue builds these from query rows and reads state, function type and
 * JSON when replaying.
 */
package net.dalrezo.aidetect.offline;

/**
 * 离线请求数据
 */
public class OfflineQueueBean {
    private int id;
    private long createTime;
    private String functionType;
    private int requestState;
    private String paramJson;

    /**
     * Leaves id at its default 0, for a request without a stored row id.
     */
    public OfflineQueueBean(long createTime, String functionType, int requestState, String paramJson) {
        this.createTime = createTime;
        this.functionType = functionType;
        this.requestState = requestState;
        this.paramJson = paramJson;
    }
    /**
     * Form list2bean uses, carrying the row's stored _id.
     */
    public OfflineQueueBean(int id, long createTime, String functionType, int requestState, String paramJson) {
        this.id = id;
        this.createTime = createTime;
        this.functionType = functionType;
        this.requestState = requestState;
        this.paramJson = paramJson;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getFunctionType() {
        return functionType;
    }

    public void setFunctionType(String functionType) {
        this.functionType = functionType;
    }

    public int getRequestState() {
        return requestState;
    }

    public void setRequestState(int requestState) {
        this.requestState = requestState;
    }

    public String getParamJson() {
        return paramJson;
    }

    public void setParamJson(String paramJson) {
        this.paramJson = paramJson;
    }
}
