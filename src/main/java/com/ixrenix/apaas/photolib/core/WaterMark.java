/*
 * Serializable watermark settings carried by each ImageUri: description, composite, position and
 * style strings, a WaterMarkBean and an albumFree flag.
 */
package com.ixrenix.apaas.photolib.core;

import com.ixrenix.apaas.photolib.camerax.WaterMarkBean;

import java.io.Serializable;

public class WaterMark implements Serializable{

    public String waterMarkDes;

    public String waterMarkComposite;

    public String waterMarkPosition;
    public String waterMarkStyle;

    public WaterMarkBean waterMarkBean;

    public Boolean albumFree;
}
