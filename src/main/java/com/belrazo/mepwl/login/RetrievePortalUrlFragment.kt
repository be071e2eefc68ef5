/*
 * Lets a user request a verification code by email or phone number, tied to a domain built from a
 * string resource. A switch toggles which of the two inputs is shown. Text and number watchers
 * enable the continue button only while the shown input is valid. Continue checks the network and
 * sends the request through a view model shared with the host activity. On success it passes the
 * domain, address and input kind to the activity if that activity is a PortalsNavigator. On
 * failure it shows an alert chosen by error code.
 */
package com.belrazo.mepwl.login

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.belrazo.binder.common.base.BaseFragment2
import com.belrazo.binder.model.interactor.Callback
import com.belrazo.binder.ui.branding.widget.BrandingTextInputEditText
import com.belrazo.binder.ui.common.AlertDialogBuilder
import com.belrazo.binder.ui.util.StringUtils
import com.belrazo.binder.ui.util.UiUtils
import com.belrazo.mepsdk.widget.EmailPhoneNumberSwitch
import com.belrazo.mepsdk.widget.country.EditPhoneNumberView
import com.belrazo.mepwl.R

class RetrievePortalUrlFragment : BaseFragment2() {

    companion object {
        private val TAG = "RetrievePortalUrlFragment"

        fun getTag(): String {
            return TAG
        }

        fun newInstance(): Fragment {
            return RetrievePortalUrlFragment()
        }
    }

