/*
 * Resolves a change-password link: isValid accepts it only when the action query parameter is
 * changepass and the token is non-empty, and handleLink decodes that token against the link's host
 * through the login interactor. A member that exists and is not removed opens the set-new-password
 * screen; any other result or an error lands on the change-password page, and each path then
 * closes the link.
 */
package com.belrazo.mepwl.integration

import app.link.core.LinkHandler
import android.net.Uri
import android.text.TextUtils
import com.belrazo.binder.model.entity.GroupMember
import com.belrazo.binder.model.interactor.Callback
import com.belrazo.sdk.common.impl.InteractorFactory
import com.belrazo.util.Log

class ChangePasswordLinkHandler(uri: Uri, private val mCallback: LinkHandler.LinkCallback) : LinkHandler(uri) {

    override fun handleLink() {

        val token = uri.getQueryParameter("token")

        val authInteractor = InteractorFactory.getInstance().makeLoginInteractor()
        // token!! holds only if isValid returned true before handleLink; a link without a token
        // would throw here.
        authInteractor.decodeEmailToken(uri.host, token!!, object : Callback<GroupMember> {
            override fun onCompleted(bizMember: GroupMember?) {
                Log.d(TAG, "decodeEmailToken() onCompleted, bizGroupMember={}", bizMember)
                if (bizMember == null || bizMember.isRemoved) {
                    MoxoSchemeActivity.showChangePasswordPage()
                } else {
                    MoxoSchemeActivity.openSetNewPassword(uri.host!!, token)
                }
                mCallback.onClose()
            }

            override fun onError(errorCode: Int, message: String) {
                Log.e(TAG, "decodeEmailToken() onError, errorCode={}, message={}", errorCode, message)
                MoxoSchemeActivity.showChangePasswordPage()
                mCallback.onClose()
            }
        })
    }

    override fun isValid(): Boolean {
        val action = uri.getQueryParameter("action")
        val token = uri.getQueryParameter("token")
        return "changepass" == action && !TextUtils.isEmpty(token)
    }

    companion object {
        private const val TAG = "UserLinkHandler"
    }
}
