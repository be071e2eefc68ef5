/*
 * Sends a global verification code for a domain from a single input that is either an email or a
 * phone number.
 */
package com.belrazo.mepwl.login

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import com.belrazo.binder.model.interactor.Callback
import com.belrazo.sdk.common.impl.InteractorFactory

class PortalUrlViewModel(application: Application) : AndroidViewModel(application) {
    fun sendVerificationCode(domain: String, emailOrPhoneNum: String, isPhoneNum: Boolean, callback: Callback<Void?>) {
        // Exactly one of email and phoneNumber ends non-null: with isPhoneNum false the input goes
        // out as email and phoneNumber stays null, and the reverse when it is true.
        var email: String? = emailOrPhoneNum
        if (isPhoneNum) {
            email = null
        }
        var phoneNumber: String? = null
        if (isPhoneNum) {
            phoneNumber = emailOrPhoneNum
        }
        InteractorFactory.getInstance().makeLoginInteractor()
            .resendGlobalVerificationCode(domain, email, phoneNumber, callback)
    }
}
