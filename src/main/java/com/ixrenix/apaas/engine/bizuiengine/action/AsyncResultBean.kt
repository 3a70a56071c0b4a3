/*
 * Carries an async action's true/false outcome as the first action handed to the resumed chain.
 */
package com.ixrenix.apaas.engine.bizuiengine.action

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

class AsyncResultBean(val boolean: Boolean) : ActionBean(JsonObject()) {
}
