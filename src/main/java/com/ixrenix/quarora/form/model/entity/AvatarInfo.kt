package com.ixrenix.quarora.form.model.entity

/** The avatar picked on the personal page, before and after upload. */
class AvatarInfo {
    var photo: String? = null
    var localAvatarPath: String? = null
    var userinfoid: String? = null
    var time: String? = null
    var fileName: String? = null
}
