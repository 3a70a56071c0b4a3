/*
 * Reads one map-pin template from a Gson JsonObject into flat string settings, an array of inner
 * Point entries and an array of EventTriggerBean triggers. setValuesByJson is the only parser: it
 * copies the scalar keys through WidgetUtil.getJsonStr, builds each Point's content layout through
 * the supplied ViewBean, and wraps each eventlist element in an EventTriggerBean. The @Expose
 * marks mean that a Gson instance configured to honour them will serialize these fields. Until
 * setValuesByJson or a setter runs, points and eventlist stay null.
 */
package com.ixrenix.quarora.track.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.ixrenix.apaas.base.component.bean.EventTriggerBean;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.widget.util.WidgetUtil;

import java.util.ArrayList;
import java.util.List;

public class TemplateData {
    @Expose
    private String name;
    @Expose
    private String datakey;
    @Expose
    private String icon;
    @Expose
    private String title;
    @Expose
    private String color;
    @Expose
    private String countable;
    @Expose
    private Point[] points;
    @Expose
    private EventTriggerBean[] eventlist;
    @Expose
    private String linehidden;
    @Expose
    private String tophidden;
    @Expose
    private String navilinetype;
    @Expose
    private String starticon;
    @Expose
    private String endicon;

    /**
     * Inner (non-static) class, so every Point belongs to an enclosing TemplateData;
     * setValuesByJson creates them through its implicit this.
     */
    public class Point {
        @Expose
        private String type;
        @Expose
        private String icon;
        @Expose
        private String zindex;
        @Expose
        private ViewBean contentlayout;
        /**
         * Kept as the raw JSON string. isAttendance is true only for exactly "1", so "0", "true"
         * and null all read as false.
         */
        @Expose
        private String isattendance;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getZindex() {
            return zindex;
        }

        public void setZindex(String zindex) {
            this.zindex = zindex;
        }

        public ViewBean getContentlayout() {
            return contentlayout;
        }

        public boolean isAttendance() {
            return "1".equals(isattendance);
        }
    }

    /**
     * Each call reassigns every string field from the JSON. A reused instance therefore keeps none
     * of its earlier values for these keys, while points and eventlist change only when their keys
     * are present.
     */
    public void setValuesByJson(JsonObject jsonObject, ViewBean component) {
        name = WidgetUtil.getJsonStr(jsonObject, "name");
        datakey = WidgetUtil.getJsonStr(jsonObject, "datakey");
        icon = WidgetUtil.getJsonStr(jsonObject, "icon");
        title = WidgetUtil.getJsonStr(jsonObject, "title");
        color = WidgetUtil.getJsonStr(jsonObject, "color");
        countable = WidgetUtil.getJsonStr(jsonObject, "countable");
        linehidden = WidgetUtil.getJsonStr(jsonObject, "linehidden");
        tophidden = WidgetUtil.getJsonStr(jsonObject, "tophidden");
        starticon = WidgetUtil.getJsonStr(jsonObject, "starticon");
        endicon = WidgetUtil.getJsonStr(jsonObject, "endicon");
        navilinetype = WidgetUtil.getJsonStr(jsonObject, "navilinetype");

        // The try covers only the points block. If "points" is not an array, or an element is not
        // an object, getAsJsonArray or getAsJsonObject throws. The stack trace is printed,
        // this.points keeps its previous value because it is assigned only after the loop ends,
        // and parsing goes on to eventlist.
        try {
            // Gson's get returns null only for a missing key. An explicit JSON null yields
            // JsonNull, which passes this check and then throws inside the try.
            if (jsonObject.get("points") != null) {
                List points = new ArrayList();
                JsonArray jsonArray = jsonObject.get("points").getAsJsonArray();
                for (int i = 0; i < jsonArray.size(); i++) {
                    Point point = new Point();
                    JsonObject jo = jsonArray.get(i).getAsJsonObject();
                    point.icon = WidgetUtil.getJsonStr(jo, "icon");
                    point.isattendance = WidgetUtil.getJsonStr(jo, "isattendance");
                    point.type = WidgetUtil.getJsonStr(jo, "type");
                    point.zindex = WidgetUtil.getJsonStr(jo, "zindex");
                    if (jo.get("contentlayout") != null) {
                        // component serves both as the factory and as the parent argument for the
                        // nested layout. A point without "contentlayout" keeps a null layout.
                        point.contentlayout = component.createViewBean(jo.get("contentlayout").getAsJsonObject(), component);
                    }
                    points.add(point);
                }
                // toArray with a zero-length seed gives an exactly sized array. Three JSON points
                // give length 3, and "points": [] gives an empty array rather than null.
                this.points = (Point[]) points.toArray(new Point[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike points, this block has no try, so a malformed eventlist throws out of
        // setValuesByJson to the caller after the scalar fields and points are already set.
        if (jsonObject.get("eventlist") != null) {
            List eventlist = new ArrayList();
            JsonArray jsonArray = jsonObject.get("eventlist").getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jo = jsonArray.get(i).getAsJsonObject();
                EventTriggerBean eventTrigger = new EventTriggerBean(jo);
                eventlist.add(eventTrigger);
            }
            this.eventlist = (EventTriggerBean[]) eventlist.toArray(new EventTriggerBean[0]);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDatakey() {
        return datakey;
    }

    public String getIcon() {
        return icon;
    }

    public void setDatakey(String datakey) {
        this.datakey = datakey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getColor() {
        return color;
    }

    public String getCountable() {
        return countable;
    }

    public Point[] getPoints() {
        return points;
    }

    public void setPoints(Point[] points) {
        this.points = points;
    }

    public EventTriggerBean[] getEventlist() {
        return eventlist;
    }

    public void setEventlist(EventTriggerBean[] eventlist) {
        this.eventlist = eventlist;
    }

    public String getStarticon() {
        return starticon;
    }

    public String getEndicon() {
        return endicon;
    }

    public String getLinehidden() {
        return linehidden;
    }


    public String getTophidden() {
        return tophidden;
    }

    public String getNavilinetype() {
        return navilinetype;
    }

    public void setNavilinetype(String navilinetype) {
        this.navilinetype = navilinetype;
    }
}
