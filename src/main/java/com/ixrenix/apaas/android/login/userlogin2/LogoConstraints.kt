/*
 * Constrains the logo to span vertically from the parent top to the login box top, centred
 * horizontally. The login box reference is given at construction.
 */
package com.ixrenix.apaas.android.login.userlogin2

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class LogoConstraints(private val loginBox: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            top.linkTo(parent.top)
            bottom.linkTo(loginBox.top)
            centerHorizontallyTo(parent)
        }
    }
}
