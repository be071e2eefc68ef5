/*
 * Runs the login flow and the login verification code flow, publishing progress through three
 * LiveData holders that each move from REQUESTING to COMPLETED or FAILED. Email and phone login
 * post REQUESTING, configure the session when a domain is given, then defer the real login until
 * startup finishes; that deferred step loads the current org and starts the link, whose result
 * EmailLoginCallback or PhoneLoginCallback posts into loginStatus. Because postValue is used,
 * results may come from any thread and reach observers on the main thread, where posts made in
 * quick succession can collapse into the latest one.
 */
package com.belrazo.mepwl.login

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.MutableLiveData
import com.belrazo.binder.model.entity.GroupMember
import com.belrazo.binder.model.entity.OrgEntity
import com.belrazo.binder.model.interactor.AuthInteractor
import com.belrazo.binder.model.interactor.Callback
import com.belrazo.core.BelrazoCore
import com.belrazo.mepsdk.MepClientHelper
import com.belrazo.mepsdk.SdkSession
import com.belrazo.mepsdk.data.AsyncResource
import com.belrazo.mepsdk.startup.StartupHelper
import com.belrazo.mepwl.config.ClientIdProvider
import com.belrazo.util.Log

class LoginViewModel(private val loginInteractor: AuthInteractor) : ViewModel() {
    /**
     * Tracks requesting a verification code; exposed through getVerificationRequestStatus.
     */
    private val verificationRequestStatus = MutableLiveData<AsyncResource<Void>>()
    /**
     * Tracks checking a code; on success its data is the code the user entered.
     */
    private val verifyCodeStatus = MutableLiveData<AsyncResource<String>>()
    /**
     * Public and mutable because the login callback classes post into it directly.
     */
    val loginStatus: MutableLiveData<AsyncResource<Void>> = MutableLiveData()

    /**
     * A null domain leaves the session configuration as it was before this call.
     */
    fun loginWithEmail2(
            domain: String?,
            email: String,
            pwd: String,
            clientId: String,
            deviceId: String?,
            rememberDevice: Boolean,
            verificationCode: String?,
            verificationCodeType: String?
    ) {
        Log.d(TAG, "loginWithEmail()")
        loginStatus.postValue(AsyncResource(AsyncResource.LoadStatus.REQUESTING))
        if (domain != null) {
            SdkSession.configure(domain, ClientIdProvider.getClientId())
        }
        // The lambda hands this model to the companion function; the listener posts only on
        // startup failure, so on success loginStatus changes only through the login callbacks.
        StartupHelper.runAfterStartup({ doLoginWithEmail(email, pwd, clientId, deviceId, rememberDevice, verificationCode, verificationCodeType, this) }, object : StartupHelper.StartupListener {
            override fun onStartupBegin() {
            }

            override fun onStartupResult(success: Boolean) {
                if (!success) {
                    // Startup failure uses code 3000 with no message, the same code as a failed
                    // org load, so observers cannot tell the two apart by code.
                    loginStatus.postValue(AsyncResource(AsyncResource.LoadStatus.FAILED, 3000))
                }
            }

            override fun onStartupEnd() {
            }
        }, 100)
    }

    /**
     * Mirrors loginWithEmail2 with a phone number in place of the email.
     */
    fun loginWithPhoneNumber2(
            domain: String?,
            phoneNumber: String,
            pwd: String,
            clientId: String,
            deviceId: String?,
            rememberDevice: Boolean,
            verificationCode: String?,
            verificationCodeType: String?
    ) {
        Log.d(TAG, "loginWithPhoneNumber()")
        loginStatus.postValue(AsyncResource(AsyncResource.LoadStatus.REQUESTING))
        if (domain != null) {
            SdkSession.configure(domain, ClientIdProvider.getClientId())
        }
        StartupHelper.runAfterStartup({ doLoginWithPhone(phoneNumber, pwd, clientId, deviceId, rememberDevice, verificationCode, verificationCodeType, this) }, object : StartupHelper.StartupListener {
            override fun onStartupBegin() {
            }

            override fun onStartupResult(success: Boolean) {
                if (!success) {
                    loginStatus.postValue(AsyncResource(AsyncResource.LoadStatus.FAILED, 3000))
                }
            }

            override fun onStartupEnd() {
            }
        }, 100)
    }

