/*
 * Builds and opens SSO login for the meeting join flow. buildSSOLoginUri produces a startSSO URL
 * on the SSO domain, and its target carries a return link holding the meeting URI. launchSsoLogin
 * stores that URL in preferences and opens it either in-app or through an outside handler,
 * depending on a config flag. handleLogin is the non-web path: it goes to MeetLauncher when meet
 * is enabled and a session is logged in, and otherwise to a new onboarding screen.
 */
package com.belrazo.mepwl.anonymous

import com.belrazo.binder.common.feature.FeatureFlags
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.belrazo.binder.framework.config.ConfigManager
import com.belrazo.binder.model.entity.SsoOption
import com.belrazo.binder.ui.util.ActivityStack
import com.belrazo.binder.ui.util.FragmentLauncher
import com.belrazo.binder.ui.util.PrefsUtils
import com.belrazo.mepsdk.SdkSession
import com.belrazo.mepsdk.util.MeetLauncher
import com.belrazo.mepwl.R
import com.belrazo.mepwl.login.LoginHostActivity
import com.belrazo.mepwl.login.SSOWebActivity
import com.belrazo.mepwl.onboarding.OnBoardingActivity
import com.belrazo.util.Log

internal object SsoLoginHelper {

    @JvmStatic
    fun buildSSOLoginUri(domain: String, orgId: String, idpId: String, meetingUri: Uri?): Uri? {
        Log.d(GuideToLoginBeforeJoinMeetingFragment.getTag(), "buildSSOLoginUri() meetingLink={}", meetingUri)

        // An empty domain gives null, which launchSsoLogin treats as nothing to open.
        if (TextUtils.isEmpty(domain)) {
            return null
        }

        val httpDomain = if (domain.startsWith("http://") || domain.startsWith("https://")) domain
        else "https://$domain"

        // Builds the return target from the domain as passed and action=login. When a meeting URI
        // is present, it is appended percent-encoded so its own query does not merge with this
        // one.
        val builder = StringBuilder().apply {
            append("moxo://")
            append(domain)
            append("?action=login")
            meetingUri?.also {
                append("&url=")
                append(Uri.encode(meetingUri.toString()))
            }
        }

        return Uri.parse(httpDomain)
            .buildUpon()
            .appendPath("sp")
            .appendPath("startSSO")
            .appendQueryParameter("type", "android")
            .appendQueryParameter("target", LoginHostActivity.withSsoState(builder.toString()))
            .appendQueryParameter("idpid", idpId)
            .appendQueryParameter("orgid", orgId)
            .build()
    }

    /**
     * launch meet or login screen
     */
    @JvmStatic
    fun handleLogin(context: Context, domain: String?, launchArgs: Bundle?, ssoOption: SsoOption?, orgId: String?, fromLink: Boolean) {
        if (FeatureFlags.isMeetEnabled() && SdkSession.isLoggedIn()) {
            MeetLauncher.launch(context, domain, launchArgs, ssoOption, orgId)
        } else {
            // Finishes an OnBoardingActivity already on the stack before starting a new one with
            // the domain, option and org id.
            ActivityStack.getInstance().finishActivity(OnBoardingActivity::class.java)
            val intent = OnBoardingActivity.createIntent(context, domain, null, null, false, fromLink, ssoOption, orgId, false)
            // The launch bundle is attached as "meeting_link_bundle" only when one is given.
            launchArgs?.apply { intent.putExtra("meeting_link_bundle", this) }
            context.startActivity(intent)
        }
    }

    @JvmStatic
    fun launchSsoLogin(context: Context, uri: Uri?) {
        uri ?: return

        // The URL is saved under this key before either launch path runs.
        PrefsUtils.put(context, "key_sso_login_url", uri.toString())

        if (ConfigManager.getInstance().getBoolean(R.bool.sso_using_embed)) {
            SSOWebActivity.start(context, uri)
        } else {
            // Let the OS to handle the URL
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // When no app can handle the URL, nothing is opened and no error is raised.
            if (FragmentLauncher.canHandleIntent(context, intent)) {
                context.startActivity(intent)
            }
        }
    }

}
