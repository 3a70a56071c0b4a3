/*
 * Supplies the values the logic-expression engine asks the host for. Unique ids come from
 * ServiceID and time from TrueTimeService, and fields of the signed-in account are read from
 * UserInfo on every call.
 */
package com.ixrenix.apaas.engine.js.logicexpression;

import com.ixrenix.apaas.engine.persistence.ServiceID;
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;

import java.util.Arrays;

public class EngineLEOperation implements LEOperation {
    @Override
    public String getPageData(String formID) {
        return "";
    }

    @Override
    public Long getUniversalUniqueId() {
        return ServiceID.INSTANCE.getLongID();
    }

    @Override
    public String getTrueTime() {
        return TrueTimeService.getTrueTime();
    }

    /**
     * Returns "" when no account info is available or the key is not listed. Keys must match
     * exactly, in lower case, and field must not be null because it is switched on.
     */
    @Override
    public String getUserInfoFieldValue(String field) {
        AccountInfo accountInfo = UserInfo.Companion.getAccountInfo();
        if (accountInfo == null) return "";
        switch (field) {
            case "accountcode": return accountInfo.getAccountCode();
            case "appcode": return accountInfo.getAppCode();
            // Array fields are rendered by Arrays.toString, so codes {"A", "B"} become "[A, B]"
            // and a null array becomes "null".
            case "appcodes": return Arrays.toString(accountInfo.getAppCodes());
            case "categorycode": return accountInfo.getCategoryCode();
            case "codepath": return accountInfo.getCodePath();
            // Alias of categorycode; both keys return the category code.
            case "ctcode": return accountInfo.getCategoryCode();
            case "jobnumber": return accountInfo.getJobNumber();
            case "mbcode": return accountInfo.getMbCode();
            case "orgcode": return accountInfo.getOrgCode();
            case "orgname": return accountInfo.getOrgName();
            case "orgstructtypeid": return accountInfo.getOrgStructTypeID();
            case "phonenumber": return accountInfo.getPhoneNumber();
            case "positionid": return accountInfo.getPositionID();
            case "positionname": return accountInfo.getPositionName();
            case "refpositionid": return accountInfo.getRefPositionID();
            case "refpositionname": return accountInfo.getRefPositionName();
            case "subpdcodes": return Arrays.toString(accountInfo.getSubPdCodes());
            case "tenantcode": return accountInfo.getTenantCode();
            case "tenantname": return accountInfo.getTenantName();
            case "userinfoid": return accountInfo.getUserInfoID();
            case "userinfoname": return accountInfo.getUserInfoName();
            default: return "";
        }
    }
}
