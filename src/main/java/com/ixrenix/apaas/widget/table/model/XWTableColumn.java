package com.ixrenix.apaas.widget.table.model;

import android.view.View;

import com.ixrenix.apaas.base.component.layout.YogaLayoutS;

/** One column of the table: its key and title, configured and computed sizes, and its header and bottom views. */
public class XWTableColumn {
    private String code;
    private String title;
    private int index;
    private int width;
    private int configWidth;
    private int configHeight;
    private int flex;
    private int minWidth;
    private int maxWidth;
    private View headView;
    private View bottomView;
    private YogaLayoutS.LayoutParams layoutParams;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getConfigWidth() { return configWidth; }
    public void setConfigWidth(int configWidth) { this.configWidth = configWidth; }
    public int getConfigHeight() { return configHeight; }
    public void setConfigHeight(int configHeight) { this.configHeight = configHeight; }
    public int getFlex() { return flex; }
    public void setFlex(int flex) { this.flex = flex; }
    public int getMinWidth() { return minWidth; }
    public void setMinWidth(int minWidth) { this.minWidth = minWidth; }
    public int getMaxWidth() { return maxWidth; }
    public void setMaxWidth(int maxWidth) { this.maxWidth = maxWidth; }
    public View getHeadView() { return headView; }
    public void setHeadView(View headView) { this.headView = headView; }
    public View getBottomView() { return bottomView; }
    public void setBottomView(View bottomView) { this.bottomView = bottomView; }
    public YogaLayoutS.LayoutParams getLayoutParams() { return layoutParams; }
    public void setLayoutParams(YogaLayoutS.LayoutParams layoutParams) { this.layoutParams = layoutParams; }
}
