/*
 * Callback the adapter fires when an item's checkbox is tapped, receiving the item and the tapped
 * view.
 */
package com.ixrenix.apaas.android.visitflow.spu

import android.view.View
import com.ixrenix.apaas.android.visitflow.model.VisitPurposeModel

interface VisitCheckClickListener {

    fun checkBoxClick(visitPurposeModel: VisitPurposeModel, view:View)




}
