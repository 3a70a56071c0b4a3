/*
 * Holds one mutable record of enterprise settings: names, images, theme, password rules, login
 * options, feature flags and raw text fields.
 */
package com.ixrenix.apaas.servicese.loginmodule

/**
 * Every property is a var with a default, so an instance can be built empty and filled field by
 * field. Boolean flags start false, while every other field starts null. Because this is a plain
 * class, equality compares identity rather than field values.
 */
class EntHistoryDao(
    var id: Long? = null,
    var entName: String? = null,
    var business: String? = null,
    var config: String? = null,
    var supportsmslogin: Boolean = false,
    var resetPwdStrategy: String? = null,
    var logo: String? = null,
    var background: String? = null,
    var bgImageViewContentMode: String? = null,
    var themecolor: String? = null,
    var skin: String? = null,
    var encryptpwd: String? = null,
    var forcechangepwd: Boolean = false,
    var initpassword: String? = null,
    var checkpwdexp: String? = null,
    var changepwdtip: String? = null,
    var openauths: String? = null,
    var offlinebgload: Boolean = false,
    var litheform: String? = null,
    var ipaas: String? = null,
    var supportqrcodelogin: String? = null,
    var localizing: String? = null,
    var flyeye: String? = null,
    var tenantcode: String? = null,
    var showappsgroupname: String? = null,
    var forcecamera: Boolean = false,
    var startfalconservice: Boolean = false,
    var onlineservice: String? = null,
    var enablepagecache: Boolean = false,
    var pagecachecustomizable: Boolean = false,
    var protocol: String? = null,
    var entraw: String? = null,
    var tenantraw: String? = null,
    var positionauth: String? = null,
    var applistauth: String? = null
)
