/*
 * Holds one detected scene, its name, an area and a location given as a list of float lists, as a
 * plain mutable bean.
 */
package com.ixrenix.enginesdk.model;

import java.util.List;

public class SceneInfos {

    private String sceneName;
    private float area;
    private List<List<Float>> location;

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    /**
     * Returns the primitive float boxed as Float, so the result is never null; an unset area reads
     * as 0.0.
     */
    public Float getArea() {
        return area;
    }

    public void setArea(float area) {
        this.area = area;
    }
    public List<List<Float>> getLocation() {
        return location;
    }

    public void setLocation(List<List<Float>> location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "SceneInfos{" +
                "sceneName='" + sceneName + '\'' +
                ", area=" + area +
                '}';
    }
}
