/*
 * Wraps a list of ImageUri so the whole list can travel as one Serializable intent extra.
 */
package com.ixrenix.apaas.photolib.core;

import java.io.Serializable;
import java.util.List;

public class ImageUriParams implements Serializable {

    public List<? extends ImageUri> uris;
    private static final long serialVersionUID = 1L;

    public ImageUriParams(List<? extends ImageUri> uris) {
        this.uris = uris;
    }
}
