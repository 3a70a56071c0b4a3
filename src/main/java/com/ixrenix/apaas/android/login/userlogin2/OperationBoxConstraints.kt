/*
 * Anchors the login input box to the parent bottom and centres it horizontally. Its bottom padding
 * is set by the caller.
 */
package com.ixrenix.apaas.android.login.userlogin2

import androidx.constraintlayout.compose.ConstrainScope

object OperationBoxConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            bottom.linkTo(parent.bottom)
            centerHorizontallyTo(parent)
        }
    }
}
