/*
 * Serializable ImageUri carrying detection outcomes; detectResult and priceResult start as empty
 * strings rather than null, while the other added fields keep Java defaults.
 */
package com.ixrenix.quarora.bean;

import com.ixrenix.apaas.photolib.core.ImageUri;

import java.io.Serializable;

public class AIImageUri extends ImageUri implements Serializable {
    public boolean isFake;
    public String identityId;
    public boolean isQualified;//是否检测合格
    public String unqualifiedReason;//不合格原因
    public String controlType;//识别类型
    public String detectResult = "";//AI判定结果 MT:美图
    public String priceResult = "";//智能贴标结果 PASS：通过；NOPASS：不通过。
    public int detectStatus;

}
