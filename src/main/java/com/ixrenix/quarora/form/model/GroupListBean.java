/*
 * Reads a list-style control from its JSON description: a paging flag plus an optional "link"
 * array whose elements are each copied into a string map keyed by that element's own JSON keys.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupListBean extends ControlBean {
    public String pageable;//1是0否
    public List<Map<String, String>> link;

    public GroupListBean(JsonObject jsonObject) {
        super(jsonObject);
        // "1" is passed as getJsonStr's fallback, which is meant to turn paging on when the key is
        // absent.
        pageable = getJsonStr(jsonObject, "pageable", "1");
        // link stays null when the key is absent. When it is present, link becomes a list, which
        // is empty if the array is empty.
        if(jsonObject.has("link")){
            JsonArray linkArray = jsonObject.get("link").getAsJsonArray();
            link = new ArrayList<>();
            if(linkArray==null)
                return;
            for(int i=0;i<linkArray.size();i++){
                // Gson's getAsJsonObject throws IllegalStateException for any element that is not
                // an object, which aborts construction.
                JsonObject linkJson = linkArray.get(i).getAsJsonObject();
                Map<String, String> linkMap = new HashMap<>();
                Iterator<String> iterator = linkJson.keySet().iterator();
                while (iterator.hasNext()){
                    String key = iterator.next();
                    String value = getJsonStr(linkJson, key);
                    linkMap.put(key, value);
                }
                link.add(linkMap);
            }
        }
    }
}
