/*
 * Combines the per-area operation interfaces (system, model, control, array, row and column,
 * location, picker, page, combined, photo and webview controls) into one contract. A caller
 * supplies it to execUIFlyCode, and UIFlyCodeObjectCallback.peekOperation returns it, so injected
 * objects reach every area through a single reference. It also exposes the form page object and
 * the business task request.
 */
package com.ixrenix.apaas.engine.uiflycode;

import com.ixrenix.apaas.engine.uiflycode.operation.ArrayColCtrlOperation;
import com.ixrenix.apaas.engine.uiflycode.operation.ArrayCtrlOperation;
import com.ixrenix.apaas.engine.uiflycode.operation.ArrayRowCtrlOperation;
import com.ixrenix.apaas.engine.uiflycode.operation.CombinedCtrlOperation;
import com.ixrenix.apaas.engine.uiflycode.operation.CtrlOperation;
import com.ixrenix.apaas.engine.uiflycode.operation.LocationOperation;
import com.ixrenix.apaas.engine.uiflycode.operation.ModelOperation;
import com.ixrenix.apaas.engine.uiflycode.operation.PageOperation;
import com.ixrenix.apaas.engine.uiflycode.operation.PhotoCtrlOperation;
import com.ixrenix.apaas.engine.uiflycode.operation.PickerCtrlOperation;
import com.ixrenix.apaas.engine.uiflycode.operation.SystemOperation;
import com.ixrenix.apaas.engine.uiflycode.operation.WebviewCtrlOperation;
import com.ixrenix.apaas.servicese.biztask.BizTaskRequest;

public interface UIFlyCodeOperation
        extends SystemOperation,
        ModelOperation,
        CtrlOperation,
        ArrayCtrlOperation,
        ArrayRowCtrlOperation,
        ArrayColCtrlOperation,
        LocationOperation,
        PickerCtrlOperation,
        PageOperation,
        CombinedCtrlOperation,
        PhotoCtrlOperation,
        WebviewCtrlOperation {

    /**
     * Returned as Object, so callers must cast it to the concrete page type they expect.
     */
    Object getFormPage();

    BizTaskRequest getTaskRequest();

}
