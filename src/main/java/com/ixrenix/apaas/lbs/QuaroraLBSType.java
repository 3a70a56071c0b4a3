/*
 * Lists the location service variants as constants, which are Serializable.
 */
package com.ixrenix.apaas.lbs;

import java.io.Serializable;

public enum QuaroraLBSType implements Serializable {
    TLBS, AMAP,BDLBS,AMAP_BD_MIX,TLBS_BD_MIX
}
