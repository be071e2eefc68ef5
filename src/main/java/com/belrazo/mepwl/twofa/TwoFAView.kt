/*
 * Callback that lets a hosted fragment ask the activity for the verify-code screen.
 */
package com.belrazo.mepwl.twofa

interface TwoFAView {
    fun showVerifyCodeFragment(addToBackStack: Boolean, isCodeFromEmail: Boolean)
}
