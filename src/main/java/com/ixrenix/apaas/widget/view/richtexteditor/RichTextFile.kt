/*
 * A rich-text file reference whose three string fields default to empty and carry Gson's @Expose
 * mark.
 */
package com.ixrenix.apaas.widget.view.richtexteditor

import com.google.gson.annotations.Expose

class RichTextFile {
    @Expose
    var source: String = "" // 文本标识

    @Expose
    var datetime: String = "" // 文件保存时间

    @Expose
    var storage: String = "" // 文件 storage
}
