package com.ixridex.a4client.ui.newbackend.login

/**
 * The step that asks for the phone number again and sends a new code to it; it works as the
 * first step does.
 */
class PhoneFragment : LoginFragment()
