/*
 * Parses a segmented tab board: an optional colour, a divider-hiding flag and one FormTabCardBean
 * per entry of the cards array. Before each card is built, its JSON is typed tabboardcontent in
 * place. It also gets flex 1 and an empty functioncode when those keys are absent, so every card
 * reaches FormTabCardBean with both keys set.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分段控件
 */
public class FormTabBoardBean extends ControlBean {
    public List<FormTabCardBean> cardLayoutBeans = new ArrayList<>();
    public String color;
    public boolean hidedivider = false;

    public FormTabBoardBean(JsonObject json) {
        super(json);
        try {
            if (json.has("color")) {
                color = getJsonStr(json, "color");
            }
            //分栏标识线
            if (json.has("hidedivider")) {
                // Only the string 1 hides the divider; any other value leaves it shown.
                hidedivider = "1".equals(getJsonStr(json, "hidedivider"));
            }

            if (json.has("cards")) {
                JsonArray cardsArr = json.get("cards").getAsJsonArray();
                for (JsonElement jsonElement : cardsArr) {
                    JsonObject cardObj = jsonElement.getAsJsonObject();
                    cardObj.addProperty("type", "tabboardcontent");
                    if (!cardObj.has("flex")) {
                        cardObj.addProperty("flex", 1);
                    }
                    if (!cardObj.has("functioncode")) {
                        cardObj.addProperty("functioncode", "");
                    }
                    cardLayoutBeans.add(new FormTabCardBean(cardObj));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
