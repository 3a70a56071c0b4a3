/*
 * A page bean that adds nothing beyond the base PageBean parsing.
 */
package com.ixrenix.apaas.vm.scene.visitflow.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean

class VisitStepPageBean(param: JsonObject, rawValue: String): PageBean(param, rawValue) {}
