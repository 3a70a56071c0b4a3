/*
 * Holds a store recognition result as a list of result strings plus detail entries, each with a
 * class label and a confidence. The label uses Gson's SerializedName so the JSON key "class", a
 * Java keyword, binds to classX.
 */
package com.ixrenix.enginesdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreData {
    /**
     * Field names are all lowercase while the accessors are camel-cased. Gson binds by field name,
     * so incoming keys must be resultlist and resultdetaillist.
     */
    private List<String> resultlist;
    private List<ResultdetailListDTO> resultdetaillist;

    public List<String> getResultList() {
        return resultlist;
    }

    public void setResultList(List<String> resultList) {
        this.resultlist = resultList;
    }

    public List<ResultdetailListDTO> getResultdetailList() {
        return resultdetaillist;
    }

    public void setResultdetailList(List<ResultdetailListDTO> resultdetaillist) {
        this.resultdetaillist = resultdetaillist;
    }

    public static class ResultdetailListDTO {
        @SerializedName(value = "class")
        private String classX;
        /**
         * Primitive float, so an absent confidence reads as 0.0.
         */
        private float confidence;

        public float getConfidence() {
            return confidence;
        }

        public void setConfidence(float confidence) {
            this.confidence = confidence;
        }

        public String getClassX() {
            return classX;
        }

        public void setClassX(String classX) {
            this.classX = classX;
        }


    }
}
