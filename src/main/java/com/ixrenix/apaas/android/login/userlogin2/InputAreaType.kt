/*
 * Names the two kinds of login input area: plain text and SMS.
 */
package com.ixrenix.apaas.android.login.userlogin2

enum class InputAreaType {
    Text,
    Sms,
}
