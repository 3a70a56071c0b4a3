/*
 * Callback pair that binds group data and child data into a SectionContentViewHolder; sectionNum
 * is passed along with the group and child positions.
 */
package com.ixrenix.apaas.sectionlist.holder;

import com.ixrenix.apaas.sectionlist.bean.ChildData;
import com.ixrenix.apaas.sectionlist.bean.ParentData;

/**
 * 数据绑定回调
 */

public interface SectionCallback {
    void onBindGroupHolder(SectionContentViewHolder contentViewHolder, int groupPosition, int sectionNum, ParentData parent);

    void onBindChildHolder(SectionContentViewHolder contentViewHolder, int groupPosition, int childPosition, int sectionNum, ChildData child);
}
