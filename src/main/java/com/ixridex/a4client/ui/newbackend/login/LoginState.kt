/*
 * Enumerates three login screen states: login, name entry and verification.
 */
package com.ixridex.a4client.ui.newbackend.login

enum class LoginState {
    LoginState, NameState, VerificationState
}
