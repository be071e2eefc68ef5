/*
 * Routes an incoming account link by whether account linking is enabled and whether a stored
 * account matches the link's host. A host with no stored account goes to openLinkWithHost or the
 * onboarding link, depending on the signup flag. A host on the current domain just closes. Any
 * other matched account gets an account dialog, and DialogCallback finishes that flow. With
 * account linking off, only logged-out users are sent to onboarding before closing.
 */
package com.belrazo.mepwl.integration

import com.belrazo.binder.common.feature.FeatureFlags
import app.link.core.LinkHandler
import android.net.Uri
import com.belrazo.binder.ui.util.ActivityStack
import com.belrazo.mepsdk.SdkSession
import com.belrazo.mepsdk.account.AccountManager

class AccountLinkHandler(uri: Uri, internal val callback: LinkHandler.LinkCallback) : LinkHandler(uri) {

    // Lets the dialog callback reach the handled link
    internal val linkUri: Uri
        get() = uri

    override fun handleLink() {
        when {
            FeatureFlags.isAccountLinkEnabled() -> {
                // The account is looked up by the link's host, and the result decides which of the
                // three branches below runs.
                val account = AccountManager.getInstance().getAccountByDomain(uri.host)
                when {
                    account == null -> {
                        if (FeatureFlags.isSignupLinkEnabled()) {
                            MoxoSchemeActivity.openLinkWithHost(uri, false)
                        } else {
                            MoxoSchemeActivity.openOnBoardingLink(uri)
                        }
                        // onClose runs after either open call, so this branch always ends the
                        // handler.
                        callback.onClose()
                    }
                    FeatureFlags.isCurrentDomain(uri.host!!) -> callback.onClose()
                    else -> {
                        val activity = ActivityStack.getInstance().currentActivity ?: return
                        FeatureFlags.showAccountDialog(activity, account, DialogCallback(account, this))
                    }
                }
            }
            else -> {
                if (!SdkSession.isLoggedIn()) {
                    MoxoSchemeActivity.openOnBoardingLink(uri)
                }
                // onClose runs whether or not onboarding was opened; a logged-in user just has the
                // link dismissed.
                callback.onClose()
            }
        }
    }

    /**
     * Accepts every URI, so this class does no parameter checks.
     */
    override fun isValid(): Boolean {
        return true
    }
}
