/*
 * Shows an anonymous user a login prompt before joining a meeting, with a login button, a back
 * arrow and a powered-by image. onViewCreated reads the SSO domain under "domain" and the meeting
 * URI under "arg_uri" from the fragment arguments, then wires them into the login click. On a
 * click, progress is shown while SSOViewModel fetches the SSO option. The callback then either
 * opens an SSO login page built by SsoLoginHelper or passes the meeting URI in a new bundle to
 * SsoLoginHelper.handleLogin. A failed fetch still goes to handleLogin, but with no option and no
 * org id.
 */
package com.belrazo.mepwl.anonymous

import android.arch.lifecycle.ViewModelProviders
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.belrazo.binder.common.base.BaseFragment2
import com.belrazo.binder.model.entity.SsoOption
import com.belrazo.binder.model.interactor.Callback
import com.belrazo.binder.ui.util.UiUtils
import com.belrazo.mepsdk.util.MeetDialogs
import com.belrazo.mepsdk.util.SSOViewModel
import com.belrazo.mepwl.R
import com.belrazo.mepwl.meet.MeetingLinkUtils
import com.belrazo.mepwl.onboarding.OnBoardingUtils

class GuideToLoginBeforeJoinMeetingFragment : BaseFragment2() {

    companion object Factory {
        private val TAG = "GuideToLoginBeforeJoinMeetingFragment"

        /**
         * SsoLoginHelper uses this tag for its log output.
         */
        fun getTag() = TAG

        fun newInstance(): Fragment {
            return GuideToLoginBeforeJoinMeetingFragment()
        }
    }

    /**
     * Takes a View so it has the click-listener shape and can be passed as ::goBack.
     */
    private fun goBack(view: View) {
        activity?.onBackPressed()
    }

    private fun onLoginClicked(model: SSOViewModel, ssoDomain: String?, meetingUri: Uri?, view: View) {
        showProgress()
        model.fetchSsoOption(ssoDomain, object : Callback<SsoOption> {
            override fun onCompleted(result: SsoOption?) {
                // Returns without acting once the fragment no longer has a context.
                val ctx = context ?: return
                // SSO type 3 goes through the SSO login page.
                if (OnBoardingUtils.getSsoType(result, true) == 3) {
                    // This branch reads the meeting link from the arguments through
                    // MeetingLinkUtils, while the other branch uses the "arg_uri" value read in
                    // onViewCreated.
                    val meetingLink = MeetingLinkUtils.getMeetingUri(arguments)
                    // Both domain and result must be non-null here, since the !! operators throw
                    // otherwise.
                    val loginUri = SsoLoginHelper.buildSSOLoginUri(ssoDomain!!, model.orgId, result!!.normalServiceId, meetingLink)
                    SsoLoginHelper.launchSsoLogin(ctx, loginUri)
                } else {
                    // Any other SSO type goes straight to handleLogin, with the fetched option and
                    // the meeting URI under "arg_uri".
                    val launchArgs = Bundle()
                    launchArgs.putParcelable("arg_uri", meetingUri)
                    SsoLoginHelper.handleLogin(ctx, ssoDomain, launchArgs, result, model.orgId, true)
                }
                hideProgress()
            }

            override fun onError(errorCode: Int, errorMessage: String?) {
                val ctx = context ?: return
                val launchArgs = Bundle()
                launchArgs.putParcelable("arg_uri", meetingUri)
                // When the fetch fails, it falls back to handleLogin without an SSO option or org
                // id, so the next screen opens with the domain alone.
                SsoLoginHelper.handleLogin(ctx, ssoDomain, launchArgs, null, null, true)
                hideProgress()
            }
        })
    }

    private fun openPoweredByPage(view: View) {
        MeetDialogs.showPoweredBy(requireContext(), false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_guide_to_login_before_join_meeting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener(::goBack)

        val btnLogin = view.findViewById<Button>(R.id.btn_login)
        val ivPoweredBy = view.findViewById<ImageView>(R.id.iv_powered_by_belrazo)

        val arguments = this.arguments
        val ssoDomain = arguments?.getString("domain")
        val meetingUri = arguments?.getParcelable<Uri>("arg_uri")

        // The view model is scoped to this fragment, so the same instance survives configuration
        // changes while the fragment lives.
        val model = ViewModelProviders.of(this).get(SSOViewModel::class.java)

        btnLogin.setOnClickListener {
            onLoginClicked(model, ssoDomain, meetingUri, it)
        }

        ivPoweredBy.setOnClickListener {
            openPoweredByPage(it)
        }

        // Change the image color based on current theme.
        val context = context
        // The white image is used only on Android 10 and up in dark mode; in every other case the
        // layout's own image stays.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && UiUtils.isDarkMode(context)) {
            ivPoweredBy.setImageResource(R.drawable.powered_by_belrazo_white)
        }
    }
}
