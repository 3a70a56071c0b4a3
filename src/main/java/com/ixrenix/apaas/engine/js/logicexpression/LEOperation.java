/*
 * Host callbacks a logic expression may use: page data, unique ids, time and user fields.
 */
package com.ixrenix.apaas.engine.js.logicexpression;

public interface LEOperation {
    public String getPageData(String formID);
    public Long getUniversalUniqueId();
    public String getTrueTime();
    public String getUserInfoFieldValue(String field);
}
