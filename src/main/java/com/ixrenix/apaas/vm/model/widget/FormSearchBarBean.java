/*
 * Holds a search box control's history switch, read from the historyenable key, alongside the
 * fields ControlBean parses.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

/**
 * 搜索框
 */
public class FormSearchBarBean extends ControlBean {
   public String historyEnable;

   public FormSearchBarBean(JsonObject json) {
      super(json);
      historyEnable=getJsonStr(json,"historyenable");
   }
}
