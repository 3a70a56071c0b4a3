package com.ixrenix.quarora.form.costmanager.bean

/** One entry of the expense management navigation. */
class CostBean {
    var title: String? = null
    var resIcon: String? = null
    var pageCode: String? = null
    var description: String? = null
    var isNewNagTag: Boolean = false
}
