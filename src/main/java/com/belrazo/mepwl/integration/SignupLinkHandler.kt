/*
 * Resolves signup and connect links into onboarding, a warning that someone else is logged in, or
 * joining the chat named by the rm parameter. handleLink first checks isValid. A signup link then
 * decodes its token into a user before calling fetchMember, and a connect link calls fetchMember
 * directly. fetchMember looks up the rm member on the link's host and rejects a missing or
 * external member as invalid. It passes the member to handleMemberPair when a decoded user exists,
 * and to handleEmailMatch otherwise. Progress is shown around each network call.
 */
package com.belrazo.mepwl.integration

import app.link.core.LinkHandler
import android.content.DialogInterface
import android.net.Uri
import com.belrazo.binder.model.entity.GroupMember
import com.belrazo.binder.model.interactor.Callback
import com.belrazo.binder.model.interactor.OrgTeamInteractorImpl
import com.belrazo.binder.model.interactor.SessionManager
import com.belrazo.sdk.common.impl.InteractorFactory
import com.belrazo.isdk.util.TextUtils2
import com.belrazo.mepsdk.SdkSession
import com.belrazo.mepsdk.util.ChatHelper
import com.belrazo.util.Log

class SignupLinkHandler(uri: Uri, private val callback: ChatCallback) : LinkHandler(uri) {

    /**
     * Adds showChat so that a successful join can open the chat.
     */
    interface ChatCallback : LinkHandler.LinkCallback {
        fun showChat(chatId: String)
    }

    private fun joinChat(id: String) {
        // Ready opens the chat, skipped closes, an error ends with onDialogDone, and progress
        // calls are forwarded.
        ChatHelper.joinChat(id, object : ChatHelper.ChatListener {
            override fun onChatReady(chatId: String) {
                callback.showChat(chatId)
            }

            override fun onChatSkipped() {
                callback.onClose()
            }

            override fun onChatError(errorCode: Int) {
                callback.onDialogDone()
            }

            override fun showProgress() {
                callback.showProgress()
            }

            override fun hideProgress() {
                callback.hideProgress()
            }
        })
    }

    /**
     * Connect path: member is the rm member, and email comes from the link.
     */
    private fun handleEmailMatch(member: GroupMember?) {
        val rm = uri.getQueryParameter("rm")
        val email = uri.getQueryParameter("email")
        if (!SdkSession.isLoggedIn()) {
            // A logged-out user goes to onboarding with the link's email, no phone number, and rm.
            MoxoSchemeActivity.openOnBoarding(uri.host!!, email, null, rm)
            callback.onClose()
        } else {
            val assignee = SessionManager.getInstance().currentUser
            when {
                // Exact string comparison, so a different-case email also triggers the warning
                // dialog.
                email != assignee.email ->
                    // Already logged in with different email, show warning dialog
                    MoxoSchemeActivity.showAlreadyLoggedInDialog(DialogInterface.OnClickListener(::onDialogCancel))
                // If the rm member is the current user there is no chat to join, so the handler
                // just closes.
                null == member || member.isMyself -> callback.onClose()
                else -> joinChat(rm!!)
            }
        }
    }

    /**
     * Signup path: member is the user decoded from the token, and other is the rm member.
     */
    private fun handleMemberPair(member: GroupMember, other: GroupMember) {
        val rm = uri.getQueryParameter("rm")
        val token = uri.getQueryParameter("token")
        if (!SdkSession.isLoggedIn()) {
            when {
                // A pending user is onboarded with the token and the user object; anyone else with
                // email and phone.
                member.isPendingUser ->
                    MoxoSchemeActivity.openOnBoardingWithUser(uri.host!!, token!!, member, rm)
                else ->
                    MoxoSchemeActivity.openOnBoarding(uri.host!!, member.email, member.phoneNumber, rm)
            }
            callback.onClose()
        } else {
            when {
                // Logged in as someone other than the decoded user gives a warning, and its button
                // only closes.
                !member.isMyself ->
                    MoxoSchemeActivity.showAlreadyLoggedInDialog(DialogInterface.OnClickListener(::onDialogDismiss))
                // If the rm member is the current user, close; otherwise join the chat named by
                // rm.
                other.isMyself -> callback.onClose()
                else -> joinChat(rm!!)
            }
        }
    }

