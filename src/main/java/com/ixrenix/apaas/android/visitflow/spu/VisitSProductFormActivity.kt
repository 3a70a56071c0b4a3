package com.ixrenix.apaas.android.visitflow.spu

import com.ixrenix.smart.widget.spu.activity.SProductFormActivity
import android.content.Intent
import com.ixrenix.smart.widget.spu.utils.putQuery

/**
 * Each helper writes the value both as an intent extra and through putQuery.
 */
fun Intent.putId(value:String){
    this.putExtra("ID", value)
    // The dollar is escaped, so the key is the literal text ${id}.
    this.putQuery("\${id}", value)
}
fun Intent.putStoreName(value:String){
    this.putExtra("STORE_NAME", value)
    this.putQuery("storename", value)
}
fun Intent.putVisitContentId(value:String){
    this.putExtra("VISITCONTENTID", value)
    this.putQuery("id", value)
}

/** The SPU (product) form page that a visit opens for its "1001" steps, its step records and the lost-visit page. */
open class VisitSProductFormActivity : SProductFormActivity()
