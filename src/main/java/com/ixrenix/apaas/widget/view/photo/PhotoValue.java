/*
 * Grid item that wraps one ImageUri, with an always empty title. getIcon and getImageUri return
 * the same instance, and the no-arg constructor wraps a new ImageUri, so that path never yields
 * null.
 */
package com.ixrenix.apaas.widget.view.photo;

import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.widget.view.gridview.GridViewBaseAdapter;

public class PhotoValue implements GridViewBaseAdapter.GridItem{

    private final ImageUri imageUri;

    public PhotoValue(ImageUri imageUri){
        this.imageUri=imageUri;
    }

    public PhotoValue() {
        this(new ImageUri());
    }

    public ImageUri getImageUri(){
        return imageUri;
    }

    @Override
    public String getTitle() {
        return "";
    }
    @Override
    public ImageUri getIcon(){
        return imageUri;
    }
}
