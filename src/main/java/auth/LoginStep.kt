package auth

/**
 * The steps of the log-in screen. LoginActivity shows one fragment for each step.
 */
enum class LoginStep {
    LoginState, VerifyState, CompleteProfileState, ForgotPasswordState
}
