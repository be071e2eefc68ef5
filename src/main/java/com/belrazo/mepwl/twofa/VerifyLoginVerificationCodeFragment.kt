/*
 * A two-step login verification screen: the user enters a one-time code, may mark the device as
 * trusted, and the login then finishes. Entering a full-length code calls LoginViewModel to verify
 * it. A success opens a trust-device dialog, and submitCode then logs in through AccountViewModel
 * when a session already exists, or through LoginViewModel when none does. Every result comes back
 * through the LiveData observers registered in onCreate. Success flows through
 * continueAfterVerify, an optional biometric prompt and finishLogin. The mutable fields domain,
 * userId, isEmailOnly, isLoggedOutFlow and resendTask carry state between these callbacks.
 */
package com.belrazo.mepwl.twofa

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.belrazo.binder.common.feature.FeatureFlags
import com.belrazo.binder.common.base.BaseFragment2
import com.belrazo.binder.ui.meet.LiveMeetManager
import com.belrazo.binder.ui.util.ActivityStack
import com.belrazo.binder.ui.util.FragmentLauncher
import com.belrazo.binder.ui.util.ActivityTask
import com.belrazo.binder.ui.util.ActivityTaskQueue
import com.belrazo.binder.ui.util.PrefsUtils
import com.belrazo.binder.ui.util.UiUtils
import com.belrazo.binder.ui.app.AppContext
import com.belrazo.binder.ui.common.AlertDialogBuilder
import com.belrazo.binder.model.entity.AccountEntity
import com.belrazo.mepsdk.MepClientHelper
import com.belrazo.mepsdk.SdkSession
import com.belrazo.mepsdk.account.AccountResource
import com.belrazo.mepsdk.account.AccountViewModel
import com.belrazo.mepsdk.account.LoadingActivity
import com.belrazo.mepsdk.data.AsyncResource
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity
import com.belrazo.mepsdk.internal.landing.MainActivity
import com.belrazo.mepsdk.widget.MXVerifyCodeView
import com.belrazo.mepwl.R
import com.belrazo.mepwl.login.AddAccountActivity
import com.belrazo.mepwl.login.LoginViewModel
import com.belrazo.mepwl.login.LoginViewModelFactory
import com.belrazo.mepwl.meet.MeetingLinkUtils
import com.belrazo.mepwl.biometric.BiometricPromptHelper
import com.belrazo.mepwl.task.NextTaskLauncher
import com.belrazo.util.Log

/**
 * Arguments read by this class: "domain", "user_id", "displayed_email", "displayed_phone_number",
 * "email", "phone", "pass", "login_by_biometric", and the optional "next_task_intent", "app_link"
 * and "meeting_link_bundle". onCreate and onViewCreated dereference arguments with !!, so the
 * fragment must be built through newInstance or given a bundle some other way.
 */
class VerifyLoginVerificationCodeFragment : BaseFragment2() {

    /**
     * Read once in onCreate and passed unchanged to every view-model call; in the logged-out flow
     * it is also saved to preferences.
     */
    private var domain: String? = null
    private var userId: String? = null

    /**
     * These views are assigned in onViewCreated. The observers are tied to the fragment lifecycle,
     * so they only deliver once it is started, which comes after the views exist.
     */
    private lateinit var verifyCodeView: MXVerifyCodeView
    private lateinit var confirmedView: View
    private lateinit var sendCodeView: TextView
    private lateinit var errorTextView: TextView
    private lateinit var countBackwardsView: TextView
    private lateinit var sentView: TextView

    /**
     * The countdown runnable that is currently posted, or null. ResendCountdown reposts itself
     * through this field, so the field must point at the running instance.
     */
    private var resendTask: Runnable? = null
    /**
     * True only when the displayed email is non-empty and the displayed phone is empty. It chooses
     * "email" over "sms" as the verification mean and picks the address shown in the subtitle.
     */
    private var isEmailOnly: Boolean = false
    private lateinit var biometricPromptHelper: BiometricPromptHelper
    /**
     * Set in submitCode from the session state at the moment of submission. continueAfterVerify
     * and finishLogin read it later to pick their branch.
     */
    private var isLoggedOutFlow = false

