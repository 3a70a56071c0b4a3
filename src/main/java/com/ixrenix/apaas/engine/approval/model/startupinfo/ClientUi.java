/*
 * Describes the client page bound to a process: page code, control manager, submit button code,
 * and the business object name and property name. Gson fills these by exact lowercase field name,
 * because the fields carry no annotations.
 */
package com.ixrenix.apaas.engine.approval.model.startupinfo;

public class ClientUi {

    private String pagecode;
    private String controlmanager;
    private String submitbuttoncode;
    private String businessobjname;
    private String businessobjpropertyname;

    public ClientUi() {
    }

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
