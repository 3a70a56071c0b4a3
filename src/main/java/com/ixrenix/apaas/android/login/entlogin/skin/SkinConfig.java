/*
 * Gson model of a skin configuration: a list of skins, each a flat string-to-string map, plus the
 * name of the default skin. SerializedName pins the JSON keys, so renaming a field does not change
 * the format that is read.
 */
package com.ixrenix.apaas.android.login.entlogin.skin;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class SkinConfig {
    /**
     * Stays null when the JSON has no "skin" key; the same holds for defaultSkin.
     */
    @SerializedName("skin")
    private List<Map<String, String>> skin;

    @SerializedName("defaultSkin")
    private String defaultSkin;

    public void setSkin(List<Map<String, String>> skin) {
        this.skin = skin;
    }

    public List<Map<String, String>> getSkin() {
        return skin;
    }

    public void setDefaultSkin(String defaultSkin) {
        this.defaultSkin = defaultSkin;
    }

    public String getDefaultSkin() {
        return defaultSkin;
    }
    /**
     * Each value is wrapped in single quotes, and the list is printed through its own toString.
     */
    @Override
    public String toString() {
        return "SkinConfig{" +
                "skin = '" + skin + '\'' +
                ",defaultSkin = '" + defaultSkin + '\'' +
                "}";
    }
}