    /**
     * Scoped to the activity rather than this fragment, so other fragments of the same activity
     * get the same instance. It is lazy, so it is first resolved on access, after the fragment is
     * attached.
     */
    val viewModel: PortalUrlViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(PortalUrlViewModel::class.java)
    }

    // email views
    private lateinit var mEmailLayout: TextInputLayout
    private lateinit var mEmailEdit: BrandingTextInputEditText

    // phone views
    private lateinit var mEditPhoneNumberView: EditPhoneNumberView

    private lateinit var mEmailOrPhoneSwitch: EmailPhoneNumberSwitch
    private lateinit var mContinueBtn: Button

    /**
     * Set once in onCreate, before any view exists, so it is ready before a request can be made.
     * For example, a suffix resource of ".x.y" gives "app.x.y".
     */
    private lateinit var mDomain: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val domainSuffix = resources.getString(R.string.moxo_domain_suffix)
        mDomain = "app" + domainSuffix
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_retrieve_portal_url, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        mEmailLayout = view.findViewById(R.id.layout_retrieve_portal_url_email)
        mEmailEdit = view.findViewById(R.id.et_retrieve_portal_url_email)
        mEditPhoneNumberView = view.findViewById(R.id.epnv_retrieve_portal_url)
        mEmailOrPhoneSwitch = view.findViewById(R.id.email_phone_number_switch_retrieve_portal_url)
        mContinueBtn = view.findViewById(R.id.btn_retrieve_portal_url_continue)

        mEmailEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Email edits recheck the button using the switch's current mode, so typing only
                // enables the button when email mode is selected.
                updateContinueButton(mEmailOrPhoneSwitch.isPhoneNumberSelected())
            }
        })
        mContinueBtn.setOnClickListener { requestPortalUrl() }
        // Starts disabled because no watcher has run yet; only a later edit or mode change can
        // enable it.
        mContinueBtn.isEnabled = false

        // switches to phone number input while the email input is shown, and back
        mEmailOrPhoneSwitch.setOnClickListener { mEmailOrPhoneSwitch.setPhoneNumberSelected(mEmailLayout.isShown) }
        // Swaps which input is visible and recomputes the button for the newly shown input.
        // Without this, a valid email would leave the button enabled after switching to an empty
        // phone field.
        mEmailOrPhoneSwitch.setOnSelectedListener { isPhoneNumberSelected ->
            if (isPhoneNumberSelected) {
                mEmailLayout.setVisibility(View.GONE)
                mEditPhoneNumberView.setVisibility(View.VISIBLE)
            } else {
                mEditPhoneNumberView.setVisibility(View.GONE)
                mEmailLayout.setVisibility(View.VISIBLE)
            }
            updateContinueButton(isPhoneNumberSelected)
        }
        mEmailOrPhoneSwitch.setVisibility(View.VISIBLE)

        mEditPhoneNumberView.setFragmentManager(fragmentManager)
        mEditPhoneNumberView.setPhoneNumberWatcher {
            updateContinueButton((mEmailOrPhoneSwitch.isPhoneNumberSelected()))
        }
    }

    private fun requestPortalUrl() {
        // The retry lambda re-enters this method. When the check returns false, the request stops
        // here.
        if (!UiUtils.checkNetwork(context) { requestPortalUrl() }) {
            return
        }
        val isPhone = mEmailOrPhoneSwitch.isPhoneNumberSelected()
        // A phone number is sent in its E.164 form. An email is trimmed the same way as in the
        // validity check, so the sent value matches what enabled the button.
        val emailOrPhone = if (isPhone) mEditPhoneNumberView.e164Number else mEmailEdit.text.toString().trim()
        val callback = object: Callback<Void?> {
            override fun onCompleted(result: Void?) {
                hideProgress()
                val activity = activity
                if (activity is PortalsNavigator) {
                    // Only a host activity implementing PortalsNavigator is told of
                    // success; any other host just sees the progress hidden.
                    activity.onCredentialsEntered(mDomain, emailOrPhone, mEmailOrPhoneSwitch.isPhoneNumberSelected())
                }
            }

            override fun onError(errorCode: Int, errorMessage: String?) {
                hideProgress()
                showError(errorCode, errorMessage)
            }
        }
        // Progress is shown before the call, and both callback paths hide it again.
        showProgress()
        // The switch is read again here instead of reusing isPhone. Both read the same state
        // unless the mode changed in between.
        viewModel.sendVerificationCode(mDomain, emailOrPhone, mEmailOrPhoneSwitch.isPhoneNumberSelected(), callback)
        UiUtils.hideKeyboard(activity, mEmailEdit)
    }

    /**
     * Only the input that matches the selected mode decides the button state. The other input is
     * ignored even if it holds a valid value.
     */
    private fun updateContinueButton(isPhoneNumber: Boolean) {
        if (isPhoneNumber) {
            mContinueBtn.isEnabled = mEditPhoneNumberView.isValidNumber()
        } else {
            mContinueBtn.isEnabled = StringUtils.isValidEmail(mEmailEdit.text.toString().trim())
        }
    }

    fun showError(errorCode: Int, errorMessage: String?) {
        val builder = AlertDialogBuilder(activity!!)
        var res_text = R.string.Something_went_wrong
        var res_description = R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue
        var res_button = R.string.OK
        // Each branch overrides the generic defaults. For example, 429 gives the too-many-attempts
        // title with a Dismiss button. Code 3000 changes only the title and message, and only when
        // no network is available, so it keeps the OK button. Any other code, such as 500, shows
        // the generic something-went-wrong alert with OK.
        when (errorCode) {
            429 -> {
                res_text = R.string.Too_many_attempts
                res_description = R.string.Portal_URL_has_been_temporarily_disabled_for_security_reason
                res_button = R.string.Dismiss
            }
            413 -> {
                res_text = R.string.Too_Many_Requests
                res_description = R.string.Please_wait_60_seconds_before_requesting_a_new_verification_code
                res_button = R.string.Dismiss
            }
            3000 -> if (!UiUtils.isNetworkAvailable(activity)) {
                res_description = R.string.Please_try_again_once_you_have_a_network_connection
                res_text = R.string.No_Internet_Connection
            }
        }

        builder.setTitle(res_text)
                .setMessage(res_description)
                .setPositiveButton(res_button, null)
        builder.show()
    }
}
