/*
 * Handles the outcomes of the account dialog that AccountLinkHandler shows, and reports back
 * through that handler's callback. A switch or add-account request opens a second prompt. Its
 * click handler reopens the handler's link through openLinkWithHost(..., true) only for the
 * accepting button, and closes in every case.
 */
package com.belrazo.mepwl.integration

import com.belrazo.binder.common.feature.FeatureFlags
import android.content.DialogInterface
import com.belrazo.binder.model.entity.AccountEntity
import com.belrazo.mepsdk.util.ExternalUtil

class DialogCallback(private val account: AccountEntity,
                     private val linkHandler: AccountLinkHandler) : FeatureFlags.SwitchListener() {

    override fun onSwitchRequested() {
        FeatureFlags.showSwitchAccountPrompt(account, DialogInterface.OnClickListener(::onNeutralClick))
    }

    override fun onFailed(errorCode: Int, message: String?) {
        linkHandler.callback.onDialogDone()
    }

    override fun onAddAccountRequested() {
        ExternalUtil.resetState()
        FeatureFlags.showAddAccountPrompt(account, DialogInterface.OnClickListener(::onPositiveClick))
    }

    override fun onCancelled() {
        linkHandler.callback.onClose()
    }

    override fun onDismissed() {
        // Dismissal only clears the pending link and calls no callback method.
        FeatureFlags.clearPendingLink(null)
    }

    private fun onNeutralClick(dialog: DialogInterface, which: Int) {
        // The neutral button is the switch prompt's accepting choice; any other button only
        // closes.
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            MoxoSchemeActivity.openLinkWithHost(linkHandler.linkUri, true)
        }
        linkHandler.callback.onClose()
    }

    private fun onPositiveClick(dialog: DialogInterface, which: Int) {
        // The add-account prompt accepts on the positive button instead; both handlers then close.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            MoxoSchemeActivity.openLinkWithHost(linkHandler.linkUri, true)
        }
        linkHandler.callback.onClose()
    }
}
