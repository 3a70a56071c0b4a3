package com.ixrenix.apaas.android.visitflow.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean

/**
 * 调访子页面pagebean
 */
class VisitStepPageBean(param: JsonObject, rawValue: String) : PageBean(param, rawValue) {
}
