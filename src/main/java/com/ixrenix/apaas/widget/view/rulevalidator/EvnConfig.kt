/*
 * Holds an environment id, a name and eight further string settings, all read-only after
 * construction.
 */
package com.ixrenix.apaas.widget.view.rulevalidator

class EvnConfig(
    val autotabmodel:String,
    val business:String,
    val config:String,
    val envid:String,
    val flybi:String,
    val ipaas:String,
    val litheform:String,
    val name:String,
    val smartcenter:String,
    val smartenv:String

)
