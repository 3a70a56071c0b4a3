/*
 * Mutable holder for a boolean flag, a blur score and a list of LineData. The list starts as an
 * empty ArrayList, so addList works without any setup.
 */
package net.dalrezo.aidetect.utils;

import java.util.ArrayList;
import java.util.List;

public class LeanResult {
    private boolean sate;
    private float blurScore;
    private List<LineData> list = new ArrayList<>();

    public boolean isSate() {
        return sate;
    }

    public void setSate(boolean sate) {
        this.sate = sate;
    }

    public float getBlurScore() {
        return blurScore;
    }

    public void setBlurScore(float blurScore) {
        this.blurScore = blurScore;
    }

    public List<LineData> getList() {
        return list;
    }

    public void setList(List<LineData> list) {
        this.list = list;
    }

    /**
     * setList stores the given list object itself, so later additions land in the caller's list;
     * after setList(null), additions are silently dropped.
     */
    public void addList(LineData data){
        if (list != null){
            list.add(data);
        }
    }
}
