/*
 * Mutable holder pairing an interface type with its parameter map. AICall reads both once when it
 * is constructed. A request made with the no-argument constructor keeps both null until the
 * setters run.
 */
package com.ixrenix.enginesdk.manager;

import com.ixrenix.enginesdk.model.InterfaceTypeEnum;

import java.util.HashMap;

/**
 * AI请求
 */
public class AIRequest {
    private InterfaceTypeEnum request;
    private HashMap<String, Object> params;

    public AIRequest() {
    }

    public AIRequest(InterfaceTypeEnum request, HashMap<String, Object> params) {
        this.request = request;
        this.params = params;
    }

    public InterfaceTypeEnum getRequest() {
        return request;
    }

    public void setRequest(InterfaceTypeEnum request) {
        this.request = request;
    }

    /**
     * Returns the stored map itself, not a copy.
     */
    public HashMap<String, Object> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }
}
