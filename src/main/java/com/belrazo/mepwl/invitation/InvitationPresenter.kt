/*
 * Presents an invitation or business card screen and, on reset, chooses between showing account
 * info, an error, an account dialog or joining the organization's chat. The view is set by
 * attachView and dropped by detachView or cleanup, and every view call is null-guarded, so async
 * callbacks that finish after detach change nothing on screen. FeatureFlags.isNewCardVer() splits
 * behavior: when set, registration and acceptance depend on a stored account for the domain,
 * otherwise on SdkSession being logged in.
 */
package com.belrazo.mepwl.invitation

import com.belrazo.binder.common.feature.FeatureFlags
import android.content.DialogInterface
import com.belrazo.binder.model.entity.AccountEntity
import com.belrazo.binder.model.entity.GroupMember
import com.belrazo.binder.model.entity.OrgEntity
import com.belrazo.binder.model.interactor.Callback
import com.belrazo.core.BelrazoCore
import com.belrazo.mepsdk.SdkSession
import com.belrazo.mepsdk.account.AccountManager
import com.belrazo.mepsdk.util.ChatHelper
import com.belrazo.mepsdk.util.ExternalUtil
import com.belrazo.mepwl.integration.MoxoSchemeActivity
import com.belrazo.util.Log

/**
 * Callers that pass a contact, or that reach the chat or invite paths, must also pass a non-null
 * orgId, since those paths assert it.
 */
