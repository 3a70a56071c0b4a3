/*
 * Login screen states, each built with a string tag that it doesn't store.
 */
package com.ixrenix.apaas.android.login.userlogin2

enum class LoginUI(value: String) {
    UserInput("user"),
    LoginProgress("progress"),
    UserOptions("options"),
    Hidden("hide"),
}
