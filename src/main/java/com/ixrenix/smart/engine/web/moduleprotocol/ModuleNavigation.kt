/*
 * Looks up module data through the module manager obtained from SpuCoreControll. It can tell
 * whether a key has definitions, return those definitions, and find the operation or API index
 * that matches a tag for a key and version. Each method checks the manager for null first, and it
 * prints and then swallows any exception, so the caller gets a fallback value instead of an error.
 */
package com.ixrenix.smart.engine.web.moduleprotocol

import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll

object ModuleNavigation {
    /**
     * Returns true only when the manager finds at least one definition for the key. An empty list,
     * a missing manager or a thrown lookup all yield false.
     */
    fun checkPermission(moduleKey: String): Boolean {
        var rtn: Boolean = false
        try {

            if (SpuCoreControll.getModuleManger() != null) {
                val  moduleDefineInfoList = SpuCoreControll.getModuleManger()?.findModuleDefineInfo(moduleKey)
                if (moduleDefineInfoList !=null && moduleDefineInfoList.isNotEmpty() && moduleDefineInfoList.size > 0) {
                    rtn = true
                } else {
                    rtn = false
                }
            } else {
                rtn = false
            }
        } catch (error: Exception ) {
            rtn = false
            error.printStackTrace()
        }
        return rtn
    }
    fun getNavigationNode(moduleKey: String): List<ModuleDefineInfo> {
        // Starts as an empty list, so if the lookup throws, the caller still receives an empty
        // list rather than null.
        var rtn: List<ModuleDefineInfo> = ArrayList<ModuleDefineInfo>()
        try {
            if (SpuCoreControll.getModuleManger()!=null) {
                rtn = SpuCoreControll.getModuleManger()!!.findModuleDefineInfo(moduleKey)
            } else {
                rtn = ArrayList<ModuleDefineInfo>()
            }
        } catch (error: Exception) {
            error.printStackTrace()
        }
        return rtn
    }
    fun getNavigationIndex(moduleKey: String, moduleVersion: String, index: String): OperationIndex {
        var rtn: OperationIndex = OperationIndex()
        try {
            if (SpuCoreControll.getModuleManger()!=null) {
                val indexlist = SpuCoreControll.getModuleManger()!!.findOperationIndexs(moduleKey, moduleVersion)
                if (indexlist.isEmpty()) {
                    rtn = OperationIndex()
                } else {
                    // Takes the first index whose indextag equals the argument. With no match, the
                    // fresh OperationIndex created at the start is returned, which looks the same
                    // as the result for an empty list.
                    for (operationIndex in indexlist) {
                        if (operationIndex.indextag.equals(index)) {
                            rtn = operationIndex
                            break;
                        }
                    }
                }
            } else {
                rtn = OperationIndex()
            }
        } catch (error: Exception) {
            error.printStackTrace()
        }
        return rtn
    }
    /**
     * Uses the same first-match search, but compares apitag. Here null stands for no manager, no
     * entries, no match or a failure.
     */
    fun getApiIndex(moduleKey: String, moduleVersion: String, index: String): ApiIndex? {
        var rtn: ApiIndex? = null
        try {
            if (SpuCoreControll.getModuleManger()!=null) {
                val  apilist: List<ApiIndex> = SpuCoreControll.getModuleManger()!!.findApiIndexs(moduleKey, moduleVersion)
                if (apilist.isEmpty()) {
                    rtn = null
                } else {
                    for (apiIndex in apilist) {
                        if (apiIndex.apitag.equals(index)) {
                            rtn = apiIndex
                            break;
                        }
                    }
                }
            } else {
                rtn = null
            }
        } catch (error: Exception) {
            error.printStackTrace()
        }
        return rtn
    }
}