class InvitationPresenter(private val domain: String,
                          private val orgId: String?, private val contact: GroupMember?) : BusinessCardPresenter {

    private var view: BusinessCardView? = null
    /**
     * Returned by invitation and read by navigateToStep for self signup; it reflects fetchGroup
     * only after that fetch has completed.
     */
    private var groupObject: OrgEntity = BelrazoCore.getInstance().orgManager.currentOrg
    // Account already known for this domain, if any
    private val user: AccountEntity? = AccountManager.getInstance().getAccount(domain)
    override val isRegistered : Boolean
        get() = if (FeatureFlags.isNewCardVer()) user != null else SdkSession.isLoggedIn()

    /**
     * Replaces groupObject in the background without notifying the view; on error only a log line
     * is written and the previous org is kept.
     */
    override fun fetchGroup(param : Void?) {
        BelrazoCore.getInstance().orgManager.fetchOrg(domain, object : Callback<OrgEntity> {
            override fun onCompleted(entity: OrgEntity?) {
                groupObject = entity!!
            }

            override fun onError(errorCode: Int, message: String?) {
                Log.e(TAG, "Can not load group object!")
            }
        })
    }

    /**
     * True only when the contact is the current user: the new card version compares the stored
     * account's userId with the contact's, the old one needs a login and contact.isMyself(); a
     * null contact gives false either way.
     */
    override val isAccepted: Boolean get() {
        if (FeatureFlags.isNewCardVer()) {
            if (user != null && user.userId == contact?.userId) {
                return true
            }
        } else {
            if (SdkSession.isLoggedIn() && contact?.isMyself() == true) {
                return true
            }
        }
        return false
    }

    /**
     * With a contact, account info is shown for orgId; without one it is shown with no org only if
     * the org allows client self signup, else the view gets error code -1.
     */
    private fun navigateToStep() {
        if (view != null) {
            if (contact != null) {
                view?.showAccountInfo(domain, orgId!!)
            } else if (groupObject.isClientSelfSignupEnabled()) {
                view?.showAccountInfo(domain, null)
            } else {
                view?.showErrorCode(-1)
            }
        }
    }

    /**
     * Reached from reset only when a stored account exists for a domain that is not current;
     * checkAccount then reports an error, asks for a switch or login dialog, or signals it is
     * ready.
     */
    private fun showInviteDialog() {
        val activity = view?.getActivity() ?: return
        FeatureFlags.checkAccount(activity!!, user!!, object : FeatureFlags.DialogCallback {
            override fun onError(code: Int, errorMsg: String?) {
                view?.showErrorCode(code)
            }

            override fun onSwitchRequired() {
                // Only the positive button reopens the group link with the stored account's email
                // and phone.
                FeatureFlags.showSwitchDialog(activity!!, user, DialogInterface.OnClickListener {
                    dialog, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        MoxoSchemeActivity.openGroupLink(domain, user.email, user.phone, orgId, true)
                    }
                })
            }

            override fun onLoginRequired() {
                // Here the neutral button, not the positive one, reopens the group link.
                FeatureFlags.showLoginDialog(activity!!, user, DialogInterface.OnClickListener {
                    dialog, which ->
                    if (which == DialogInterface.BUTTON_NEUTRAL) {
                        MoxoSchemeActivity.openGroupLink(domain, user.email, user.phone, orgId, true)
                    }
                })
            }

            override fun onReady() {
                FeatureFlags.setPendingAction(null)
                FeatureFlags.submit(FeatureFlags.createAction(orgId!!))
            }
        })

    }

    /**
     * With a contact the member card is shown at once; without one only the loading indicator is
     * hidden.
     */
    override fun attachView(v: BusinessCardView) {
        view = v
        if (contact != null) {
            view?.showMember(contact, orgId!!)
        } else {
            view?.hideLoading()
        }
    }

    /**
     * For example, with the new card version, a stored account, the current domain and an active
     * account domain, a signed-in dialog offers the chat; an inactive account domain has its
     * status queried first; a non-current domain goes to the invite dialog.
     */
    override fun reset() {
        if (FeatureFlags.isNewCardVer()) {
            if (user == null) {
                navigateToStep()
            } else {
                if (FeatureFlags.isCurrentDomain(domain)) {
                    // Without an activity nothing is shown and reset ends here.
                    if (view?.getActivity() == null) {
                        return
                    }
                    if (AccountManager.isActiveDomain(user!!.domain)) {
                        ExternalUtil.resetState()
                        FeatureFlags.showSignedInDialog(user, DialogInterface.OnClickListener {
                            dialog, which ->
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                loadChat()
                            }
                        })
                    } else {
                        // The status is re-read asynchronously, then a logged-in account joins the
                        // chat and any other status gets the sign-in dialog.
                        user.queryStatus(object : Callback<Void?> {
                            override fun onCompleted(result: Void?) {
                                if (user.status == AccountEntity.LoginStatus.LOGGED_IN) {
                                    loadChat()
                                } else {
                                    FeatureFlags.showSignInDialog(user, DialogInterface.OnClickListener {
                                        dialogInterface, which ->
                                        if (which == DialogInterface.BUTTON_NEUTRAL) {
                                            view?.showConfirmDialog(domain, user.email, user.phone, orgId, true)
                                        }
                                    })
                                }
                            }

                            override fun onError(errorCode: Int, message: String?) {
                                view?.showErrorCode(errorCode)
                            }
                        })
                    }
                } else {
                    showInviteDialog()
                }
            }
        } else if (SdkSession.isLoggedIn()) {
            loadChat()
        } else {
            navigateToStep()
        }
    }

    /**
     * Joins the chat for orgId and forwards progress, errors and the ready chat id to the view; a
     * skipped chat leaves the view unchanged.
     */
    private fun loadChat() {
        ChatHelper.joinChat(orgId!!, object : ChatHelper.ChatListener {
            override fun onChatSkipped() {
            }

            override fun onChatError(errorCode: Int) {
                view?.showErrorCode(errorCode)
            }

            override fun onChatReady(chatId: String) {
                view?.showMessage(chatId)
            }

            override fun hideProgress() {
                view?.hideProgress()
            }

            override fun showProgress() {
                view?.showProgress()
            }
        })
    }

    override val invitation: OrgEntity get() {
        return groupObject
    }

    override fun detachView() {
        view = null
    }

    /**
     * Same effect as detachView: the view reference is dropped.
     */
    override fun cleanup() {
        view = null
    }

    companion object {
        private val TAG = InvitationPresenter::class.java.simpleName
    }
}
