/*
 * Extends the view model with the entries listed under "eventlist", each wrapped as an
 * EventTriggerBean, and finds one of them by its trigger name.
 */
package com.ixrenix.apaas.base.component.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ControlBean extends ViewBean {
    public List<EventTriggerBean> eventList = new ArrayList<>();
    public ControlBean(JsonObject jsonValue) {
        super(jsonValue);

        // Without "eventlist" the list stays empty, and each array element is read as an object.
        if(jsonValue.has("eventlist")) {
            JsonArray eventArray = jsonValue.get("eventlist").getAsJsonArray();

            for (int i=0;i<eventArray.size();i++){
                EventTriggerBean bean = new EventTriggerBean(eventArray.get(i).getAsJsonObject());
                eventList.add(bean);
            }
        }
    }

    public EventTriggerBean getOnloadEvent() {
        return getEventWithTrigger("onload");
    }

    public EventTriggerBean getOnValueChangeEvent(){
        return getEventWithTrigger("onvaluechange");
    }

    /**
     * Linear search that returns the first entry whose trigger equals name, or null if none does.
     * Later entries with the same trigger are never returned.
     */
    public EventTriggerBean getEventWithTrigger(String name){
        for (EventTriggerBean bean: this.eventList) {
            if (bean.getTrigger().equals(name)) {
                return bean;
            }
        }
        return null;
    }

}
