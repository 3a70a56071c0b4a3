/*
 * A mutable holder for the login flow: the tenant and position lists it fetched, and the tenant,
 * product version and position picked from them. Every field starts as null.
 */
package com.ixrenix.apaas.servicese.loginmodule

class LoginRecordInfo {

    var choiceTenant : Tenant? = null
    var choiceProductVersion: Tenant.ProductVersion? = null
    var accountInfo: AccountInfo? = null

    var tenants : Array<Tenant>? = null
    var positions : Array<Position>? = null


    var choicePosition: Position? = null

}
