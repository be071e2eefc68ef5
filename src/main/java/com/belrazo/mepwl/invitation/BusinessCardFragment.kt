/*
 * Shows an invitation business card for a domain and an optional QR token, or an invalid-link card
 * when the invitation cannot be shown. onCreate reads the fragment arguments, builds the presenter
 * and starts the group fetch. onViewCreated binds the views and attaches this fragment to the
 * presenter as its BusinessCardView. The interface callbacks then fill the card, open another
 * screen, or show an error. Back presses are held by a leave dialog until the user confirms, and
 * the presenter is detached in onDestroyView and cleaned up in onDestroy.
 */
package com.belrazo.mepwl.invitation

import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belrazo.binder.common.base.BaseActivity
import com.belrazo.binder.common.base.BaseFragment2
import com.belrazo.binder.core.common.util.DensityUtil
import com.belrazo.binder.framework.config.ConfigManager
import com.belrazo.binder.common.settings.AppSettings
import com.belrazo.binder.model.entity.GroupMember
import com.belrazo.binder.ui.app.AppContext
import com.belrazo.binder.ui.common.ConfirmDialog
import com.belrazo.binder.ui.util.DisplayNames
import com.belrazo.binder.ui.util.SignerAvatarUtils
import com.belrazo.binder.ui.util.UiUtils
import com.belrazo.mepsdk.MepClientHelper
import com.belrazo.mepsdk.SdkSession
import com.belrazo.mepsdk.util.MeetDialogs
import com.belrazo.mepsdk.widget.MXCompoundedLogoView
import com.belrazo.mepwl.R
import com.belrazo.mepwl.integration.MoxoSchemeActivity
import com.belrazo.mepwl.onboarding.OnBoardingActivity
import com.belrazo.util.Log
import com.belrazo.binder.common.feature.FeatureFlags

class BusinessCardFragment : BaseFragment2(), BusinessCardView, ConfirmDialog.OnButtonClickListener, BaseActivity.BackPressHandler {
    /**
     * Set only in onCreate after the domain check passes, so later uses of it are guarded by the
     * same domain check or by isInitialized.
     */
    private lateinit var presenter: BusinessCardPresenter

    private var qrToken: String? = null
    private var domain: String? = null
    /**
     * Chooses between the QR code and link wording in hideLoading.
     */
    private var isQrCode: Boolean = false

    private lateinit var scrollView: ScrollView
    private lateinit var cardGroup: View
    private lateinit var invalidCardGroup: View
    private lateinit var logoView: MXCompoundedLogoView
    private lateinit var avatarView: ImageView
    private lateinit var nameView: TextView
    private lateinit var titleView: TextView
    private lateinit var textView: TextView
    private lateinit var subtextView: TextView
    private lateinit var loginLinkView: TextView
    private lateinit var connectButton: Button

    /**
     * Stays false until the user confirms the leave dialog; handleBackPressed reads it to decide
     * whether to let the activity handle back.
     */
    private var leaveConfirmed: Boolean = false

