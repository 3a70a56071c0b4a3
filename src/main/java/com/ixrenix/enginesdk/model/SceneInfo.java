// The scene detection's result: the image's size, distance and vision flag, and the scenes found.
package com.ixrenix.enginesdk.model;

import java.util.List;

public class SceneInfo {
    private ImageInfoDTO imageInfo;
    private List<SceneInfos> sceneInfos;

    public ImageInfoDTO getImageInfo() { return imageInfo; }
    public void setImageInfo(ImageInfoDTO imageInfo) { this.imageInfo = imageInfo; }
    public List<SceneInfos> getSceneInfos() { return sceneInfos; }
    public void setSceneInfos(List<SceneInfos> sceneInfos) { this.sceneInfos = sceneInfos; }

    public static class ImageInfoDTO {
        private String width;
        private String height;
        private String distance;
        private int isVision;

        public ImageInfoDTO(String width, String height) {
            this.width = width;
            this.height = height;
        }

        public String getDistance() { return distance; }
        public void setDistance(String distance) { this.distance = distance; }
        public void setIsVision(int isVision) { this.isVision = isVision; }
    }
}
