/*
 * Holds approval modules in a concurrent map keyed by each module's own id, creating them by
 * reflection from class names.
 */
package com.ixrenix.apaas.engine.approvalservice

import java.lang.reflect.Constructor
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

object ApprovalRegisterMap {
    private val moduleMap = ConcurrentHashMap<String,EngineApprovalModule>()

    /**
     * 注册子模块
     */
    fun register(clzName:String){
        // Needs a no-argument constructor, which may be private; any failure, such as an unknown
        // class or one that is not an EngineApprovalModule, is printed and swallowed.
        try {
            val c = Class.forName(clzName)
            val constuctor: Constructor<*> = c.getDeclaredConstructor()
            constuctor.isAccessible = true
            val obj = constuctor.newInstance()
            val apiName = (obj  as EngineApprovalModule).getId()
            // A later module with the same id replaces the earlier one.
            moduleMap[apiName] = obj
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun getSelectedModule(id:String): EngineApprovalModule?{
        return moduleMap[id]
    }

    fun getModuleMap():Map<String,EngineApprovalModule>{
        return moduleMap
    }

    fun getRegisterModules():List<EngineApprovalModule>{
        // Returns a fresh list in the map's iteration order, which decides which module the
        // delegates ask first.
        return  Collections.list(moduleMap.elements())
    }

    fun remove(id:String){
        moduleMap.remove(id)
    }

    fun removeAll(){
        moduleMap.clear()
    }
}
