/*
 * Holds one tenant's environment, registration phone and times, and support phone, all as mutable
 * strings.
 */
package com.ixrenix.apaas.android.login.autoregister

/**
 * expired defaults to false; nothing here derives it from the time strings.
 */
data class RegisterInfo(var envid: String,
                        var envname: String,
                        var tenantcode: String,
                        var tenantname: String,
                        var registerphone: String,
                        var registertime: String,
                        var expiredtime: String,
                        var servertime: String,
                        var customerservicephone: String,
                        var expired: Boolean = false)