    /**
     * isViaEmail picks the email or SMS request; the contact argument of the other kind is not
     * passed on.
     */
    fun requestLoginVerificationCode(
            domain: String?,
            userId: String?,
            email: String?,
            phoneNumber: String?,
            isViaEmail: Boolean
    ) {
        Log.d(
                TAG,
                "requestLoginVerificationCode(), domain=" + domain + ", userId=" + userId + ", email=" + email +
                        ", phoneNumber=" + phoneNumber + ", isViaEmail=" + isViaEmail
        )
        val callback: Callback<Void> = object : Callback<Void> {
            override fun onCompleted(v: Void?) {
                Log.d(TAG, "requestLoginVerificationCode() onCompleted")
                verificationRequestStatus.postValue(AsyncResource(AsyncResource.LoadStatus.COMPLETED))
            }

            override fun onError(errorCode: Int, message: String?) {
                Log.e(TAG, "requestLoginVerificationCode() onError, errorCode=$errorCode, message=$message")
                verificationRequestStatus.postValue(AsyncResource(AsyncResource.LoadStatus.FAILED, errorCode, message))
            }
        }
        // Posted before the request starts so that a result from the callback always follows it in
        // order.
        verificationRequestStatus.postValue(AsyncResource(AsyncResource.LoadStatus.REQUESTING))
        if (isViaEmail) {
            loginInteractor.resendLocalEmailCode(domain, userId, email, null, 3, callback)
        } else {
            loginInteractor.resendLocalVerificationCodeSms(domain, userId, phoneNumber, null, 3, callback)
        }
    }

    fun getVerificationRequestStatus(): MutableLiveData<AsyncResource<Void>> {
        return verificationRequestStatus
    }

    /**
     * On success the GroupMember from the callback is dropped and only the entered code is
     * published.
     */
    fun verifyLoginVerificationCode(
            domain: String?,
            userId: String?,
            email: String?,
            phoneNumber: String?,
            isViaEmail: Boolean,
            code: String
    ) {
        Log.d(
                TAG,
                "verifyLoginVerificationCode(), domain=" + domain + ", userId=" + userId + ", email=" + email +
                        ", phoneNumber=" + phoneNumber + ", isViaEmail=" + isViaEmail
        )
        val callback: Callback<GroupMember?> = object : Callback<GroupMember?> {
            override fun onCompleted(v: GroupMember?) {
                Log.d(TAG, "verifyLoginVerificationCode() onCompleted")
                verifyCodeStatus.postValue(AsyncResource(code, AsyncResource.LoadStatus.COMPLETED))
            }

            override fun onError(errorCode: Int, message: String?) {
                Log.e(TAG, "verifyLoginVerificationCode() onError, errorCode=$errorCode, message=$message")
                verifyCodeStatus.postValue(AsyncResource(AsyncResource.LoadStatus.FAILED, errorCode, message))
            }
        }
        verifyCodeStatus.postValue(AsyncResource(AsyncResource.LoadStatus.REQUESTING))
        // As with requesting, isViaEmail decides whether the email or the phone number is checked.
        if (isViaEmail) {
            loginInteractor.verifyLocalEmailCode(domain, userId, email, code, callback)
        } else {
            loginInteractor.verifyLocalSmsCode(domain, userId, phoneNumber, code, callback)
        }
    }

    fun getVerifyCodeStatus(): MutableLiveData<AsyncResource<String>> {
        return verifyCodeStatus
    }

    /**
     * These helpers take the model explicitly because companion functions have no instance of
     * their own.
     */
    companion object {
        /**
         * Starts the email link only after the current org has loaded; a failed org load ends the
         * attempt with FAILED instead.
         */
        private fun doLoginWithEmail(
                email: String,
                pwd: String,
                clientId: String,
                deviceId: String?,
                rememberDevice: Boolean,
                verificationCode: String?,
                verificationCodeType: String?,
                model: LoginViewModel
        ) {
            BelrazoCore.getInstance().orgManager.loadCurrentOrg(object : Callback<OrgEntity?> {
                override fun onCompleted(entity: OrgEntity?) {
                    // Every outcome of the link is reported through EmailLoginCallback into
                    // model.loginStatus.
                    MepClientHelper.startLinkWithEmail(
                            email,
                            pwd,
                            clientId,
                            deviceId,
                            rememberDevice,
                            verificationCode,
                            verificationCodeType,
                            EmailLoginCallback(model)
                    )
                }

                override fun onError(errorCode: Int, message: String?) {
                    model.loginStatus.postValue(AsyncResource(AsyncResource.LoadStatus.FAILED, 3000))
                }
            })
        }

        /**
         * Phone counterpart of doLoginWithEmail with the same org-first order, reporting through
         * PhoneLoginCallback.
         */
        private fun doLoginWithPhone(
                phoneNumber: String,
                pwd: String,
                clientId: String,
                deviceId: String?,
                rememberDevice: Boolean,
                verificationCode: String?,
                verificationCodeType: String?,
                model: LoginViewModel
        ) {
            BelrazoCore.getInstance().orgManager.loadCurrentOrg(object : Callback<OrgEntity?> {
                override fun onCompleted(entity: OrgEntity?) {
                    MepClientHelper.startLinkWithPhoneNumber(
                            phoneNumber,
                            pwd,
                            clientId,
                            deviceId,
                            rememberDevice,
                            verificationCode,
                            verificationCodeType,
                            PhoneLoginCallback(model)
                    )
                }

                override fun onError(errorCode: Int, message: String?) {
                    model.loginStatus.postValue(AsyncResource(AsyncResource.LoadStatus.FAILED, 3000))
                }
            })
        }

        private val TAG = LoginViewModel::class.java.simpleName
    }
}
