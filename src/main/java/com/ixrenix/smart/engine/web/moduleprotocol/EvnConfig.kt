/*
 * Holds one environment's settings as ten read-only strings, each copied from the matching
 * constructor argument. Nothing validates or transforms them.
 */
package com.ixrenix.smart.engine.web.moduleprotocol

class EvnConfig(
    autotabmodel: String,
    business: String,
    config: String,
    envid: String,
    flybi: String,
    ipaas: String,
    litheform: String,
    name: String,
    smartcenter: String,
    smartenv: String
) {
    val autotabmodel: String
    val business: String
    val config: String
    val envid: String
    val flybi: String
    val ipaas: String
    val litheform: String
    val name: String
    val smartcenter: String
    val smartenv: String

    /**
     * Assigns every val exactly once, so an instance cannot change after construction.
     */
    init {
        this.autotabmodel = autotabmodel
        this.business = business
        this.config = config
        this.envid = envid
        this.flybi = flybi
        this.ipaas = ipaas
        this.litheform = litheform
        this.name = name
        this.smartcenter = smartcenter
        this.smartenv = smartenv
    }
}
