/*
 * Carries the state of one control callback to the handlers that act on it: a handler id, trigger
 * and raw-value control codes, an EventBean, an opaque span probe, action codes to filter out,
 * DataVM rows to write back, and a free-form user-info map. The strings start as "" and the other
 * fields start null. The list and map fields are created only when the first item is added, so
 * their getters can return null until then. getHandlerId is the lookup to use when the id may come
 * either from the setter or from the EventTriggerBean.
 */
package com.ixrenix.apaas.base.component.context;

import android.text.TextUtils;

import com.ixrenix.apaas.base.component.bean.EventTriggerBean;
import com.ixrenix.apaas.base.component.bizuiengine.bean.EventBean;
import com.ixrenix.apaas.base.component.vm.DataVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 控件回调时间判断和数据载体
 * 1，部分控件回调时间中，需要根据不同的状态进行不同的处理。
 * 2，部分控件回调事件中，可能需要传递一些数据。
 */
public class EventContext {

    private String handlerID = "";
    private String triggerCtrlCode = "";
    private String rawValueCtrlCode = "";
    private Object spanProbe;
    private EventBean eventBean;
    private List<String> filterActionCodes;
    private EventTriggerBean eventTriggerBean;
    private List<DataVM> params2;
    private Map<String, Object> userInfo;

    public EventContext() {}

    public EventContext (EventTriggerBean eventTriggerBean) {
        this.eventTriggerBean = eventTriggerBean;
    }

    public EventContext(String handlerID) {
        setHandlerID(handlerID);
    }

    /**
     * Prefers the explicitly set id and falls back to the trigger bean's handler, so it never
     * returns null. new EventContext("h1") gives "h1". new EventContext(bean) gives
     * bean.getHandler(), or "" when that is null. Setting the id to null or "" also makes it fall
     * through to the bean.
     */
    public String getHandlerId() {
        if(!TextUtils.isEmpty(this.getHandlerID())) {
            return this.getHandlerID();
        }
        if (eventTriggerBean!= null && eventTriggerBean.getHandler() != null) {
            return eventTriggerBean.getHandler();
        }
        return "";
    }

    /**
     * 用于单表控件回写数据到选择页面
     */
    public List<DataVM> getParams2() {
        return this.params2;
    }

    /**
     * 用于单表控件回写数据到选择页面
     */
    public <T extends DataVM> void addParams(List<T> params){
        // A null or empty list is ignored, so getParams2 stays null until rows arrive. The list it
        // returns is the stored one, not a copy, so callers can add to it directly.
        if(params != null && params.size() > 0) {
            if(this.getParams2() == null){
                this.params2 = new ArrayList<>();
            }
            this.getParams2().addAll(params);
        }
    }

    public Map<String, Object> getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(Map<String, Object> userInfo) {
        this.userInfo = userInfo;
    }

    public void appendUserInfo(Map<String, Object> userInfo) {
        if(userInfo == null ){
            return;
        }

        // When there is no map yet, the given map itself is kept rather than copied, so later
        // appends also change the caller's map.
        if(this.userInfo != null){
            this.userInfo.putAll(userInfo);
        } else {
            this.setUserInfo(userInfo);
        }
    }

    public void appendUserInfo(String key ,Object value) {
        if(this.userInfo == null){
            this.userInfo = new HashMap<>();
        }
        this.userInfo.put(key, value);
    }

    public Object getUserInfoWithKey(String key){
        if(this.userInfo != null){
            return this.userInfo.get(key);
        }
        return null;
    }

    public void setHandlerID(String handlerID) {
        this.handlerID = handlerID;
    }

    public String getHandlerID() {
        return handlerID;
    }

    public void setTriggerCtrlCode(String code) {
        this.triggerCtrlCode = code;
    }
    public String getTriggerCtrlCode() {
        return triggerCtrlCode;
    }

    public String getRawValueCtrlCode() {
        return rawValueCtrlCode;
    }

    public void setRawValueCtrlCode(String rawValueCtrlCode) {
        this.rawValueCtrlCode = rawValueCtrlCode;
    }

    public List<String> getFilterActions() {
        // Returns a fresh copy so a caller's changes do not alter the stored filter list; null
        // means no action was ever added.
        if (this.filterActionCodes == null) {
            return null;
        }
        return new ArrayList<>(this.filterActionCodes);
    }

    /**
     * 用于根据条件处理，不走这个口的handler
     */
    public void addFilterAction(String action) {
        if (this.filterActionCodes == null) {
            this.filterActionCodes = new ArrayList<>();
        }
        // Duplicates are kept, in the order of the calls.
        this.filterActionCodes.add(action);
    }

    /**
     * 用于spanInject 跨度传递任务
     */
    public <T> void setSpanProbe(T obj){
        this.spanProbe = obj;
    }

    public <T> T getSpanProbe(){
        // The cast is unchecked, so a wrong T only fails with a ClassCastException where the
        // caller assigns the result.
        if(this.spanProbe != null){
            return (T)this.spanProbe;
        }
        return null;
    }

    /**
     * 用于消息处理的eventbean的传递
     */
    public void setEventBean(EventBean eventBean) {
        this.eventBean = eventBean;
    }

    public EventBean getEventBean() {
        return this.eventBean;
    }
}
