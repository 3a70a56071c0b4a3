// The blur check's result: the engine's blur value, the engine's state text and "模糊"/"清晰".
package com.ixrenix.enginesdk.model;

public class BlurData {
    private String blur;
    private String statu;
    private String desc;

    public String getBlur() { return blur; }
    public void setBlur(String blur) { this.blur = blur; }
    public String getStatu() { return statu; }
    public void setStatu(String statu) { this.statu = statu; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
}
