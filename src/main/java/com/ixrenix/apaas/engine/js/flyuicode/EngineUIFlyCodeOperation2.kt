/*
 * Implements every operation interface at once by routing all page access through a Callback, so
 * the mixed-in interfaces reach their controls via formPage2 and this class only supplies the
 * page. Nothing is cached: each access asks the callback again, so the page used can change
 * between calls if the callback's answer changes.
 */
package com.ixrenix.apaas.engine.js.flyuicode

import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation.ArrayColCtrlOperationImp
import com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation.ArrayCtrlOperationImp
import com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation.ArrayRowCtrlOperationImp
import com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation.CombinedCtrlOperationImp
import com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation.CtrlOperationImp
import com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation.LocationOperationImp
import com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation.ModelOperationImp
import com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation.PageOperationImp
import com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation.PhotoCtrlOperationImp
import com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation.PickerCtrlOperationImp
import com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation.SystemOperationImp
import com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation.WebviewCtrlOperationImp
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation
import com.ixrenix.apaas.servicese.biztask.BizTaskRequest

/**
 * 其他 engine 操作接口
 */
class EngineUIFlyCodeOperation2(private val callback:Callback) : CtrlOperationImp,
    ArrayCtrlOperationImp,ArrayRowCtrlOperationImp, ArrayColCtrlOperationImp, PickerCtrlOperationImp,
    ModelOperationImp, PageOperationImp, LocationOperationImp, SystemOperationImp,
    CombinedCtrlOperationImp, PhotoCtrlOperationImp,WebviewCtrlOperationImp, UIFlyCodeOperation {

    /**
     * Returns the same page object as formPage2, typed as Any?.
     */
    override fun getFormPage(): Any? {
        return callback.getFormPage()
    }

    /**
     * Backs the BaseOperation accessor that the operation interfaces use to find controls.
     */
    override val formPage2: FormPage2 get() {
        return callback.getFormPage()
    }

    /**
     * Read from the current page on each call rather than stored.
     */
    override fun getTaskRequest(): BizTaskRequest {
        return callback.getFormPage().taskRequest
    }

    /**
     * Supplied by the owner of this object and must return a non-null page whenever an operation
     * runs.
     */
    interface Callback{
        fun getFormPage(): FormPage2
    }

}
