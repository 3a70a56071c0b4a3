/*
 * Holds one self-registration record as mutable string fields plus an expired flag that defaults
 * to false, with data-class equality and copy.
 */
package com.ixrenix.apaas.android.login.autoregister

data class AutoRegisterContent(
    var envid : String,
    var envname : String,
    var tenantcode : String,
    var tenantname : String,
    var registerphone : String,
    var username : String,
    var password : String,
    var registertime : String,
    var expiredtime : String,
    var customerservicephone : String,
    var errortype : String,
    var evntype : String,
    var expired : Boolean = false
)
