/*
 * Describes one module entry together with its resource: keys, names, types, versions, an address,
 * and offline and lazy-download flags kept as plain strings rather than booleans. ModuleNavigation
 * receives lists of these from the module manager when it checks permission or returns navigation
 * nodes.
 */
package com.ixrenix.smart.engine.web.moduleprotocol

class ModuleDefineInfo(
    modulekey: String,
    modulename: String,
    moduletype: String,
    moduleversion: String,
    resourceversion: String,
    resourcekey: String,
    resourcename: String,
    resourcetype: String,
    address: String,
    supportoffline: String,
    lazydownload: String
) {
    val modulekey: String
    val modulename: String
    val moduletype: String
    val moduleversion: String
    val resourceversion: String
    val resourcekey: String
    val resourcename: String
    val resourcetype: String
    val address: String
    val supportoffline: String
    val lazydownload: String

    /**
     * Copies each argument into its val once, with no defaults or checks.
     */
    init {
        this.modulekey = modulekey
        this.modulename = modulename
        this.moduletype = moduletype
        this.moduleversion = moduleversion
        this.resourceversion = resourceversion
        this.resourcekey = resourcekey
        this.resourcename = resourcename
        this.resourcetype = resourcetype
        this.address = address
        this.supportoffline = supportoffline
        this.lazydownload = lazydownload
    }
}
