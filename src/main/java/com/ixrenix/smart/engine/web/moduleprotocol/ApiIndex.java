/*
 * One API entry that Gson fills from the "apis" array of a module's apiprotocol file. The request
 * half holds query and body parameters, and body parameters can nest children through properties.
 * The response half lists the returned data fields.
 */
package com.ixrenix.smart.engine.web.moduleprotocol;

import java.util.List;

public class ApiIndex {
    public String path;
    public String apitag;
    public String description;
    public String method;
    public String status;
    public Request request;
    /**
     * Gson matches on field names, so this field is filled only from a JSON key spelled "respose".
     */
    public Response respose;


    public class Request {
        public List<Query> query;
        public List<Body> body;

        public class Query {
            public String key;
            public String field_type;
            public String description;
            public String not_null;
        }

        public class Body {
            public String key;
            public String field_type;
            public String description;
            public String not_null;
            /**
             * A nested body parameter has the same shape as its parent, so object parameters can
             * go to any depth.
             */
            public List<Body> properties;
        }
    }

    public class Response {
        public List<Data> data;

        public class Data {
            public String key;
            public String field_type;
            public String description;

        }
    }
}
