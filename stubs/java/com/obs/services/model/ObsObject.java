// Stand-in for the Huawei OBS SDK for Android com.obs.services.model.ObsObject.
package com.obs.services.model;

import java.io.InputStream;

public class ObsObject {
    private final InputStream content;

    public ObsObject(InputStream content) { this.content = content; }

    public InputStream getObjectContent() { return content; }
}
