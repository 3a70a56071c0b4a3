/*
 * Holds one file entry's source, datetime and storage strings, each marked with Gson's @Expose.
 */
package com.ixrenix.apaas.widget.view.webviewloader

import com.google.gson.annotations.Expose

class WebViewFile {
    /**
     *  files = [{
    "source": "",
    "datetime": "",
    "storage":""
    }]

     */

    @Expose
    var source: String = ""

    @Expose
    var datetime: String = ""

    @Expose
    var storage: String = ""


}
