/*
 * Holds the page code, control manager, submit button code and business object name and property
 * name for one client UI; UiConfig keeps one for mobile and one for web.
 */
package com.ixrenix.apaas.engine.newapproval.model.startupinfo;

public class ClientUi {
    /**
     * No SerializedName, so JSON keys must match these lowercase field names exactly.
     */
    private String pagecode;
    private String controlmanager;
    private String submitbuttoncode;
    private String businessobjname;
    private String businessobjpropertyname;

    public String getPagecode() {
        return pagecode;
    }

    public String getControlmanager() {
        return controlmanager;
    }

    public String getSubmitbuttoncode() {
        return submitbuttoncode;
    }

    public String getBusinessobjname() {
        return businessobjname;
    }

    public String getBusinessobjpropertyname() {
        return businessobjpropertyname;
    }
}
