/*
 * Wraps the login screen in the app theme and a full-size Material 3 Scaffold. It forwards the
 * Scaffold's inner padding, together with the activity and density, to InnerPaddingContent, which
 * starts the layout chain.
 */
package com.ixrenix.apaas.android.login.userlogin2

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import com.ixrenix.apaas.android.login.userlogin2.ui.theme.MobileAppTheme

@Composable
fun ScaffoldContent(
    activity: LoginActivity,
    density: Density
) {
    // The theme takes the view model, so theming can depend on its state.
    MobileAppTheme(vm = activity.operationVM) {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
        ) { innerPadding ->
            InnerPaddingContent(
                activity,
                density,
                innerPadding
            )
        }
    }
}