    /**
     * Bound to the main looper, so countdown ticks run on the UI thread and can touch views.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Scoped to the activity, so other fragments of the same activity share this instance. It is
     * lazy because requireActivity only works after attach; its first use is in onCreate.
     */
    private val loginViewModel: LoginViewModel by lazy {
        ViewModelProviders.of(requireActivity(), LoginViewModelFactory()).get(LoginViewModel::class.java)
    }
    private val accountViewModel: AccountViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(AccountViewModel::class.java)
    }

    /**
     * Turns input back on but keeps the error flag set, so onCodeFocusChanged clears the stale
     * code the next time the field gains focus.
     */
    private fun enableCodeInput() {
        verifyCodeView.setErrorEnabled(true)
        verifyCodeView.isEnabled = true
    }

    /**
     * Maps a code-request failure to a dialog: 413 and 429 get rate-limit messages, 3000 the
     * offline message, and anything else a generic one. Each dialog finishes the host activity
     * when its button is pressed.
     */
    private fun showRequestError(error: Int) {
        when (error) {
            413 -> {
                showErrorDialog(R.string.Too_Many_Requests,
                        R.string.Please_wait_60_seconds_before_requesting_a_new_verification_code,
                        R.string.OK)
            }

            429 -> {
                showErrorDialog(R.string.Too_many_attempts,
                        R.string.Identity_verification_has_been_temporarily_disabled_for_security_reasons,
                        R.string.Dismiss)
            }

            3000 -> {
                showErrorDialog(R.string.No_Internet_Connection,
                        R.string.Please_try_again_once_you_have_a_network_connection,
                        R.string.OK)
            }

            else -> {
                showErrorDialog(
                        R.string.Something_went_wrong,
                        R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue,
                        R.string.OK
                )
            }
        }
    }

    /**
     * Queues at most one follow-up task, checked in this order: next-task intent, then app link,
     * then meeting link. If a next-task intent is present, any links are ignored. The queued task
     * runs later, on an activity its matches() accepts.
     */
    private fun handleLinkAfterLogin() {
        arguments?.let { args ->
            val nextTaskIntent: Intent? = args.getParcelable("next_task_intent")
            val appLinkData: Bundle? = args.getBundle("app_link")
            val meetingLinkBundle: Bundle? = args.getBundle("meeting_link_bundle")
            Log.d("VerifyLoginVerificationCodeFragment", "handleLinkAfterLogin(), nextTaskIntent=$nextTaskIntent, appLinkBundle=$appLinkData, meetingLinkBundle=$meetingLinkBundle")
            when {
                nextTaskIntent != null -> {
                    ActivityTaskQueue.getInstance().enqueue(NextTaskAction(nextTaskIntent))
                }

                appLinkData != null -> {
                    ActivityTaskQueue.getInstance().enqueue(AppLinkAction(appLinkData))
                }

                meetingLinkBundle != null -> {
                    // The queue gets a fresh bundle filled from the argument bundle, so later
                    // changes to the argument bundle's mappings don't reach the queued task.
                    val bundle = Bundle()
                    bundle.putAll(meetingLinkBundle)
                    ActivityTaskQueue.getInstance().enqueue(MeetingLinkAction(bundle))
                }
            }
        }
    }

    private fun showCodeNoLongerValid() {
        errorTextView.setText(R.string.Code_is_no_longer_valid_Please_request_a_new_code_to_continue)
        errorTextView.visibility = View.VISIBLE
        enableCodeInput()
    }

    /**
     * Called only from the trust-device dialog. The trusted flag is forwarded as trustDevice. When
     * offline, nothing is sent and the dialog that appears ends the screen.
     */
    private fun submitCode(trusted: Boolean, code: String) {
        if (UiUtils.isNetworkAvailable(requireContext())) {
            if (SdkSession.isLoggedIn()) {
                isLoggedOutFlow = false
                startAccountVerify(trusted, code)
            } else {
                isLoggedOutFlow = true
                startLoginVerify(trusted, code)
            }
        } else {
            showErrorDialog(R.string.No_Internet_Connection,
                    R.string.Please_try_again_once_you_have_a_network_connection,
                    R.string.OK)
        }
    }

    /**
     * Logged-out flow: queue any link, then hand an empty intent to NextTaskLauncher. Logged-in
     * flow: a running meeting resets the stack to AddAccountActivity and skips the links.
     * Otherwise the link is queued, and a known account opens LoadingActivity while a null account
     * shows the client window. Every path ends by finishing the host activity.
     */
    private fun finishLogin(account: AccountEntity?) {
        if (isLoggedOutFlow) {
            handleLinkAfterLogin()
            NextTaskLauncher.launch(requireContext(), Intent())
        } else {
            // This means current account is already logged in
            if (LiveMeetManager.isMeetInProgress()) {
                ActivityStack.getInstance().resetTo(AddAccountActivity::class.java)
            } else {
                handleLinkAfterLogin()
                account?.let {
                    it.readOrgByAccount(null)
                    LoadingActivity.start(requireContext(), it)
                } ?: let {
                    // Falls back to the application context when the fragment is no longer
                    // attached to an activity.
                    MepClientHelper.showMepWindow(getHostActivity() ?: AppContext.getContext())
                }
            }
        }
        getHostActivity()?.finish()
    }

    /**
     * Result of the logged-out login. Completion passes a null account, and because
     * isLoggedOutFlow is true, finishLogin takes its launcher branch.
     */
    private fun onLoginStateChanged(resource: AsyncResource<*>?) {
        resource?.let {
            when (it.getState()) {
                AsyncResource.LoadStatus.REQUESTING -> {
                    showProgress()
                }

                AsyncResource.LoadStatus.COMPLETED -> {
                    hideProgress()
                    continueAfterVerify(null)
                }

                AsyncResource.LoadStatus.FAILED -> {
                    hideProgress()
                    showServerError(it.code)
                }

                else -> hideProgress()
            }
        }
    }

    /**
     * Posting with no delay makes the first tick show the full 60 seconds at once.
     */
    private fun startResendCountdown() {
        sendCodeView.visibility = View.GONE
        sendCodeView.isEnabled = false
        countBackwardsView.visibility = View.VISIBLE
        resendTask = ResendCountdown()
        mainHandler.post(resendTask!!)
    }

    /**
     * Result of adding an account while already logged in. During a meeting it continues without
     * switching and refreshes the account. Otherwise it switches to the new account, and that
     * result arrives in onAccountLoaded.
     */
    private fun onAccountStateChanged(resource: AccountResource?) {
        resource?.let {
            when (it.getState()) {
                AsyncResource.LoadStatus.REQUESTING -> {
                    showProgress()
                }

                AsyncResource.LoadStatus.COMPLETED -> {
                    hideProgress()
                    if (LiveMeetManager.isMeetInProgress()) {
                        continueAfterVerify(null)
                        accountViewModel.refreshAccount()
                    } else {
                        val account = it.getData()
                        accountViewModel.switchAccount(account, false)
                    }
                }

                AsyncResource.LoadStatus.FAILED -> {
                    hideProgress()
                    handleAccountError(it.code)
                }

                else -> hideProgress()
            }
        }
    }

    private fun showIncorrectCode() {
        errorTextView.setText(R.string.Incorrect_verification_code_Please_try_again)
        errorTextView.visibility = View.VISIBLE
        enableCodeInput()
    }

    /**
     * Result of switchAccount. Success continues with the loaded account, which leads finishLogin
     * to LoadingActivity. Failure leaves this screen and resets the stack to AddAccountActivity.
     */
    private fun onAccountLoaded(resource: AsyncResource<AccountEntity>?) {
        resource?.let {
            when (it.getState()) {
                AsyncResource.LoadStatus.REQUESTING -> {
                    showProgress()
                }

                AsyncResource.LoadStatus.COMPLETED -> {
                    hideProgress()
                    continueAfterVerify(it.getData())
                }

                AsyncResource.LoadStatus.FAILED -> {
                    hideProgress()

                    getHostActivity()?.finish()
                    ActivityStack.getInstance().resetTo(AddAccountActivity::class.java)
                }

                else -> hideProgress()
            }
        }
    }

    /**
     * Result of requesting a code, as from the resend link. Success clears the input and restarts
     * the 60-second wait. Failure shows the dialog, stops any countdown and shows the resend link
     * again.
     */
    private fun onVerifyResult(resource: AsyncResource<*>?) {
        resource?.let {
            when (it.getState()) {
                AsyncResource.LoadStatus.REQUESTING -> {
                    showProgress()
                }

                AsyncResource.LoadStatus.COMPLETED -> {
                    hideProgress()
                    resetVerifyUi()
                    startResendCountdown()
                }

                AsyncResource.LoadStatus.FAILED -> {
                    hideProgress()
                    showRequestError(it.code)
                    resetVerifyUi()
                    stopResendCountdown()
                }

                else -> hideProgress()
            }
        }
    }

    /**
     * Result of checking the entered code. The returned string is passed to the trust dialog and
     * later sent as the verification code at login.
     */
    private fun onVerifyCodeResult(resource: AsyncResource<String>?) {
        resource?.let {
            when (it.getState()) {
                AsyncResource.LoadStatus.REQUESTING -> {
                    showProgress()
                }

                AsyncResource.LoadStatus.COMPLETED -> {
                    hideProgress()
                    showVerifySuccess(it.data)
                }

                AsyncResource.LoadStatus.FAILED -> {
                    hideProgress()
                    handleVerifyError(it.code)
                }

                else -> hideProgress()
            }
        }
    }

    private fun onNavigateBack(v: View) {
        getHostActivity()?.onBackPressed()
    }

    /**
     * Clears the code only when the view is in its error state, so focusing the field after a
     * rejected code starts a fresh entry.
     */
    private fun onCodeFocusChanged(focused: Boolean) {
        if (focused) {
            if (verifyCodeView.isErrorEnabled()) {
                resetVerifyUi()
            }
        }
    }

    /**
     * Any edit hides the error text. Verification starts only when the content length equals
     * verifyCodeView.getmEtNumber(). For example, if that returns 6, the sixth character locks
     * both the input and the resend link and sends the code.
     */
    private fun onCodeChanged(email: String?, phoneNumber: String?, oldContent: String, newContent: String) {
        errorTextView.visibility = View.GONE
        if (newContent.length != verifyCodeView.getmEtNumber()) {
            verifyCodeView.setErrorEnabled(false)
        } else {
            verifyCodeView.isEnabled = false
            sendCodeView.isEnabled = false
            loginViewModel.verifyLoginVerificationCode(domain, userId, email, phoneNumber, isEmailOnly, newContent)
        }
    }

    /**
     * Does not disable the link itself; the countdown that hides it starts only when
     * onVerifyResult reports completion.
     */
    private fun onResendClicked(email: String?, phoneNumber: String?, v: View) {
        loginViewModel.requestLoginVerificationCode(domain, userId, email, phoneNumber, isEmailOnly)
    }

    /**
     * Email takes priority over phone, and the boolean argument is false for email and true for
     * phone. If both are empty, no request is made, so no observer fires. A missing password
     * becomes an empty string.
     */
    private fun startAccountVerify(trustDevice: Boolean, verificationCode: String) {
        arguments?.let { args ->
            val email = args.getString("email")
            val phone = args.getString("phone")
            val pass = args.getString("pass", "")
            val verificationMean = if (!isEmailOnly) "sms" else "email"

            if (!email.isNullOrEmpty()) {
                accountViewModel.login(domain, email, pass, false, FragmentLauncher.getDeviceInfo(requireContext()), trustDevice, verificationCode, verificationMean)
            } else if (!phone.isNullOrEmpty()) {
                accountViewModel.login(domain, phone, pass, true, FragmentLauncher.getDeviceInfo(requireContext()), trustDevice, verificationCode, verificationMean)
            }
        }
    }

    /**
     * Same choice of identifier and verification mean as startAccountVerify. Here the client id
     * comes from the moxo_client_id string resource.
     */
    private fun startLoginVerify(trustDevice: Boolean, verificationCode: String) {
        arguments?.let { args ->
            val email = args.getString("email")
            val phone = args.getString("phone")
            val pass = args.getString("pass", "")
            val verificationMean = if (!isEmailOnly) "sms" else "email"

            if (!email.isNullOrEmpty()) {
                loginViewModel.loginWithEmail2(domain, email, pass, getString(R.string.moxo_client_id), FragmentLauncher.getDeviceInfo(requireContext()), trustDevice, verificationCode, verificationMean)
            } else if (!phone.isNullOrEmpty()) {
                loginViewModel.loginWithPhoneNumber2(domain, phone, pass, getString(R.string.moxo_client_id), FragmentLauncher.getDeviceInfo(requireContext()), trustDevice, verificationCode, verificationMean)
            }
        }
    }

    private fun handleAccountError(error: Int) {
        // error code 1 is not reported to the user
        if (error != 1) {
            showServerError(error)
        }
    }

    /**
     * The dialog can't be cancelled, so the button is the only way out, and it always finishes the
     * host activity.
     */
    private fun showErrorDialog(title: Int, message: Int, action: Int) {
        AlertDialogBuilder(requireContext()).apply {
            setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(action) { dialog, which -> onErrorDismissed(dialog, which) }
                    .setCancelable(false)
        }.show()
    }

    private fun onErrorDismissed(dialog: DialogInterface, which: Int) {
        getHostActivity()?.finish()
    }

    /**
     * Handles login and add-account failures. On this path 2070 means an expired session, while
     * handleVerifyError treats the same code as an invalid verification code.
     */
    private fun showServerError(error: Int) {
        when (error) {
            2070 -> {
                AlertDialogBuilder(requireContext()).apply {
                    setTitle(R.string.Session_expired)
                            .setMessage(R.string.You_session_has_expired_due_to_inactivity_Please_log_in_again_to_continue)
                            .setPositiveButton(R.string.Log_In) { dialog, which ->
                                onSessionExpiredDismissed(dialog, which)
                            }
                            .setCancelable(false)
                }.show()
            }
            3000 -> {
                showErrorDialog(R.string.No_Internet_Connection,
                        R.string.Please_try_again_once_you_have_a_network_connection,
                        R.string.OK)
            }

            else -> {
                showErrorDialog(
                        R.string.Something_went_wrong,
                        R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue,
                        R.string.OK
                )
            }
        }
    }

    private fun onSessionExpiredDismissed(dialog: DialogInterface, which: Int) {
        getHostActivity()?.finish()
    }


    /**
     * For example, if email is empty and phone is set, loginId is the phone and loginType is 300;
     * with an email it is the email and 100. Both values are passed only to the biometric helper.
     */
    private fun continueAfterVerify(account: AccountEntity?) {
        arguments?.let { args ->
            val email = args.getString("email")
            val phone = args.getString("phone")
            val pass = args.getString("pass", "")
            val loginId = if (email.isNullOrEmpty()) phone else email
            val loginType = if (email.isNullOrEmpty()) {
                300
            } else {
                100
            }

            // The domain is saved as the app base domain only when the login began without a
            // session.
            if (isLoggedOutFlow) {
                domain?.let {
                    PrefsUtils.put(requireContext(), "key_pref_app_base_domain", it)
                }
            }
            // Unless the login itself came from biometrics, finishLogin runs once the biometric
            // prompt ends, whether it succeeds or not.
            if (!args.getBoolean("login_by_biometric", false)) {
                biometricPromptHelper.authenticate(domain, loginId, pass, loginType, object : BiometricPromptHelper.Callback {
                    override fun onAuthError(error: String?, reason: String?, authCode: Int) {
                        finishLogin(account)
                    }

                    override fun onAuthSuccess() {
                        finishLogin(account)
                    }

                })
            } else {
                finishLogin(account)
            }
        }
    }

    /**
     * Both buttons submit the same token and differ only in the trusted flag. The dialog can't be
     * cancelled, so one of them must be chosen.
     */
    private fun showTrustDeviceDialog(context: Context, verificationCode: String) {
        AlertDialogBuilder(context).apply {
            setTitle(R.string.Trust_this_device_)
                    .setMessage(R.string.By_trusting_this_device_you_can_skip_this_verification_step_for_the_next)
                    .setPositiveButton(R.string.Trust_This_Device) { dialog, which ->
                        onTrustDeviceConfirmed(verificationCode, dialog, which)
                    }
                    .setNegativeButton(R.string.Cancel) { dialog, which ->
                        onTrustDeviceDeclined(verificationCode, dialog, which)
                    }
                    .setCancelable(false)
        }.show()
    }

    private fun resetVerifyUi() {
        verifyCodeView.clearCode()
        verifyCodeView.isEnabled = true
        verifyCodeView.setErrorEnabled(false)
        errorTextView.visibility = View.GONE
        confirmedView.visibility = View.GONE
        sentView.visibility = View.GONE
    }

    private fun onTrustDeviceConfirmed(verificationCode: String, dialog: DialogInterface, which: Int) {
        submitCode(true, verificationCode)
    }

    private fun onTrustDeviceDeclined(verificationCode: String, dialog: DialogInterface, which: Int) {
        submitCode(false, verificationCode)
    }

    /**
     * Input and the resend link are re-enabled first, because onCodeChanged locked them. 400 and
     * 2070 stay on screen with inline text. Any other code opens a dialog that ends the screen
     * when dismissed.
     */
    private fun handleVerifyError(error: Int) {
        verifyCodeView.isEnabled = true
        sendCodeView.isEnabled = true
        when (error) {
            400 -> {
                showIncorrectCode()
            }

            2070 -> {
                showCodeNoLongerValid()
            }

            else -> {
                showRequestError(error)
                enableCodeInput()
            }
        }
    }

    /**
     * The confirmation stays visible and input stays locked while the trust dialog is shown.
     */
    private fun showVerifySuccess(verifyToken: String) {
        Log.d("VerifyLoginVerificationCodeFragment", "showVerifySuccess()")
        confirmedView.visibility = View.VISIBLE
        verifyCodeView.isEnabled = false
        sendCodeView.isEnabled = false
        showTrustDeviceDialog(requireContext(), verifyToken)
    }

    /**
     * Removes the pending tick and clears the field so a later post starts clean. It runs when the
     * countdown reaches zero and when a code request fails.
     */
    fun stopResendCountdown() {
        resendTask?.let {
            mainHandler.removeCallbacks(it)
        }
        resendTask = null
        countBackwardsView.visibility = View.GONE
        sendCodeView.visibility = View.VISIBLE
        sendCodeView.isEnabled = true
    }

    /**
     * Observers use the fragment as lifecycle owner, so they outlive a view recreation. Their
     * results drive the whole flow described above.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        domain = arguments!!.getString("domain")
        userId = arguments!!.getString("user_id")
        biometricPromptHelper = BiometricPromptHelper(requireActivity())
        loginViewModel.getVerificationRequestStatus().observe(this) { onVerifyResult(it) }
        loginViewModel.getVerifyCodeStatus().observe(this) { onVerifyCodeResult(it) }
        loginViewModel.loginStatus.observe(this) { onLoginStateChanged(it) }
        accountViewModel.getAddAccountResult().observe(this) { onAccountStateChanged(it) }
        accountViewModel.getSwitchAccountResult().observe(this) { onAccountLoaded(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_verify_login_verification_code, container, false)
    }

    /**
     * Removes the pending tick so it can't touch views that are gone; resendTask itself is not
     * cleared here. A recreated view starts a new countdown in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        resendTask?.let {
            mainHandler.removeCallbacks(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onNavigateBack(it)
        }
        val subtitle = view.findViewById<TextView>(R.id.tv_verify_verification_code_subtitle)
        verifyCodeView = view.findViewById(R.id.verify_code_view)
        confirmedView = view.findViewById(R.id.tv_verify_verification_code_confirmed)
        sendCodeView = view.findViewById(R.id.tv_verify_verification_code_send)
        errorTextView = view.findViewById(R.id.tv_verify_verification_code_error)
        countBackwardsView = view.findViewById(R.id.tv_verify_verification_code_count_backwards)
        sentView = view.findViewById(R.id.tv_verify_verification_code_sent)

        verifyCodeView.setOnChildFocusChangeListener { focused ->
            onCodeFocusChanged(focused)
        }

        // These displayed values feed the subtitle and the code requests. Login itself uses the
        // separate "email" and "phone" arguments.
        val email = arguments!!.getString("displayed_email")
        val phoneNumber = arguments!!.getString("displayed_phone_number")
        isEmailOnly = !email.isNullOrEmpty() && phoneNumber.isNullOrEmpty()

        verifyCodeView.setOnCodeChangeListener(object : MXVerifyCodeView.OnCodeChangeListener {
            override fun onCodeChanged(oldContent: String, newContent: String) {
                this@VerifyLoginVerificationCodeFragment.onCodeChanged(email, phoneNumber, oldContent, newContent)
            }
        })
        sendCodeView.setOnClickListener {
            onResendClicked(email, phoneNumber, it)
        }
        val address = if (isEmailOnly) email else phoneNumber
        subtitle.text = AppContext.getString(R.string.For_your_security_we_just_sent_a_verification_code_to, address)
        verifyCodeView.isFocusable = true
        // The screen opens assuming a code was just sent, so the resend link stays hidden until
        // the first countdown ends.
        resetVerifyUi()
        startResendCountdown()
    }

    /**
     * Each tick shows the remaining seconds, decrements and reposts one second later. It shows 60
     * at the start, 1 after 59 seconds, and at 60 seconds finds 0 and calls stopResendCountdown.
     */
    inner class ResendCountdown : Runnable {
        private var remainingSeconds = 60
        override fun run() {
            if (remainingSeconds <= 0) {
                stopResendCountdown()
            } else {
                countBackwardsView.text = resources.getString(R.string.Resend_in_xs, remainingSeconds)
                remainingSeconds--
                mainHandler.postDelayed(resendTask!!, 1000L)
            }
        }

    }

    /**
     * Runs only on MainActivity or DashboardActivity and starts the saved intent from that
     * activity.
     */
    class NextTaskAction(private val taskIntent: Intent) : ActivityTask() {

        override fun matches(activity: Activity?): Boolean {
            return (activity is MainActivity
                    || activity is DashboardActivity)
        }

        override fun run(activity: Activity?) {
            activity?.startActivity(taskIntent)
        }

    }

    /**
     * Runs only on MainActivity or DashboardActivity and hands the saved bundle to
     * FeatureFlags.handleAppLink; the activity itself isn't used.
     */
    class AppLinkAction(private val appLinkBundle: Bundle) : ActivityTask() {

        override fun matches(activity: Activity): Boolean {
            return (activity is MainActivity
                    || activity is DashboardActivity)
        }

        override fun run(activity: Activity) {
            FeatureFlags.handleAppLink(appLinkBundle)
        }
    }

    /**
     * Runs only on MainActivity or DashboardActivity, which is passed to MeetingLinkUtils with the
     * copied bundle.
     */
    class MeetingLinkAction(private val bundle: Bundle) : ActivityTask() {

        override fun matches(activity: Activity): Boolean {
            return (activity is MainActivity
                    || activity is DashboardActivity)
        }

        override fun run(activity: Activity) {
            MeetingLinkUtils.handleMeetingLink(activity, bundle)
        }
    }

    companion object Factory {
        /** TwoFAActivity finds an existing instance by this tag before adding one. */
        val TAG: String = "VerifyLoginVerificationCodeFragment"

        /**
         * The bundle becomes the fragment's arguments as given; the keys it should contain are
         * listed at the class.
         */
        fun newInstance(args: Bundle): Fragment {
            val fragment = VerifyLoginVerificationCodeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
