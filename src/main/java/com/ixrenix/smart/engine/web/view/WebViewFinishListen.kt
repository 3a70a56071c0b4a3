/*
 * Hook that FormSProductView assigns to DomainWebView to refresh its back-button visibility.
 */
package com.ixrenix.smart.engine.web.view

interface WebViewFinishListen {

    fun cangoback()
}
