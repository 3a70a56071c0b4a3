/*
 * Wraps a list of ImageUri items in one Serializable object; the constructor stores the list
 * reference as given, without copying.
 */
package com.ixrenix.quarora.bean;

import com.ixrenix.apaas.photolib.core.ImageUri;

import java.io.Serializable;
import java.util.List;

public class AIImageUriParams implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<? extends ImageUri> uris;

    public AIImageUriParams(List<? extends ImageUri> uris) {
        this.uris = uris;
    }


}
