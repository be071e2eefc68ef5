/*
 * Lets the user pick email or SMS for a login verification code, requests the code through the
 * activity-scoped LoginViewModel, and reacts to the request status. The fragment arguments supply
 * the displayed email and phone, the is_phone_number_primary flag, the domain and the user_id.
 * Listeners on the two radio buttons keep them mutually exclusive. A completed request asks the
 * host TwoFAView to show the verify screen on the back stack for the chosen channel. A failed
 * request maps its error code to a dialog.
 */
package com.belrazo.mepwl.twofa

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.belrazo.binder.common.base.BaseFragment2
import com.belrazo.binder.common.settings.AppSettings
import com.belrazo.binder.ui.branding.widget.BrandingMaterialRadioButton
import com.belrazo.binder.ui.common.AlertDialogBuilder
import com.belrazo.binder.ui.util.FragmentLauncher
import com.belrazo.binder.ui.util.UiUtils
import com.belrazo.mepsdk.data.AsyncResource
import com.belrazo.mepwl.R
import com.belrazo.mepwl.login.LoginViewModel
import com.belrazo.mepwl.login.LoginViewModelFactory

class SendLoginVerificationCodeFragment : BaseFragment2() {

    /**
     * The ViewModel is scoped to the activity, so it is shared with other fragments of that
     * activity that request LoginViewModel the same way. It is created lazily on first use in
     * onCreate, when requireActivity is already available.
     */
    private val viewModel: LoginViewModel by lazy {
        ViewModelProviders.of(requireActivity(), LoginViewModelFactory()).get(LoginViewModel::class.java)
    }

    /**
     * These four views are assigned in onViewCreated. The status handler only runs while the
     * fragment is started, which comes after its view exists.
     */
    private lateinit var emailSubtitleView: TextView
    private lateinit var emailRadioButton: BrandingMaterialRadioButton
    private lateinit var smsSubtitleView: TextView
    private lateinit var smsRadioButton: BrandingMaterialRadioButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Status changes drive the progress indicator, navigation and error dialogs. Observed once
        // here with the fragment as owner: updates pause while it is stopped, stop when it is
        // destroyed, and a restart does not deliver the last status again.
        viewModel.getVerificationRequestStatus().observe(this, Observer { resource -> onRequestStateChanged(resource) })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_send_login_verification_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { v -> onBackClicked(v) }

        emailSubtitleView = view.findViewById(R.id.tv_email_item_subtitle)
        emailRadioButton = view.findViewById(R.id.radio_btn_email_item)
        smsSubtitleView = view.findViewById(R.id.tv_sms_item_subtitle)
        smsRadioButton = view.findViewById(R.id.radio_btn_sms_item)
        val emailIconView = view.findViewById<ImageView>(R.id.iv_email_item_icon)
        val smsIconView = view.findViewById<ImageView>(R.id.iv_sms_item_icon)
        // Both icons get the same drawable instance.
        val background = createRoundedBackground()
        emailIconView.background = background
        smsIconView.background = background

        view.findViewById<Button>(R.id.btn_send).setOnClickListener { v -> onSendClicked(v) }

        emailRadioButton.setOnCheckedChangeListener { buttonView, isChecked -> onEmailCheckedChanged(buttonView, isChecked) }
        smsRadioButton.setOnCheckedChangeListener { buttonView, isChecked -> onSmsCheckedChanged(buttonView, isChecked) }

