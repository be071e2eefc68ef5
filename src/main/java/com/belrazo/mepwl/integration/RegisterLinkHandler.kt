/*
 * Handles a register link in two asynchronous steps: handleLink fetches the organization for the
 * link's host, and on success the same host and token are decoded into a group member, which
 * MemberLookupCallback turns into a screen. Pending members go to onboarding with their record;
 * other live members follow an account-aware path or a legacy login-state path chosen by a feature
 * flag, while unknown or removed members go to the main page. Later dialogs and account switches
 * report back through LinkCallback, ending in onClose or, on errors, onDialogDone.
 */
package com.belrazo.mepwl.integration

import com.belrazo.binder.common.feature.FeatureFlags
import app.link.core.LinkHandler
import android.content.DialogInterface
import android.net.Uri
import android.text.TextUtils
import com.belrazo.binder.ui.util.ActivityStack
import com.belrazo.binder.model.entity.AccountEntity
import com.belrazo.binder.model.entity.GroupMember
import com.belrazo.binder.model.entity.OrgEntity
import com.belrazo.binder.model.interactor.Callback
import com.belrazo.core.BelrazoCore
import com.belrazo.mepsdk.SdkSession
import com.belrazo.mepsdk.account.AccountManager
import com.belrazo.sdk.common.ApiCallback
import com.belrazo.sdk.common.impl.InteractorFactory

class RegisterLinkHandler(uri: Uri, private val mCallback: LinkHandler.LinkCallback) : LinkHandler(uri) {

    /**
     * First step's callback; it carries the member callback so the token decode starts only after
     * fetchOrg succeeds.
     */
    private class RegisterCompletionCallback(
            private val host: String,
            private val token: String?,
            private val memberCallback: Callback<GroupMember>,
            private val handler: RegisterLinkHandler
    ) : Callback<OrgEntity> {
        override fun onCompleted(response: OrgEntity) {
            // The fetched OrgEntity is not read; success only gates the decode, and token!! relies
            // on isValid having passed.
            InteractorFactory.getInstance().makeLoginInteractor().decodeEmailToken(host, token!!, memberCallback)
        }

        /**
         * An org fetch failure stops here with onDialogDone rather than onClose, and no member
         * lookup runs.
         */
        override fun onError(code: Int, message: String) {
            handler.mCallback.hideProgress()
            handler.mCallback.onDialogDone()
        }
    }

    private class MemberLookupCallback(
            private val host: String?,
            private val handler: RegisterLinkHandler,
            private val token: String?
    ) : Callback<GroupMember> {

        override fun onCompleted(member: GroupMember?) {
            // Progress is hidden first, in every success outcome.
            handler.mCallback.hideProgress()
            // Order matters: a pending user goes to onboarding with the member record before
            // either feature-flag path is considered, so the flag only affects members who are not
            // pending.
            if (member != null && !member.isRemoved) {
                if (member.isPendingUser) {
                    MoxoSchemeActivity.openOnBoardingWithUser(host!!, token!!, member, null)
                    handler.mCallback.onClose()
                } else if (FeatureFlags.isMemberLookupEnabled()) {
                    handleExistingMember(member)
                } else {
                    handleLegacyMember(member)
                }
            } else {
                MoxoSchemeActivity.showMainPage()
                handler.mCallback.onClose()
            }
        }

        override fun onError(code: Int, message: String?) {
            handler.mCallback.hideProgress()
            MoxoSchemeActivity.showMainPage()
            handler.mCallback.onClose()
        }

        /**
         * Account-aware path keyed on the stored account for this host. No account means
         * onboarding, in legacy or current form by flag; the same user either just closes when the
         * host is the current domain or is offered an account switch; a different user gets the
         * already-logged-in dialog.
         */
        private fun handleExistingMember(member: GroupMember) {
            val linkedAccount = AccountManager.getInstance().findAccount(host)
            if (linkedAccount == null) {
                if (FeatureFlags.isLegacyOnboarding()) {
                    MoxoSchemeActivity.openGroupLink(host!!, member.email, member.phone, null, false)
                } else {
                    MoxoSchemeActivity.openOnBoarding(host!!, member.email, member.phone, null)
                }

                handler.mCallback.onClose()
            } else {
                // Example: member userId u1 against stored userId u1 takes this branch even when
                // the host is not the current domain; u2 against u1 goes to the already-logged-in
                // dialog.
                if (member.userId.equals(linkedAccount.userId)) {
                    if (FeatureFlags.isCurrentDomain(host!!)) {
                        handler.mCallback.onClose()
                    } else {
                        // Show account switch dialog
                        showAccountSwitchDialog(linkedAccount)
                    }
                } else {
                    // Already logged in with a different account
                    MoxoSchemeActivity.showAlreadyLoggedInDialog(DialogInterface.OnClickListener { dialog, which ->
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Link account
                            linkAccount(linkedAccount, host!!, member.email, member.phone)
                        }
                        // onClose runs for every button; on positive it follows the call to
                        // switchAccount, whose listener also calls onClose.
                        handler.mCallback.onClose()
                    })
                }
            }
        }

