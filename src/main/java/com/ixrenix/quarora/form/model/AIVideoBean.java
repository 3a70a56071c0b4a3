/*
 * Reads the settings of an AI video control (source, compression, HTML opening mode, playback and
 * maximum duration) from its JSON node, storing each string unchanged.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class AIVideoBean extends ControlBean {
    public String source;//视频来源
    public String compression;//视频压缩
    public String htmlOpenType;//html打开方式
    public String playvideo;//视频播放
    public String maxduration;//视频最长时长

    public AIVideoBean(JsonObject json) {
        super(json);
        source = getJsonStr(json,"source");
        compression = getJsonStr(json,"compression");
        htmlOpenType = getJsonStr(json,"htmlopentype");
        playvideo = getJsonStr(json,"playvideo");
        maxduration = getJsonStr(json,"maxduration");
    }

}
