/*
 * Carries account, tenant and position choices with token strings, all read-only after
 * construction.
 */
package com.ixrenix.apaas.servicese.loginmodule

class ChoicePositionDao(
    val accountCode: String,
    val accountInfoStr: String,
    val choicePositionID: String,
    val choiceTenantCode: String,
    val refreshToken: String,
    val token: String,
    val tokenExpires: String
)