    companion object Factory {
        @JvmField
        val TAG: String = BusinessCardFragment::class.java.simpleName
        // New instance of this fragment with its arguments
        @JvmStatic
        fun newInstance(
            domain: String,
            qrToken: String?,
            member: GroupMember?,
            isQrCode: Boolean
        ): BusinessCardFragment {
            // Delegates to createFragment, whose argument keys are the ones onCreate reads back.
            return createFragment(domain, qrToken, member, isQrCode)
        }

        fun createFragment(
            domain: String,
            qrToken: String?,
            member: GroupMember?,
            isQrCode: Boolean
        ): BusinessCardFragment {
            val f = BusinessCardFragment()
            val b = Bundle()
            b.putString("domain", domain)
            b.putString("qr_token", qrToken)
            // Member ids are stored only for a non-null member; onCreate rebuilds a member only
            // when both ids are present and non-empty.
            if (member != null) {
                b.putString("object_id", member.objectId)
                b.putString("item_id", member.id)
            }
            b.putBoolean("is_qr_code", isQrCode)
            f.arguments = b
            return f
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        qrToken = arguments?.getString("qr_token")
        isQrCode = arguments?.getBoolean("is_qr_code", false) ?: false
        val d = arguments?.getString("domain")
        domain = d
        val oid = arguments?.getString("object_id")
        val iid = arguments?.getString("item_id")

        // If either id is missing or empty, the presenter gets a null member rather than a partial
        // one.
        val member = if (oid.isNullOrEmpty() || iid.isNullOrEmpty()) {
            null
        } else {
            GroupMember(oid, iid)
        }
        // Returning here leaves presenter uninitialized, which is why onViewCreated repeats the
        // check and the destroy methods test isInitialized.
        if (d.isNullOrEmpty()) {
            Log.w(TAG, "Illegal arguments, exit this page!")
            activity?.onBackPressed()
            return
        }
        // Create the presenter
        presenter = InvitationPresenter(d, qrToken, member)
        presenter.fetchGroup(null)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_business_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Same guard as onCreate: an empty domain means presenter was never assigned, so the code
        // below, which sets a click listener using presenter and calls attachView, must not run.
        if (domain.isNullOrEmpty()) {
            Log.w(TAG, "Illegal arguments, exit this page!")
            activity?.onBackPressed()
            return
        }
        val toolbar = view.findViewById(R.id.business_card_toolbar) as Toolbar
        if (FeatureFlags.isM0App()) {
            toolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.clr_m0_onboarding_background))
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.clr_onboarding_background))
        }
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        scrollView = view.findViewById(R.id.scrollview) as ScrollView
        if (FeatureFlags.isM0App()) {
            scrollView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.clr_m0_onboarding_background))
        } else {
            scrollView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.clr_onboarding_background))
        }
        cardGroup = view.findViewById(R.id.business_card_group)
        invalidCardGroup = view.findViewById(R.id.business_card_invalid_group)

        logoView = view.findViewById(R.id.business_card_logo) as MXCompoundedLogoView
        avatarView = view.findViewById(R.id.business_card_avatar) as ImageView
        nameView = view.findViewById(R.id.business_card_name) as TextView
        titleView = view.findViewById(R.id.business_card_title) as TextView
        textView = view.findViewById(R.id.business_card_text) as TextView
        subtextView = view.findViewById(R.id.business_card_subtext) as TextView
        loginLinkView = view.findViewById(R.id.business_card_login_link) as TextView
        connectButton = view.findViewById(R.id.business_card_connect) as Button
        // The connect button always resets the presenter; what it then shows depends on the state
        // set in showMember or hideLoading.
        connectButton.setOnClickListener { presenter.reset() }

        val watermark = view.findViewById(R.id.business_card_watermark) as ImageView
        MeetDialogs.setupWatermark(watermark, requireActivity(), domain)
        watermark.setOnClickListener { MeetDialogs.handleWatermarkClick(activity, true) }
        watermark.visibility = if (ConfigManager.getInstance().isWatermarkHidden) View.GONE else View.VISIBLE

        // setOnScrollChangeListener on a View needs API 23. Elevation changes only when the scroll
        // position crosses the top: for example, scrolling from 0 to 50 sets 4dp, from 50 to 120
        // changes nothing, and from 120 to 0 clears it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
                if (scrollY == 0 && oldScrollY != 0) {
                    // scroll to top, hide elevation
                    toolbar.elevation = 0.0f
                } else if (scrollY != 0 && oldScrollY == 0) {
                    // not scroll to top, elevation
                    toolbar.elevation = DensityUtil.dp2px(context, 4f).toFloat()
                }
            }
        }
        //setup presenter
        presenter.attachView(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Release the presenter
        if (::presenter.isInitialized) {
            // Detached together with the view because the callbacks below write to views bound in
            // onViewCreated.
            presenter.detachView()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::presenter.isInitialized) {
            // Guarded because onCreate may have returned before creating the presenter.
            presenter.cleanup()
        }
    }

    private fun goSignUp() {
        val activity = activity ?: return
        val intent = OnBoardingActivity.createIntent(activity, null, null, null, true)
        // The app link extra is added only when a QR token exists; otherwise sign-up starts
        // without it.
        if (!TextUtils.isEmpty(qrToken)) {
            intent.putExtra("app_link", FeatureFlags.buildAppLink(qrToken!!))
        }
        activity.startActivity(intent)
    }

    private fun setLoginLinkText(textRes: Int) {
        // Only the suffix after "Already have an account" and a space is clickable. If that prefix
        // with the space were 24 characters long, start would be 24 and the span would run from 24
        // to the end of the text.
        var text = resources.getString(R.string.Already_have_an_account)
        text += " "
        val start = text.length
        text += resources.getString(textRes)
        val spanText = SpannableString(text)
        val linkSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                // With both flags on, the link reopens the group link for this domain and token;
                // otherwise it goes to sign-up. domain is non-null here because the view is only
                // built after the domain check.
                if (FeatureFlags.isWmLogoEnabled() && FeatureFlags.isSchemeLinkEnabled()) {
                    MoxoSchemeActivity.openGroupLink(domain!!, null, null, qrToken, false)
                } else {
                    goSignUp()
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = AppSettings.getInstance().themeColor
                ds.isUnderlineText = true
            }
        }
        spanText.setSpan(linkSpan, start, text.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        loginLinkView.text = spanText
        // LinkMovementMethod is needed for taps on the ClickableSpan to reach onClick.
        loginLinkView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun showLeaveDialog() {
        val activity = activity ?: return
        val builder = ConfirmDialog.ConfirmDialogBuilder(activity)
        // This fragment is passed as the positive button listener, so onClickPositive handles
        // Leave; Cancel only dismisses the dialog.
        builder.setTitle(R.string.Leave_This_Page).setMessage(R.string.This_page_may_not_be_recovered_if_you_leave_now)
                .setPositiveButton(R.string.Leave, this, AppContext.getColor(R.color.mxColorDanger))
                .setNegativeButton(R.string.Cancel, null)
        // The "dlg_leave" tag is what onClickPositive matches to recognise this dialog.
        showDialog(builder.create(), "dlg_leave")
    }

    override fun showErrorCode(code: Int) {
        val activity = activity ?: return
        // Code 200 gets one error dialog and every other code gets the default error dialog.
        if (code == 200) {
            UiUtils.showErrorDialog(activity, null)
        } else {
            UiUtils.showDefaultErrorDialog(activity, null)
        }
    }

    override fun showAccountInfo(domain: String, avatar: String?) {
        activity?.let {
            it.startActivity(OnBoardingActivity.createDomainIntent(it, domain, avatar, false))
        }
    }

    override fun showConfirmDialog(domain: String, binderName: String?, avatar: String?, token: String?, isPortal: Boolean) {
        MoxoSchemeActivity.openGroupLink(domain, binderName, avatar, token, isPortal)
        // The activity finishes after handing off to the group link, so back does not return to
        // this card.
        activity?.finish()
    }

    override fun showMessage(binderId: String) {
        // Opens the binder by id and closes this screen in the same way as showConfirmDialog.
        SdkSession.openBinder(binderId, 0L, null)
        activity?.finish()
    }

    override fun showMember(member: GroupMember, token: String) {
        // Switches from the invalid card to the member card; hideLoading does the opposite.
        invalidCardGroup.visibility = View.GONE
        cardGroup.visibility = View.VISIBLE

        // Avatar fallback chain: a token-based URI first, then the member's own URI, then the
        // bundled default avatar. The default is also the placeholder while a remote URI loads.
        var uri = SignerAvatarUtils.getAvatarUriWithToken(member, token)
        if (uri == null) {
            uri = SignerAvatarUtils.getAvatarUri(member)
        }
        if (uri == null) {
            Glide.with(this).load(R.drawable.user_default_avatar).into(avatarView)
        } else {
            Glide.with(this).load(uri).apply(RequestOptions.placeholderOf(R.drawable.user_default_avatar)).into(avatarView)
        }
        val name = DisplayNames.getDisplayName(member)
        nameView.text = name

        val title = member.title
        titleView.text = title
        // An empty title hides the row instead of leaving a blank line.
        titleView.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE

        val invitation = presenter.invitation
        val isPartner = invitation.isOnlineBilling
        val isWmLogo = FeatureFlags.isWmLogoEnabled()
        // Falls back to the base domain when no domain argument was kept, so setupLogo always gets
        // a non-null domain.
        val domain: String = if (TextUtils.isEmpty(this.domain)) {
            MepClientHelper.getBaseDomain2()
        } else {
            this.domain as String
        }
        logoView.setupLogo(Gravity.CENTER, isPartner, isWmLogo, domain)
        // Without a brand organisation name the text names the invitation's portal; with one, it
        // names the organisation.
        if (TextUtils.isEmpty(invitation.brandNameOrg)) {
            textView.text = getString(R.string.Join_x_on_the_y_Portal, name, invitation.name)
        } else {
            textView.text = getString(R.string.Join_x_on_y, name, invitation.brandNameOrg)
        }
        subtextView.visibility = View.GONE
        // Registered and accepted: no button. Registered but not accepted: a Connect button. Not
        // registered: a create-account button plus the login link.
        if (presenter.isRegistered) {
            if (presenter.isAccepted) {
                connectButton.visibility = View.GONE
            } else {
                connectButton.setText(R.string.Connect)
                connectButton.visibility = View.VISIBLE
            }
            loginLinkView.visibility = View.GONE
        } else {
            connectButton.setText(R.string.Create_Account_to_Connect)
            connectButton.visibility = View.VISIBLE
            loginLinkView.visibility = View.VISIBLE
            setLoginLinkText(R.string.Log_in_to_connect)
        }

        val context = context
        // Extra card elevation is applied only on API 29 and above in dark mode.
        if (Build.VERSION.SDK_INT >= 29 && context != null && UiUtils.isDarkMode(context)) {
            cardGroup.elevation = 12.0f
        }
    }

    override fun hideLoading() {
        // Shows the invalid card with the same logo set-up as showMember, and offers account
        // creation and login instead of connecting.
        cardGroup.visibility = View.GONE
        invalidCardGroup.visibility = View.VISIBLE

        val invitation = presenter.invitation
        val isPartner = invitation.isOnlineBilling
        val isWmLogo = FeatureFlags.isWmLogoEnabled()
        val domain: String = if (TextUtils.isEmpty(this.domain)) {
            MepClientHelper.getBaseDomain2()
        } else {
            this.domain as String
        }
        logoView.setupLogo(Gravity.CENTER, isPartner, isWmLogo, domain)

        // isQrCode comes from the arguments, so the wording matches how the invitation was opened.
        if (isQrCode) {
            textView.setText(R.string.Invalid_QR_Code)
            subtextView.setText(R.string.We_were_unable_to_recognize_the_QR_code)
        } else {
            textView.setText(R.string.Invalid_Link)
            subtextView.setText(R.string.We_were_unable_to_recognize_the_link)
        }
        connectButton.setText(R.string.Create_Account)
        connectButton.visibility = View.VISIBLE
        loginLinkView.visibility = View.VISIBLE
        setLoginLinkText(R.string.Log_in)
        val context = context
        if (Build.VERSION.SDK_INT >= 29 && context != null && UiUtils.isDarkMode(context)) {
            invalidCardGroup.elevation = 12.0f
        }
    }

    override fun handleBackPressed(): Boolean {
        // Returning true consumes the back press and shows the dialog. After the user confirms,
        // leaveConfirmed makes this return false so the activity goes back normally.
        if (!leaveConfirmed) {
            showLeaveDialog()
            return true
        }
        return false
    }

    override fun onClickPositive(dialog: ConfirmDialog) {
        super.onClickPositive(dialog)
        if ("dlg_leave" == dialog.tag) {
            // The flag must be set before onBackPressed is called again, or handleBackPressed
            // would show the dialog once more.
            leaveConfirmed = true
            activity?.onBackPressed()
        }
    }
}
