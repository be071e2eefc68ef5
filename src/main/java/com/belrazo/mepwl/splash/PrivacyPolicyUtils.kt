/*
 * Decides whether the terms-and-privacy consent dialog is needed and shows it. Consent is a
 * boolean stored through PrefsUtils under "already_agreed_policy", and shouldShowPolicies asks for
 * the dialog only when that flag is unset and both link strings are configured. showPrivacyDialog
 * builds a dialog the user cannot cancel and wires its two buttons. Agreeing writes the flag,
 * notifies the SDK account listener, dismisses the dialog and, when the context is a
 * SplashActivity, continues to the next screen. Declining ends the app's own process.
 */
package com.belrazo.mepwl.splash

import android.content.Context
import android.os.Process
import android.support.v7.app.AlertDialog
import android.support.v7.view.ContextThemeWrapper
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.belrazo.binder.ui.util.PrefsUtils
import com.belrazo.mepsdk.MepClientHelper
import com.belrazo.mepwl.R
import com.belrazo.util.Log

/**
 * Utility about privacy policy
 */
object PrivacyPolicyUtils {

    /**
     * Returns true only when no consent is stored and both links are non-empty. For example, a
     * build whose privacy_policy_link is empty never shows the dialog, even for a user who never
     * agreed.
     */
    fun shouldShowPolicies(context: Context): Boolean {
        val alreadyAgreed = isPolicyAccepted(context)
        Log.d("PrivacyDialog", "canShowPolicies: alreadyAgreed={}", alreadyAgreed)
        return (!alreadyAgreed && hasPolicyLinks(context))
    }

    /**
     * Check if user has agreed to the privacy policy and term of services
     */
    fun isPolicyAccepted(context: Context): Boolean {
        // With no stored value this defaults to false, so a fresh install counts as not agreed.
        return PrefsUtils.get(context,
                "already_agreed_policy", false) as Boolean
    }

    /**
     * Check if privacy policy and terms of service links are configured
     */
    fun hasPolicyLinks(context: Context): Boolean {
        return (!TextUtils.isEmpty(context.applicationContext.getString(R.string.terms_service_link))
                && !TextUtils.isEmpty(context.applicationContext.getString(R.string.privacy_policy_link)))
    }

    fun showPrivacyDialog(context: Context) {
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.MXAlertDialog))
        builder.setView(R.layout.dialog_privacy_policy)
        // The dialog cannot be cancelled, so back or an outside tap cannot dismiss it without a
        // choice.
        builder.setCancelable(false)
        val dialog = builder.create()
        // The dialog is shown before the lookups below, because the views from the setView layout
        // only exist once the dialog has built its content.
        dialog.show()
        val btnAgree = dialog.findViewById<Button>(R.id.button1)
        if (btnAgree != null) {
            btnAgree.setOnClickListener { v -> onAgreeClicked(context, dialog, v) }
        }
        val btnDecline = dialog.findViewById<Button>(R.id.button2)
        if (btnDecline != null) {
            btnDecline.setOnClickListener { v -> onDeclineClicked(dialog, v) }
        }
        val tvContent = dialog.findViewById<TextView>(R.id.tv_content)
        if (tvContent != null) {
            // The two link strings are formatted into the HTML text, and LinkMovementMethod makes
            // the resulting links tappable.
            tvContent.text = Html.fromHtml(context.getString(R.string.privacy_policies,
                    context.applicationContext.getString(R.string.terms_service_link),
                    context.applicationContext.getString(R.string.privacy_policy_link)))
            tvContent.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun onAgreeClicked(context: Context, dialog: AlertDialog, v: View) {
        // The flag is written first, so any later call to shouldShowPolicies returns false.
        PrefsUtils.put(context,
                "already_agreed_policy", true)
        val accountListener = MepClientHelper.getAccountListener()
        accountListener?.onPolicyAgreed()
        dialog.dismiss()
        (context as? SplashActivity)?.openNext()
    }

    private fun onDeclineClicked(dialog: AlertDialog, v: View) {
        Process.killProcess(Process.myPid())
        dialog.dismiss()
    }
}
