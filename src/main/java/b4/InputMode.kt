package b4

/**
 * The input modes of SanaInput, picked from its `mode` attribute: each one sets the field's input
 * type, filters and the check run when the field loses focus.
 */
enum class InputMode {
    MobileInput,
    NationalCodeInput,
    MainInput,
    LatinInput,
    EmailInput,
    PasswordInput,
    InvitationCodeInput,
    AmountInput,
    NormalInput,
    ShebaInput,
    DateInput
}
