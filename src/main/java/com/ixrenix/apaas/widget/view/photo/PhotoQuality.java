/*
 * Compression levels, each holding a fileSize number. match takes a level index, not a size: 0 to
 * 5 map to Compress_0 to Compress_5, so match(2) gives Compress_2 with fileSize 90, and any other
 * index gives Compress_No.
 */
package com.ixrenix.apaas.widget.view.photo;

public enum PhotoQuality {
    Compress_0(10),Compress_1(30),Compress_2(90),Compress_3(200),Compress_4(500),Compress_5(1024),Compress_No(2000);
     public int fileSize;
    PhotoQuality(int fileSize) {
        this.fileSize = fileSize;
    }

    public static PhotoQuality match(int fileSize){
        switch (fileSize){
            case 0: return Compress_0;
            case 1: return Compress_1;
            case 2: return Compress_2;
            case 3: return Compress_3;
            case 4: return Compress_4;
            case 5: return Compress_5;
            default:return Compress_No;
        }
    }
}
