/*
 * Hosts the two-factor login screens in fragment_container and chooses the first screen from the
 * intent extras built by createIntent. When both a displayed email and a displayed phone number
 * are present, it shows the channel chooser. Otherwise it goes straight to the verify screen. It
 * implements TwoFAView so the chooser can move on to verification after a code is sent. Both show
 * methods pass the intent extras as fragment arguments and look up fragments by tag, so a
 * recreated activity whose fragments were restored does not add a second copy.
 */
package com.belrazo.mepwl.twofa

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belrazo.binder.common.base.BaseActivity
import com.belrazo.mepwl.R

class TwoFAActivity : BaseActivity(), TwoFAView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_two_factor_authentication)
        qiu.niorgai.StatusBarCompat.translucentStatusBar(this)

        /**
         * Show VerifyLoginVerificationCodeFragment if receive displayed_email only
         * Show VerifyLoginVerificationCodeFragment if receive displayed_phone_number only
         * Show SendLoginVerificationCodeFragment if receive both displayed_email and displayed_phone_number
         */
        val displayed_email = intent.getStringExtra("displayed_email")
        val displayed_phone_number = intent.getStringExtra("displayed_phone_number")
        // isNullOrEmpty treats an empty string the same as a missing extra.
        val hasEmail = !displayed_email.isNullOrEmpty()
        val hasPhoneNumber = !displayed_phone_number.isNullOrEmpty()

        if (hasEmail && hasPhoneNumber) {
            showSendCodeFragment()
        } else {
            // With only a phone number, or with neither value, hasEmail is false and the phone
            // variant is shown.
            showVerifyCodeFragment(false, hasEmail)
        }
    }

    override fun showVerifyCodeFragment(addToBackStack: Boolean, isCodeFromEmail: Boolean) {
        val bundle = Bundle()
        // All extras are copied, then the unused channel's displayed value is removed. For
        // example, with isCodeFromEmail true the verify fragment sees only displayed_email.
        bundle.putAll(intent.extras)
        if (isCodeFromEmail) {
            bundle.remove("displayed_phone_number")
        } else {
            bundle.remove("displayed_email")
        }

        val supportFragmentManager = supportFragmentManager
        val transaction = supportFragmentManager.beginTransaction()
        var fragment = supportFragmentManager.findFragmentByTag(VerifyLoginVerificationCodeFragment.TAG)
        // A new verify fragment is added only when none with this tag exists yet.
        if (fragment == null) {
            fragment = VerifyLoginVerificationCodeFragment.newInstance(bundle)
            transaction.add(R.id.fragment_container, fragment, VerifyLoginVerificationCodeFragment.TAG)
        }
        if (addToBackStack) {
            // The back stack entry lets back pop the verify screen and return to the chooser.
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    fun showSendCodeFragment() {
        val bundle = Bundle()
        bundle.putAll(intent.extras)

        val fm = supportFragmentManager
        val f = fm.findFragmentByTag(SendLoginVerificationCodeFragment.TAG)
        if (f == null) {
            val fragment = SendLoginVerificationCodeFragment.newInstance(bundle)
            // The chooser is added without a back stack entry, as the root screen.
            fm.beginTransaction().add(R.id.fragment_container, fragment, SendLoginVerificationCodeFragment.TAG).commit()
        }
    }

    companion object {

        fun createIntent(context: Context,
                         domain: String?,
                         email: String?,
                         phone: String?,
                         pass: String,
                         userId: String,
                         displayedEmail: String?,
                         displayedPhoneNumber: String?,
                         appLinkParams: Bundle?,
                         meetingLinkParams: Bundle?,
                         nextTaskIntent: Intent?): Intent {
            // Null optional values are left out rather than stored. pass and user_id are always
            // put.
            val intent = Intent(context, TwoFAActivity::class.java)
            if (domain != null) {
                intent.putExtra("domain", domain)
            }
            if (email != null) {
                intent.putExtra("email", email)
            }
            if (phone != null) {
                intent.putExtra("phone", phone)
            }
            intent.putExtra("pass", pass)
            intent.putExtra("user_id", userId)
            if (displayedEmail != null) {
                intent.putExtra("displayed_email", displayedEmail)
            }
            if (displayedPhoneNumber != null) {
                intent.putExtra("displayed_phone_number", displayedPhoneNumber)
            }
            appLinkParams?.let { params ->
                val appLinkBundle = Bundle()
                // Each link bundle is put as a new Bundle holding a copy of the caller's entries.
                appLinkBundle.putAll(params)
                intent.putExtra("app_link", appLinkBundle)
            }
            meetingLinkParams?.let { params ->
                val meetingLinkBundle = Bundle()
                meetingLinkBundle.putAll(params)
                intent.putExtra("meeting_link_bundle", meetingLinkBundle)
            }
            nextTaskIntent?.let { taskIntent ->
                intent.putExtra("next_task_intent", taskIntent)
            }
            return intent
        }

    }
}
