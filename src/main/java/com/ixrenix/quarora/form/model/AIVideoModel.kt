package com.ixrenix.quarora.form.model

/** Value of the aivideo and aivideodetail controls. */
class AIVideoModel {
    var videoId: String? = null
    var videoUrl: String? = null
    var videoThumb: String? = null
    var detectResult: String? = null
    var uploadTime: String? = null
}