        // If is_phone_number_primary is missing, getBoolean returns false, so email starts
        // checked.
        arguments?.let { bundle ->
            emailSubtitleView.text = bundle.getString("displayed_email")
            smsSubtitleView.text = bundle.getString("displayed_phone_number")
            // Email is set before SMS. With primary=false, email becomes true, its listener sets
            // SMS false, and the next line leaves SMS false. With primary=true, email stays
            // unchecked, so no callback fires, and SMS is then checked.
            emailRadioButton.isChecked = !bundle.getBoolean("is_phone_number_primary")
            smsRadioButton.isChecked = bundle.getBoolean("is_phone_number_primary")
        }
    }

    private fun createRoundedBackground(): Drawable {
        // RoundRectShape takes eight values, an x and y radius for each of the four corners. All
        // eight are 4dp here.
        val radius = FloatArray(8)
        for (i in 0..7) {
            radius[i] = FragmentLauncher.dp2px(requireContext(), 4f).toFloat()
        }
        val roundRectShape = RoundRectShape(radius, null, null)
        val backgroundDrawable = ShapeDrawable(roundRectShape)
        // Multiplying by BLACK zeroes the source RGB and then adds the branding color, so the fill
        // is the branding color. An alpha of 26 out of 255 makes it about 10% opaque.
        backgroundDrawable.colorFilter = LightingColorFilter(Color.BLACK, AppSettings.getInstance().getBrandingColor())
        backgroundDrawable.alpha = 26
        return backgroundDrawable
    }

    private fun onRequestStateChanged(resource: AsyncResource<*>?) {
        if (resource == null) return

        when (resource.state) {
            AsyncResource.LoadStatus.REQUESTING -> {
                showProgress()
            }
            AsyncResource.LoadStatus.COMPLETED -> {
                hideProgress()
                (activity as? TwoFAView)?.showVerifyCodeFragment(true, emailRadioButton.isChecked)
            }
            AsyncResource.LoadStatus.FAILED -> {
                hideProgress()
                showErrorDialog(resource.code, resource.message)
            }
            else -> {
                // Any other state just clears the progress indicator.
                hideProgress()
            }
        }
    }

    private fun onBackClicked(view: View) {
        activity?.onBackPressed()
    }

    private fun onSendClicked(view: View) {
        // This throws if the fragment has no arguments. newInstance always sets them.
        val arguments = this.arguments!!
        val domain = arguments.getString("domain")
        val userId = arguments.getString("user_id")
        val displayedEmail = arguments.getString("displayed_email")
        val displayedPhoneNumber = arguments.getString("displayed_phone_number")
        val isEmailSelected = emailRadioButton.isChecked
        // The result arrives asynchronously through the status observer registered in onCreate.
        viewModel.requestLoginVerificationCode(domain, userId, displayedEmail, displayedPhoneNumber, isEmailSelected)
    }

    private fun onEmailCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // This keeps the pair exclusive without looping, because setChecked only fires the
        // listener when the state changes. Tapping SMS sets email false, and email's listener then
        // sets SMS true, which it already is, so no further callback fires.
        smsRadioButton.isChecked = !isChecked
    }

    private fun onSmsCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        emailRadioButton.isChecked = !isChecked
    }

    fun showErrorDialog(errorCode: Int, errorMsg: String?) {
        // This throws if the fragment is not attached to an activity.
        val context = activity!!
        val builder = AlertDialogBuilder(context)
        var title = R.string.Something_went_wrong
        var message = R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue
        var positive = R.string.OK
        // The generic title, message and OK button remain unless a known code overrides them. A
        // 3000 error while a network is available keeps the generic text.
        if (errorCode == 413) {
            // too many code requests
            title = R.string.Too_Many_Requests
            message = R.string.Please_wait_60_seconds_before_requesting_a_new_verification_code
            positive = R.string.Dismiss
        } else if (errorCode == 429) {
            // too many verification attempts
            title = R.string.Too_many_attempts
            message = R.string.Identity_verification_has_been_temporarily_disabled_for_security_reasons
            positive = R.string.Dismiss
        } else if (errorCode == 3000) {
            // request failed; only reported as offline when there is no connection
            if (!UiUtils.isNetworkAvailable(context)) {
                message = R.string.Please_try_again_once_you_have_a_network_connection
                title = R.string.No_Internet_Connection
            }
        }
        // A null listener means the positive button only dismisses. The dialog cannot be cancelled
        // otherwise.
        builder.setTitle(title).setMessage(message).setPositiveButton(positive, null).setCancelable(false)
        builder.show()
    }

    companion object {
        /**
         * TwoFAActivity uses this tag to find an existing instance before adding a new one.
         */
        val TAG: String = "SendLoginVerificationCodeFragment"

        fun newInstance(bundle: Bundle): Fragment {
            val fragment = SendLoginVerificationCodeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
