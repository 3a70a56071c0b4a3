package com.ixrenix.quarora.apaas.ui.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ixrenix.quarora.form.viewmodel.GroupNavigationModel;

/**
 * Adds a local add-group flag and maps the title check to an adapter item type.
 */
public class NewGroupNavigationModel extends GroupNavigationModel implements MultiItemEntity {
    public boolean isAddGroup(){
        return isAddGroup;
    }
    public void setAddGroup(boolean addGroup) {
        isAddGroup = addGroup;
    }

    /**
     * Never filled from the parent model; only setAddGroup changes it.
     */
    public boolean isAddGroup = false;//本地写死

    @Override
    public int getItemType() {
        // Title rows give type 0 and all other rows give type 1, which lets the adapter pick a
        // layout per row.
        if (!getIstiitle()){
            return 1;
        }else{
            return 0;
        }
    }
}
