package com.ixrenix.apaas.android.login.userlogin2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Content of the login button
internal val LoginButtonLabel: @Composable (RowScope.()->Unit) = {
    Text(
        text = "登录",
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )

}
