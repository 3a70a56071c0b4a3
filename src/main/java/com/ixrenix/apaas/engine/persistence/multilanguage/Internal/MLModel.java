/*
 * Root object of the dictionary JSON; Gson fills the "languages" array, which CommonMLT iterates
 * to build its lookup map.
 */
package com.ixrenix.apaas.engine.persistence.multilanguage.Internal;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MLModel {

    //语言字典
    @SerializedName("languages")
    private ArrayList<Language> languages;

    public ArrayList<Language> getLanguages() {
        return languages;
    }

}