    private fun fetchUserByToken() {
        val token = uri.getQueryParameter("token")
        callback.showProgress()
        // The !! relies on isValid requiring a token for signup links.
        InteractorFactory.getInstance().makeLoginInteractor().decodeEmailToken(uri.host, token!!, object : Callback<GroupMember> {
            override fun onCompleted(obj: GroupMember?) {
                callback.hideProgress()
                when {
                    // No decoded user, or one already active, goes to the main page instead of
                    // onboarding; only an inactive user continues to fetchMember.
                    obj == null || obj.isActive ->
                        MoxoSchemeActivity.showMainPage().also { callback.onClose() }
                    else -> fetchMember(obj)
                }
            }

            // A decode error also falls back to the main page rather than reporting an invalid
            // link.
            override fun onError(errorCode: Int, message: String) {
                callback.hideProgress()
                MoxoSchemeActivity.showMainPage().also { callback.onClose() }
            }
        })
    }

    private fun fetchMember(member: GroupMember?) {
        callback.showProgress()
        val rm = uri.getQueryParameter("rm")
        // The !! holds because both valid actions require a non-empty rm.
        OrgTeamInteractorImpl().retrieveGroupMember(uri.host, rm!!, object : Callback<GroupMember> {
            override fun onCompleted(obj: GroupMember?) {
                callback.hideProgress()
                when {
                    obj == null ->
                        callback.onInvalidLink()
                    // Links that resolve to an external user are treated as invalid.
                    obj.isExternalUser -> {
                        Log.d(TAG, "handleLink failed, client link/QR code is NOT supported!")
                        callback.onInvalidLink()
                    }
                    member != null -> handleMemberPair(member, obj)
                    else -> handleEmailMatch(obj)
                }
            }

            override fun onError(errorCode: Int, message: String) {
                Log.i(TAG, "handleLink failed, retrieve group member error[code={}, msg={}]", errorCode, message)
                callback.hideProgress()
                callback.onInvalidLink()
            }
        })
    }

    override fun handleLink() {
        when {
            // Checked here because handleLink does not rely on the caller having run isValid.
            !isValid() -> callback.onInvalidLink()
            isSignupLink(uri) -> fetchUserByToken()
            else -> fetchMember(null)
        }
    }

    override fun isValid(): Boolean {
        val action = uri.getQueryParameter("action")
        val rm = uri.getQueryParameter("rm")
        // "signup" needs rm and token, "connect" needs rm and email, and any other action,
        // including null, is invalid.
        return when {
            "signup" == action -> {
                // check required params
                val token = uri.getQueryParameter("token")
                !TextUtils2.isEmpty(rm) && !TextUtils2.isEmpty(token)
            }
            "connect" == action -> {
                // check required params
                val email = uri.getQueryParameter("email")
                !TextUtils2.isEmpty(rm) && !TextUtils2.isEmpty(email)
            }
            else -> false
        }
    }

    /**
     * Both dialog listeners close no matter which button was pressed.
     */
    private fun onDialogCancel(dialog: DialogInterface, which: Int) {
        callback.onClose()
    }

    private fun onDialogDismiss(dialog: DialogInterface, which: Int) {
        callback.onClose()
    }

    companion object {
        private val TAG = SignupLinkHandler::class.java.simpleName

        fun isSignupLink(uri: Uri): Boolean {
            // Case-sensitive, so "Signup" is not a signup link, and isValid rejects it as well.
            return "signup" == uri.getQueryParameter("action")
        }
    }
}
