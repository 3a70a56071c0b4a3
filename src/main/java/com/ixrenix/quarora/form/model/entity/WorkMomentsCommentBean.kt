package com.ixrenix.quarora.form.model.entity

/** One comment of a work moment, as the server lists it. */
class WorkMomentsCommentBean {
    var id: String? = null
    var commentmbid: String? = null
    var commentmbname: String? = null
    var commentmbposition: String? = null
    var commentorgname: String? = null
    var createtime: String? = null
    var commentcontent: String? = null
}
