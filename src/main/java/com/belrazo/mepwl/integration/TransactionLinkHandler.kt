/*
 * Opens the transaction named by the id and transaction_id query parameters. It joins the
 * transaction directly, sends the link to onboarding, or first asks whether to switch accounts.
 * With account linking on, the stored account for the link's host decides: none calls openScheme,
 * the current domain joins, and any other account is prompted through an inline SwitchListener
 * like DialogCallback. With account linking off, a logged-in session joins and any other calls
 * openScheme.
 */
package com.belrazo.mepwl.integration

import com.belrazo.binder.common.feature.FeatureFlags
import app.link.core.LinkHandler
import android.content.DialogInterface
import android.net.Uri
import android.text.TextUtils
import com.belrazo.binder.ui.util.ActivityStack
import com.belrazo.binder.model.entity.AccountEntity
import com.belrazo.binder.model.interactor.Callback
import com.belrazo.binder.ui.flow.transaction.detail.TransactionDetailHelper
import com.belrazo.mepsdk.MepClientHelper
import com.belrazo.mepsdk.SdkSession
import com.belrazo.mepsdk.account.AccountManager
import com.belrazo.mepsdk.util.ExternalUtil
import com.belrazo.util.Log

class TransactionLinkHandler(uri: Uri, private val callback: LinkHandler.LinkCallback) : LinkHandler(uri) {

    private fun joinTransaction(id: String, transactionId: String) {
        callback.showProgress()
        TransactionDetailHelper.joinTransaction(id, transactionId, object : Callback<Boolean> {
            // A join that completes with false reports an invalid link; only true opens the detail
            // screen.
            override fun onCompleted(success: Boolean) {
                callback.hideProgress()
                if (success) {
                    MoxoSchemeActivity.openTransactionDetail(id, transactionId)
                    callback.onClose()
                } else {
                    callback.onInvalidLink()
                }
            }

            override fun onError(code: Int, msg: String) {
                callback.hideProgress()
                // A network error ends with onDialogDone instead of onInvalidLink.
                callback.onDialogDone()
            }
        })
    }

    private fun openScheme() {
        // openLinkWithHost(false) needs both flags; if either is off the link goes to onboarding.
        if (FeatureFlags.isAccountLinkEnabled() && FeatureFlags.isSignupLinkEnabled()) {
            MoxoSchemeActivity.openLinkWithHost(uri, false)
        } else {
            MoxoSchemeActivity.openOnBoardingLink(uri)
        }
        callback.onClose()
    }

    private fun showPrompt(account: AccountEntity) {
        val activity = ActivityStack.getInstance().currentActivity ?: return
        FeatureFlags.showAccountDialog(activity, account, object : FeatureFlags.SwitchListener() {
            override fun onSwitchRequested() {
                FeatureFlags.showSwitchAccountPrompt(account, DialogInterface.OnClickListener(::onNeutralClick))
            }

            override fun onFailed(errorCode: Int, message: String?) {
                callback.onDialogDone()
            }

            override fun onAddAccountRequested() {
                ExternalUtil.resetState()
                FeatureFlags.showAddAccountPrompt(account, DialogInterface.OnClickListener(::onPositiveClick))
            }

            override fun onCancelled() {
                callback.onClose()
            }

            override fun onDismissed() {
                FeatureFlags.clearPendingLink(null)
                // Unlike DialogCallback, dismissal also passes the URI to the registered URI
                // listener, when one exists.
                MepClientHelper.getUriListener()?.onUriReceived(uri)
            }

            private fun onNeutralClick(dialog: DialogInterface, which: Int) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    MoxoSchemeActivity.openLinkWithHost(uri, true)
                }
                callback.onClose()
            }

            private fun onPositiveClick(dialog: DialogInterface, which: Int) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    MoxoSchemeActivity.openLinkWithHost(uri, true)
                }
                callback.onClose()
            }
        })
    }

    override fun handleLink() {
        Log.d(TAG, "handleLink...")
        val id = uri.getQueryParameter("id")
        val transactionId = uri.getQueryParameter("transaction_id")
        // handleLink checks these again itself, so a missing id or transaction_id reports an
        // invalid link before any routing.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(transactionId)) {
            callback.onInvalidLink()
            return
        }

        when {
            FeatureFlags.isAccountLinkEnabled() -> {
                val account = AccountManager.getInstance().getAccountByDomain(uri.host)
                when {
                    account == null -> openScheme()
                    // The !! calls are safe after the emptiness check above.
                    FeatureFlags.isCurrentDomain(uri.host!!) -> joinTransaction(id!!, transactionId!!)
                    else -> showPrompt(account)
                }
            }
            SdkSession.isLoggedIn() -> joinTransaction(id!!, transactionId!!)
            else -> openScheme()
        }
    }

    override fun isValid(): Boolean {
        // The action must be exactly "view"; any other value, or none, is invalid.
        val isView = "view" == uri.getQueryParameter("action")
        if (!isView) {
            return false
        }
        // check required params
        val id = uri.getQueryParameter("id")
        val transactionId = uri.getQueryParameter("transaction_id")
        return !id.isNullOrEmpty() && !transactionId.isNullOrEmpty()
    }

    companion object {
        private val TAG = TransactionLinkHandler::class.java.simpleName
    }
}
