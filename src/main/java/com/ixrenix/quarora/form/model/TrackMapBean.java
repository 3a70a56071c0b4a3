/*
 * Parses a track map control's "template" array into TemplateData objects and lets callers find
 * the code of a named control inside a template point's content layout. getCtrlCode walks the
 * templates whose data key matches, uses getPoint to pick the first point of the requested type,
 * and searches that point's layout by control name.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.quarora.track.bean.TemplateData;

import java.util.ArrayList;
import java.util.List;

public class TrackMapBean extends ControlBean {

    /**
     * Null when the JSON has no "template" key. It is set only by the constructor.
     */
    public TemplateData[] template;

    /**
     * Returns the first point whose type equals pointType, or null if the array is null or empty,
     * pointType is null, or nothing matches. Calling equals on pointType means a point with a null
     * type is skipped rather than throwing.
     */
    private TemplateData.Point getPoint(TemplateData.Point[] points,String pointType){
        TemplateData.Point tempPoint = null;
        if(points==null||points.length==0||pointType==null){
            return tempPoint;
        }
        for (TemplateData.Point point : points) {
            if (pointType.equals(point.getType())) {
                tempPoint = point;
                break;
            }
        }
        return tempPoint;
    }

    public TrackMapBean(JsonObject jsonObject) {
        super(jsonObject);
        if(jsonObject.has("template")) {
            List<TemplateData> templateDatas=new ArrayList<>();
            JsonArray jsonArray = jsonObject.get("template").getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                TemplateData t = new TemplateData();
                t.setValuesByJson(jsonArray.get(i).getAsJsonObject(), this);
                templateDatas.add(t);
            }
            // Passing an empty array lets toArray allocate one of the right size.
            template= (TemplateData[]) templateDatas.toArray(new TemplateData[]{});
        }
    }

    /**
     * Returns null when there are no templates, datakey is null, or no matching template has a
     * point of that type. Example: templates A and B both have datakey "x"; A lacks the point and
     * is skipped; B has it, so B's layout decides. If B's layout lacks ctrlName, the method
     * returns null at once, without looking at later templates.
     */
    public String getCtrlCode(String datakey,String pointType,String ctrlName){
        String ctrlCode=null;
        if(template!=null&&template.length!=0&&datakey!=null){
            for (TemplateData templateData : template) {
                if (datakey.equals(templateData.getDatakey())) {
                    TemplateData.Point point = getPoint(templateData.getPoints(), pointType);
                    if (point!=null){
                        // A found point must have a non-null content layout, or this line throws
                        // NullPointerException.
                        ViewBean viewBean=point.getContentlayout().findModelWithName(ctrlName);
                        if(viewBean==null){
                            return ctrlCode;
                        }
                       return viewBean.getCode();
                    }
                }
            }
        }
        return ctrlCode;
    }


}
