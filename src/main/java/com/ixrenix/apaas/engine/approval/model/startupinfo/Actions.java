/*
 * Holds, for each process action (submit, apply, withdraw, abandon and delete), a logic method
 * code and a module code that name the business logic to run. There are no setters and no
 * @SerializedName, so Gson fills instances through the no-arg constructor. JSON keys must match
 * these all-lowercase field names exactly, and a missing key leaves its getter returning null.
 */
package com.ixrenix.apaas.engine.approval.model.startupinfo;

public class Actions {
    private String submitlogiccode;
    private String applylogiccode;
    private String submitlogicmodelcode;
    private String applylogicmodelcode;
    private String withdrawlogiccode;
    private String withdrawmodelcode;
    private String abandonlogiccode;
    private String abandonmodelcode;
    private String deletelogiccode;
    private String deletemodelcode;

    public Actions() {
    }

    //流程提交前业务逻辑对应的方法码
    public String getSubmitlogiccode() {
        return submitlogiccode;
    }

    //申请启动流程需要验证的业务逻辑对应的方法码
    public String getApplylogiccode() {
        return applylogiccode;
    }

    //流程提交前业务逻辑所属功能模块代码
    public String getSubmitlogicmodelcode() {
        return submitlogicmodelcode;
    }

    //申请启动流程需要验证的业务逻辑所属功能模块代码
    public String getApplylogicmodelcode() {
        return applylogicmodelcode;
    }

    //流程撤回对应业务逻辑的方法码
    public String getWithdrawlogiccode() {
        return withdrawlogiccode;
    }

    //流程撤回业务逻辑所属的功能模块代码
    public String getWithdrawmodelcode() {
        return withdrawmodelcode;
    }

    //流程放弃对应的业务逻辑方法码
    public String getAbandonlogiccode() {
        return abandonlogiccode;
    }

    //流程放弃对应业务逻辑所属的功能模块代码
    public String getAbandonmodelcode() {
        return abandonmodelcode;
    }

    /**
     * Method code of the business logic for deleting the process, paired with the module code from
     * getDeletemodelcode.
     */
    public String getDeletelogiccode() {
        return deletelogiccode;
    }

    public String getDeletemodelcode() {
        return deletemodelcode;
    }
}
