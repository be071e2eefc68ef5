/*
 * Turns the outcome of a phone login into a loginStatus update on the given model: COMPLETED on
 * success, or FAILED with the error code and message.
 */
package com.belrazo.mepwl.login

import com.belrazo.mepsdk.data.AsyncResource
import com.belrazo.sdk.common.ApiCallback

class PhoneLoginCallback(private val model: LoginViewModel) : ApiCallback<Void?> {
    override fun onCompleted(result: Void?) {
        model.loginStatus.postValue(AsyncResource(AsyncResource.LoadStatus.COMPLETED))
    }

    override fun onError(code: Int, msg: String?) {
        model.loginStatus.postValue(AsyncResource(AsyncResource.LoadStatus.FAILED, code, msg))
    }
}
