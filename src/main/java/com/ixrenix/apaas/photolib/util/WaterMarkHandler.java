/*
 * An abstract, serializable callback whose subclasses produce watermark text on demand through
 * makeWaterMark.
 */
package com.ixrenix.apaas.photolib.util;

import java.io.Serializable;

public abstract class WaterMarkHandler implements Serializable {
    public abstract String makeWaterMark();
}
