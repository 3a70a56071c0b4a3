/*
 * Serializable record for one picture or clip: remote URL, local and album paths, watermark
 * settings, timing and location; lists of it travel between screens inside ImageUriParams.
 */
package com.ixrenix.apaas.photolib.core;

import com.ixrenix.apaas.lbs.location.LocationValue;

import java.io.Serializable;

public class ImageUri implements Serializable {

    public String fileName;

    public String httpUrl;

    public String localPath;

    public String albumlocalPath;

    public String thumbnailSize;

    public Boolean isDamage = false;

    public String isTrick = "";

    public WaterMark waterMark = new WaterMark();

    public String createtime;

    public String stroges = "";

    public String title = "";

    public long duration = 0;

    public LocationValue locationValue = null;
}
