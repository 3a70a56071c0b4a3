package com.ixrenix.apaas.widget.view.objpicker.bean

class ExtraProperty {

    /** extra field name */
    var name: String = ""

    /**
     * LeafNodeBinder shows only value, never title.
     */
    var title: String = ""

    /** extra field text */
    var value: String = ""
}