        /**
         * Legacy path keyed on session state instead of stored accounts: logged out opens
         * onboarding, the same user just closes, and any other user is offered logout followed by
         * onboarding.
         */
        private fun handleLegacyMember(member: GroupMember) {
            if (!SdkSession.isLoggedIn()) {
                // Open onboarding
                MoxoSchemeActivity.openOnBoarding(host!!, member.email, member.phone, null)
            } else if (member.isMyself) {
                handler.mCallback.onClose()
            } else {
                // Already logged in with a different account, logout and open onboarding page.
                val email = member.email
                val phone = member.phone
                MoxoSchemeActivity.showAlreadyLoggedInDialog(DialogInterface.OnClickListener { dialog, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Onboarding opens only once logout completes; a logout error opens
                        // nothing.
                        SdkSession.logout(object : ApiCallback<Void> {
                            override fun onCompleted(result: Void?) {
                                MoxoSchemeActivity.openOnBoarding(host!!, email, phone, null)
                            }

                            override fun onError(code: Int, errorMsg: String) {
                                // ignore
                            }
                        })
                    }
                    handler.mCallback.onClose()
                })
            }
        }

        /**
         * Switches to the stored account for this host; AccountLinkCallback then opens onboarding
         * or the group link using the link member's host, email and phone.
         */
        private fun linkAccount(account: AccountEntity, host: String, email: String, phone: String) {
            AccountManager.getInstance().switchAccount(account,
                    AccountLinkCallback(host, email, phone, handler))
        }

        /**
         * Outcome of switchAccount. With no account left, onboarding opens; a switched account
         * or one that needs its login goes to the group link. An error shows a message without
         * closing.
         */
        private class AccountLinkCallback(private val host: String, private val email: String, private val phone: String, private val handler: RegisterLinkHandler) : AccountManager.AccountSwitchListener {
            override fun onSwitched(account: AccountEntity?, other: AccountEntity?) {
                MoxoSchemeActivity.openGroupLink(host, email, phone, null, false)
                handler.mCallback.onClose()
            }

            override fun onLoggedOut(account: AccountEntity?) {
                MoxoSchemeActivity.openOnBoarding(host, email, phone, null)
                handler.mCallback.onClose()
            }

            override fun onLoginRequired(account: AccountEntity?) {
                MoxoSchemeActivity.openGroupLink(host, email, phone, null, false)
                handler.mCallback.onClose()
            }

            override fun onError(code: Int, errorMsg: String?) {
                handler.mCallback.onDialogDone()
            }
        }

        private fun showAccountSwitchDialog(account: AccountEntity) {
            // With no activity on top, no dialog is shown and no link callback is called.
            val activity = ActivityStack.getInstance().topActivity ?: return
            FeatureFlags.showAccountDialog(activity, account, AccountSwitchDialogCallback(account, handler))
        }

        /**
         * Both prompts open the group link for the stored account with the last flag true, but the
         * switch prompt acts on the neutral button and the add prompt on the positive one; every
         * prompt button closes.
         */
        private class AccountSwitchDialogCallback(private val account: AccountEntity, private val handler: RegisterLinkHandler) : FeatureFlags.SwitchListener() {
            override fun onSwitchRequested() {
                FeatureFlags.showSwitchAccountPrompt(account, DialogInterface.OnClickListener { dialog, which ->
                    if (which == DialogInterface.BUTTON_NEUTRAL) {
                        MoxoSchemeActivity.openGroupLink(account.domain, account.email, account.phone, null, true)
                    }
                    handler.mCallback.onClose()
                })
            }

            override fun onAddAccountRequested() {
                FeatureFlags.showAddAccountPrompt(account, DialogInterface.OnClickListener { dialog, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        MoxoSchemeActivity.openGroupLink(account.domain, account.email, account.phone, null, true)
                    }
                    handler.mCallback.onClose()
                })
            }

            override fun onCancelled() {
                handler.mCallback.onClose()
            }

            override fun onDismissed() {
                // Dismissal only clears the pending link; closing is left to the other callbacks.
                FeatureFlags.clearPendingLink(null)
            }

            override fun onFailed(code: Int, message: String?) {
                handler.mCallback.onDialogDone()
            }

        }
    }

    override fun handleLink() {
        val token = uri.getQueryParameter("token")
        val host = uri.host
        val orgService = BelrazoCore.getInstance().orgManager

        // Progress stays up across both asynchronous calls; it is hidden on org failure or in any
        // member outcome.
        mCallback.showProgress()
        val memberCallback = MemberLookupCallback(host, this, token)
        orgService.fetchOrg(host!!,
                RegisterCompletionCallback(host, token, memberCallback, this))
    }

    /**
     * Both conditions are needed: action must equal register and the token must be non-empty, so
     * action=register with an empty token is rejected.
     */
    override fun isValid(): Boolean {
        val action = uri.getQueryParameter("action")
        if ("register" != action)
            return false

        val token = uri.getQueryParameter("token")
        return !TextUtils.isEmpty(token)
    }
}
