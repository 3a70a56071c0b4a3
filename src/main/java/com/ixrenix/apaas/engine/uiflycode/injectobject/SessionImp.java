/*
 * Script-facing session object that returns fields of the logged-in account as strings or string
 * arrays. Unlike the other injected objects it has no callback or operation. Every getter except
 * getCTCode reads UserInfo.Companion.getAccountInfo() at call time, so results follow whichever
 * account is current when the script asks.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;

@FlyCodeAnnotation(name = "SessionImp")
public class SessionImp {

    @FlyCodeAnnotation(name = "getMBCode")
    public String getMBCode(){
        return UserInfo.Companion.getAccountInfo().getMbCode();
    }

    @FlyCodeAnnotation(name = "getOrgCode")
    public String getOrgCode(){
        return UserInfo.Companion.getAccountInfo().getOrgCode();
    }

    @FlyCodeAnnotation(name = "getAccode")
    public String getAccode(){
        return UserInfo.Companion.getAccountInfo().getAccountCode();
    }

    /**
     * 固定返回 "3"
     */
    @FlyCodeAnnotation(name = "getCTCode")
    public String getCTCode(){
        // This value does not depend on the account, so it is returned even when account info
        // would be unavailable.
        return "3";
    }

    @FlyCodeAnnotation(name = "getUserCode")
    public String getUserCode(){
        // The user code is taken from the account's user info ID field.
        return UserInfo.Companion.getAccountInfo().getUserInfoID();
    }

    @FlyCodeAnnotation(name = "getCodePath")
    public String getCodePath(){
        return UserInfo.Companion.getAccountInfo().getCodePath();
    }

    @FlyCodeAnnotation(name = "getPSCode")
    public String getPSCode(){
        // The position code comes from getPositionID, and getRPScode below reads the related
        // getRefPositionID.
        return UserInfo.Companion.getAccountInfo().getPositionID();
    }

    @FlyCodeAnnotation(name = "getRPScode")
    public String getRPScode(){
        return UserInfo.Companion.getAccountInfo().getRefPositionID();
    }

    @FlyCodeAnnotation(name = "getIsLeaforg")
    public String getIsLeaforg(){
        // Returned as a String, not a boolean, because that is what the account field provides.
        return UserInfo.Companion.getAccountInfo().isLeafOrg();
    }


    @FlyCodeAnnotation(name = "getAppCode")
    public String getAppCode(){
        return UserInfo.Companion.getAccountInfo().getAppCode();
    }


    @FlyCodeAnnotation(name = "getAppCodes")
    public String[] getAppCodes(){
        return UserInfo.Companion.getAccountInfo().getAppCodes();
    }

    @FlyCodeAnnotation(name = "getSubpdCodes")
    public String[] getSubpdCodes(){
        return UserInfo.Companion.getAccountInfo().getSubPdCodes();
    }



    @FlyCodeAnnotation(name = "getCategoryCode")
    public String getCategoryCode(){
        return UserInfo.Companion.getAccountInfo().getCategoryCode();
    }

}
