package net.dalrezo.aidetect.bean;

import com.ixrenix.enginesdk.http.reqt.BizLogRequest;

/**
 * One row of the business_log table: a business log with its row id.
 */
public class BusinessLogInfo extends BizLogRequest.BizLog {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
