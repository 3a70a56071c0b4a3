/*
 * Parses one presenter event: scalar settings such as condition, key and netretry are copied as
 * strings, and each action becomes an ActionBean subclass chosen through ActionRegister by its
 * type. PageBean builds one for each entry of initial, interface and handlers.
 */
package com.ixrenix.apaas.base.component.bizuiengine.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.base.component.bizuiengine.ActionRegister
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

class EventBean(params: JsonObject): BaseBean(params) {


    val condition: String?
    val key: String?
    val name: String?
    val desc: String?
    val notice: String?
    val successHint: String?
    val netRetry: String?

    private val _actions = mutableListOf<ActionBean>()

    /**
     * Returns a new array on each read, so callers cannot add to or remove from the parsed
     * actions.
     */
    val actions get() = _actions.toTypedArray()

    init {
        condition = getAsString(params,"condition")
        key = getAsString(params,"key")
        name = getAsString(params,"name")
        desc = getAsString(params,"desc")
        notice = getAsString(params,"notice")
        successHint = getAsString(params,"successhint")
        netRetry = getAsString(params,"netretry")
        // each action is built through the constructor of the bean class registered for its type
        for (action in getAsArray(params,"actions")){
            val type = getAsString(action.asJsonObject,"type")
            val beanClass = ActionRegister.getBeanClass(type)
            // Actions whose type has no registered class are skipped, so actions can be shorter
            // than the JSON array.
            if(!beanClass.isNullOrEmpty()){
                val clazz: Class<*> = Class.forName(beanClass)
                val constructor = clazz.getConstructors().first()
                val result = constructor.newInstance(action) as ActionBean
                _actions += result
            }
        }
    }




}
