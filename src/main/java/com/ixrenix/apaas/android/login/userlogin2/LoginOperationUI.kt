package com.ixrenix.apaas.android.login.userlogin2

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.ixrenix.apaas.android.quarora_app_login.R

/** One of the three boxes of the login screen (inputs, progress, options). */
@Composable
fun CommonOpertaionBox(modifier: Modifier, content: @Composable ColumnScope.() -> Unit) {
    Column(modifier.fillMaxWidth().padding(horizontal = 24.dp), content = content)
}

/** One input row: the field, the captcha image when shown, and the SMS-code button when given. */
@Composable
internal fun LoginInputRow(data: UserLoginInputData, hint: String, secret: Boolean = false, onButton: (() -> Unit)? = null) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = data.inputValue,
            onValueChange = { data.inputValue = it; data.onValueChange(it) },
            placeholder = { Text(hint) },
            singleLine = true,
            visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
            modifier = Modifier.weight(1f)
        )
        val bitmap = data.imgBitmap
        if (data.showImg && bitmap != null) {
            Image(bitmap.asImageBitmap(), "", Modifier.height(40.dp).clickable { data.imgClickAction?.invoke() })
        }
        if (onButton != null) {
            TextButton(onClick = onButton, enabled = data.btnEnable) { Text(data.btnPlaceHolder) }
        }
    }
}

/** The account (or mobile) login inputs, the agreement, the login button and the other login modes. */
@Composable
fun LoginOperation(vm: FullLoginViewModel) {
    if (vm.enableUserNameInput) LoginInputRow(vm.userName, stringResource(R.string.inputAccHint))
    if (vm.enableMobileInput) LoginInputRow(vm.userMobile, stringResource(R.string.inputMobileHint))
    if (vm.enablePwdInput) LoginInputRow(vm.password, stringResource(R.string.inputPwdHint), secret = true)
    if (vm.enableSmsInput) LoginInputRow(vm.smsCode, stringResource(R.string.inputVerifyCodeHint)) { vm.getVerifycodeBySmsLogin() }
    if (vm.enableGraphVerify) LoginInputRow(vm.graphVerifyCode, stringResource(R.string.inputVerifyCodeHint))
    if (vm.enableDoubleFactor) LoginInputRow(vm.doubleCheckCode, stringResource(R.string.inputVerifyCodeHint)) { vm.getVerifyCodeDoubleCheck() }
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(vertical = 8.dp)) {
        CustomColorCheckbox(vm.protocalConfirm, { vm.protocalConfirmChanged(it) }, vm.themeColor)
        val agreement = vm.buildAgreement()
        ClickableText(agreement) { offset ->
            agreement.getStringAnnotations(offset, offset).firstOrNull()?.let {
                vm.gotoShowActivity(vm.spanData[it.tag] ?: "", it.item)
            }
        }
    }
    val density = LocalDensity.current
    Button(
        onClick = rememberDebouncedOnClick { vm.performLoginWhenClick() },
        colors = ButtonDefaults.buttonColors(containerColor = vm.themeColor),
        modifier = Modifier.fillMaxWidth().onSizeChanged { vm.loginBtnLayoutHeight = with(density) { it.height.toDp() } },
        content = LoginButtonLabel
    )
    Row {
        if (vm.enableForgetPwd) {
            TextButton({ vm.gotoForgotPasswordActivity() }) { Text(stringResource(R.string.retrieve_psw_title)) }
        }
        for (mode in vm.userLoginMode.items) {
            TextButton({ vm.userLoginMode.onClick(mode.tag) }) { Text(mode.name) }
        }
        TextButton({ vm.backToEntLoginActivity() }) { Text(stringArrayResource(R.array.login_moresetting)[1]) }
        TextButton({ vm.showServiceSetting() }) { Text(stringResource(R.string.start_login_service)) }
    }
}

/** The login / base-data download progress. */
@Composable
fun LoginProgress(vm: FullLoginViewModel) {
    Text(vm.loginProgress.title, Modifier.padding(vertical = 8.dp))
    LinearProgressIndicator(progress = { vm.loginProgress.process }, modifier = Modifier.fillMaxWidth())
}

/** The list to pick from (tenant, position …), titled. */
@Composable
fun LoginOptions(vm: FullLoginViewModel) {
    Text(vm.userOptionsList.title, Modifier.padding(vertical = 12.dp))
    LazyColumn {
        items(vm.userOptionsList.items.size) { index -> LoginOptionItem(vm, index) }
    }
}

/** One option of the list: its name and, when given, its second line. */
@Composable
internal fun LazyItemScope.OptionItem(item: Pair<String, String>, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp)) {
        Text(item.first)
        if (item.second.isNotEmpty()) Text(item.second)
    }
}
