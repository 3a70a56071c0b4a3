/*
 * Routes navigation requests from UI script code to a named web view control on the page. Each
 * method looks up, inside formPage2.dataVMSet.readVM, the first view model that implements
 * FCWebviewCtrlProtocol and ViewVM and whose name equals ctrlName, then forwards the call to it.
 * When no such view model exists, the actions do nothing and the two queries answer false.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCWebviewCtrlProtocol
import com.ixrenix.apaas.engine.uiflycode.operation.WebviewCtrlOperation

internal interface WebviewCtrlOperationImp : CtrlOperationImp, WebviewCtrlOperation {
    override fun canGoBack(ctrlName: String): Boolean {
        // A null result from readVM, for example when no control carries the name, becomes false
        // through the elvis operator.
        return formPage2.dataVMSet.readVM{
            val webview = it.firstOrNull{
                // Both type checks are needed: ViewVM supplies the name and FCWebviewCtrlProtocol
                // the navigation calls; if names repeat, the first match wins.
                it is FCWebviewCtrlProtocol && it is ViewVM && it.name==ctrlName
            }

            val webviewCtrl = webview as? FCWebviewCtrlProtocol
            webviewCtrl?.canGoBack()
        }?:false
    }

    override fun goBack(ctrlName: String) {
        formPage2.dataVMSet.readVM{
            val webview = it.firstOrNull{
                it is FCWebviewCtrlProtocol && it is ViewVM && it.name==ctrlName
            }

            val webviewCtrl = webview as? FCWebviewCtrlProtocol
            webviewCtrl?.goBack()
        }
    }

    override fun canGoForward(ctrlName: String):Boolean {
        return formPage2.dataVMSet.readVM{
            val webview = it.firstOrNull{
                it is FCWebviewCtrlProtocol && it is ViewVM && it.name==ctrlName
            }

            val webviewCtrl = webview as? FCWebviewCtrlProtocol
            webviewCtrl?.canGoForward()
        }?: false
    }

    override fun goForward(ctrlName: String) {
        formPage2.dataVMSet.readVM{
            val webview = it.firstOrNull{
                it is FCWebviewCtrlProtocol && it is ViewVM && it.name==ctrlName
            }

            val webviewCtrl = webview as? FCWebviewCtrlProtocol
            webviewCtrl?.goForward()
        }
    }

    override fun reload(ctrlName: String) {
        formPage2.dataVMSet.readVM{
            val webview = it.firstOrNull{
                it is FCWebviewCtrlProtocol && it is ViewVM && it.name==ctrlName
            }

            val webviewCtrl = webview as? FCWebviewCtrlProtocol
            webviewCtrl?.reload()
        }
    }
}
