/*
 * Registers each built-in action type with ActionRegister, pairing a lowercase type key with the
 * fully qualified class names of that type's bean and handler. The two private helpers below build
 * those names by prefixing a fixed package to a simple class name. Because every class is named as
 * text rather than as a class reference, the compiler does not catch a misspelled or moved class.
 * Any later lookup depends on these strings matching the real class names exactly.
 */
package com.ixrenix.apaas.engine.bizuiengine.action

import com.ixrenix.apaas.base.component.bizuiengine.ActionRegister

fun registerDefaultAction() {
    // The quotes and template around each helper call add nothing; the helper's string is passed
    // on unchanged.
    ActionRegister.register("datarequest",  "${getActionBeanClass("DataRequestBean")}",  "${getActionHandlerClass("DataRequestHandler")}")
    ActionRegister.register("customrequest", "${getActionBeanClass("CustomRequestBean")}",  "${getActionHandlerClass("CustomRequestHandler")}")
    ActionRegister.register("datasubmit",  "${getActionBeanClass("DataSubmitBean")}",  "${getActionHandlerClass("DataSubmitHandler")}")
    ActionRegister.register("link",  "${getActionBeanClass("LinkBean")}",  "${getActionHandlerClass("LinkHandler")}")
    ActionRegister.register("datatransfer",  "${getActionBeanClass("DataTransferBean")}",  "${getActionHandlerClass("DataTransferHandler")}")
    ActionRegister.register("flycode",  "${getActionBeanClass("FlyCodeBean")}",  "${getActionHandlerClass("FlyCodeHandler")}")
    ActionRegister.register("receivelink",  "${getActionBeanClass("ReceiveLinkBean")}",  "${getActionHandlerClass("ReceiveLinkHandler")}")
    ActionRegister.register("pagelistrequest",  "${getActionBeanClass("PageListRequestBean")}",  "${getActionHandlerClass("PageListRequestHandler")}")
    ActionRegister.register("ctrlevent",  "${getActionBeanClass("CtrlEventBean")}",  "${getActionHandlerClass("CtrlEventHandler")}")
    ActionRegister.register("eventlink",  "${getActionBeanClass("EventLinkBean")}",  "${getActionHandlerClass("EventLinkHandler")}")
    ActionRegister.register("offlinemodelrequest",  "${getActionBeanClass("OfflineModelRequestBean")}", "${getActionHandlerClass("OfflineModelRequestHandler")}")
    ActionRegister.register("call",  "${getActionBeanClass("CallBean")}",  "${getActionHandlerClass("CallHandler")}")
    ActionRegister.register("urllink",  "${getActionBeanClass("URLLinkBean")}",  "${getActionHandlerClass("URLLinkHandler")}")
    // urllink and urllink2 are separate keys, each with its own bean and handler class, so
    // renaming one class leaves the other entry as it is.
    ActionRegister.register("urllink2",  "${getActionBeanClass("URLLinkBean2")}",  "${getActionHandlerClass("URLLinkHandler2")}")
    ActionRegister.register("refresh",  "${getActionBeanClass("RefreshBean")}",  "${getActionHandlerClass("RefreshHandler")}")
    ActionRegister.register("cachedatarequest",  "${getActionBeanClass("CacheDataRequestBean")}",  "${getActionHandlerClass("CacheDataRequestHandler")}")
    ActionRegister.register("return",  "${getActionBeanClass("ReturnBean")}",  "${getActionHandlerClass("ReturnHandler")}")
    ActionRegister.register("alert",  "${getActionBeanClass("AlertBean")}",  "${getActionHandlerClass("AlertHandler")}")
    ActionRegister.register("toast",  "${getActionBeanClass("ToastBean")}",  "${getActionHandlerClass("ToastHandler")}")
    ActionRegister.register("smartrequest",  "${getActionBeanClass("SmartRequestBean")}",  "${getActionHandlerClass("SmartRequestHandler")}")
    // This handler lives outside the engine's actionhandler package, so its full name is written
    // out instead of going through getActionHandlerClass; the bean still uses the standard bean
    // package.
    ActionRegister.register("smarttakephoto",    "${getActionBeanClass("SmartTakePhotoBean")}",    "com.ixrenix.quarora.widget.action.SmartTakePhotoHandler")
}

/**
 * Example: "DataRequestBean" gives
 * "com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.DataRequestBean".
 */
private fun getActionBeanClass(className: String): String {
    // The result is plain concatenation: an empty or wrong name still yields a string, with no
    // check that the class exists.
    return "com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.${className}"
}
/**
 * Example: "LinkHandler" gives
 * "com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.LinkHandler".
 */
private fun getActionHandlerClass(className: String): String {
    return "com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.${className}"
}
