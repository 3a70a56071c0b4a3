/*
 * Photo origins keyed by an int code. match scans every constant for that code, so match(1) gives
 * Album, and an unknown code such as 7 falls back to Camera.
 */
package com.ixrenix.apaas.widget.view.photo;

public enum PhotoSource {
    Camera(0),Album(1),All(2);
    int value;

    PhotoSource(int value) {
        this.value = value;
    }

    public static PhotoSource match(int value){
        PhotoSource[] sourceArr = PhotoSource.values();
        for(PhotoSource photoSource:sourceArr){
            if(photoSource.getValue()==value){
                return photoSource;
            }
        }
        return Camera;
    }

    public int getValue(){
        return value;
    }
}
