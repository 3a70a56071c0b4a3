/*
 * Holds the login state for one chosen position. The position ID comes from the caller, the token
 * values from TokenStore, and the tenant and account from UserInfo, all copied into fields once at
 * construction.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.TokenStore

class LoginPositionInfo (positionID: String){
    val positionID: String

    val token: String
    val refreshToken: String
    val tokenExpires: String
    val tenant: Tenant
    val accountInfo: AccountInfo

    init {
        this.positionID = positionID
        this.token = TokenStore.token
        this.refreshToken = TokenStore.refreshToken
        this.tokenExpires = TokenStore.tokenExpires
        // The `!!` throws NullPointerException if UserInfo.tenant or accountInfo is null, so build
        // this only after both are set.
        this.tenant = UserInfo.tenant!!
        this.accountInfo = UserInfo.accountInfo!!
    }


}
