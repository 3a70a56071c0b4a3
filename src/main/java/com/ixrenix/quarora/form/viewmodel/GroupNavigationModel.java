/*
 * Plain holder for one navigation group entry: an id, name, title, a PageNavigationModel, an int
 * colour id and a flag, each with a getter and setter and no checks.
 */
package com.ixrenix.quarora.form.viewmodel;

import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel;

public class GroupNavigationModel {
    private int groupid;
    private String groupName;
    private String title;
    private PageNavigationModel pageNavigationModel;
    private int iconColorId;
    /**
     * Boxed and defaulting to false, but the setter accepts null, so getIstiitle can return null
     * and unboxing it would then throw.
     */
    private Boolean istiitle=false;

    public Boolean getIstiitle() {
        return istiitle;
    }

    public void setIstiitle(Boolean istiitle) {
        this.istiitle = istiitle;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public String getTitle(){
        return  this.title;
    }

    public int getGroupid() {
        return groupid;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public PageNavigationModel getPageNavigationModel() {
        return pageNavigationModel;
    }

    public void setPageNavigationModel(PageNavigationModel pageNavigationModel) {
        this.pageNavigationModel = pageNavigationModel;
    }

    public int getIconColorId() {
        return iconColorId;
    }

    public void setIconColorId(int iconColorId) {
        this.iconColorId = iconColorId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String toString() {
        // Only groupid, groupName and title are printed; the navigation model, colour id and flag
        // are left out.
        return "GroupNavigationModel{" +
                "groupid=" + groupid +
                ", groupName='" + groupName + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
