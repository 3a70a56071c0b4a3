/*
 * One operation entry that Gson fills from the "indexs" array of a module's protocol file. query
 * holds key/value pairs.
 */
package com.ixrenix.smart.engine.web.moduleprotocol;

import java.util.List;

public class OperationIndex {
    public String indextag;
    public String url;
    public String externalurl;
    public String location;
    public String path;
    public List<QueryBean> query;

    public class QueryBean {
        public String key;
        public String value;
    }
}
