/*
 * Lets the user type a web address and either start a new co-browse session or open the address in
 * the running one, as chosen by the open_url argument. A start click normalizes and checks the
 * address, enters a loading state, then hands one shared completion callback to LiveMeetManager.
 * Success finishes the host activity with RESULT_OK; failure shows an error and leaves the loading
 * state. Event bus registration spans onViewCreated to onDestroyView. When an unavailable error
 * has no known cause yet, a marker is cached and the dialog is retried when a later event arrives.
 */
package com.belrazo.binder.ui.meet

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import com.belrazo.binder.common.base.BaseFragment2
import com.belrazo.binder.common.settings.AppSettings
import com.belrazo.binder.ui.branding.widget.BrandingTextInputLayout
import com.belrazo.binder.ui.common.ConfirmDialog
import com.belrazo.binder.ui.util.DisplayNames
import com.belrazo.binder.ui.util.UiUtils
import com.belrazo.meetsdk.CompletionCallback
import com.belrazo.meetsdk.CoBrowseSession
import com.belrazo.meetsdk.MeetError
import com.belrazo.mepsdk.R
import com.belrazo.util.Log
import org.greenrobot.eventbus.Subscribe

class StartCoBrowseFragment : BaseFragment2() {

    private lateinit var urlGroup: BrandingTextInputLayout
    private lateinit var urlEditText: TextInputEditText
    private lateinit var startButton: Button
    private lateinit var progressBar: ProgressBar

    /**
     * True while a start or open request is in flight; the text watcher checks it so typing cannot
     * re-enable the start button mid-request.
     */
    private var loading = false
    /**
     * Read once in onCreate; it picks the toolbar title, the button label and whether a start
     * click opens a URL or creates a session.
     */
    private var openUrl = false

    // error tip kept back until a later subscribe event asks for it again
    private var mCacheErrorTip: String = ""

    /**
     * Field text with leading and trailing characters at or below space removed; empty when the
     * field has no text.
     */
    private val trimmedUrl: String
        get() = urlEditText.text?.trim { it <= ' ' }?.toString() ?: ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_start_cobrowse, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openUrl = arguments?.getBoolean("open_url", false) ?: false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so event handlers run only while the
        // views they touch exist.
        EventBusHelper.register(this)
        val toolbar = view.findViewById<Toolbar>(R.id.start_cobrowse_toolbar)
        toolbar.setTitle(if (openUrl) R.string.New_Cobrowsing_Tab else R.string.Start_Co_Browsing)
        toolbar.setNavigationOnClickListener { onNavigationClick(it) }
        urlGroup = view.findViewById(R.id.start_cobrowse_url_group)
        urlEditText = view.findViewById(R.id.start_cobrowse_url)
        startButton = view.findViewById(R.id.start_cobrowse_start)
        progressBar = view.findViewById(R.id.start_cobrowse_progress)

        progressBar.indeterminateDrawable.colorFilter = AppSettings.getInstance().enabledColorFilter
        urlEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!loading) {
                    // Enabled only for non-blank text, so input of only spaces keeps the button
                    // disabled.
                    startButton.isEnabled = !TextUtils.isEmpty(s.toString().trim { it <= ' ' })
                }
                // Any shown URL error is hidden as soon as the text is edited.
                urlGroup.isErrorEnabled = false
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        // One callback shared by every start click; it reads the fragment's current fields when it
        // runs.
        val completionCallback = object : CompletionCallback<Void> {
            override fun onCompleted(result: Void?) {
                val activity = hostActivity
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                }
            }

            override fun onFailed(error: MeetError) {
                // Code 2051 marks the URL field invalid, 2052 shows a dialog picked from the
                // current meeting state, and any other code shows a generic dialog.
                when (error.code) {
                    2051 -> showInvalidUrlError()
                    2052 -> showUnavailableDialog()
                    else -> showGeneralErrorDialog()
                }
                // Loading is reset after every failure so the user can try again.
                updateLoadingState(false)
            }
        }
        startButton.setText(if (openUrl) R.string.Open else R.string.Start)
        startButton.setOnClickListener { onStartClicked(it, completionCallback) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusHelper.unregister(this)
    }

    /**
     * Back navigation ends the host activity with RESULT_CANCELED; nothing happens while no host
     * activity is attached.
     */
    private fun onNavigationClick(v: View) {
        val activity = hostActivity
        if (activity != null) {
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
        }
    }

    private fun onStartClicked(v: View, completionCallback: CompletionCallback<Void>) {
        var url = trimmedUrl
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://$url"
        }
        // Only addresses matching the platform web URL pattern are sent; others show the inline
        // error without entering the loading state.
        if (Patterns.WEB_URL.matcher(url).matches()) {
            updateLoadingState(true)
            if (openUrl) {
                // open url
                LiveMeetManager.getInstance().coBrowse?.openUrl(url, completionCallback)
            } else {
                // start cobrowse
                val session = CoBrowseSession.Factory.create(
                        DisplayNames.getDisplayName(LiveMeetManager.getInstance().myRoster),
                        AppSettings.getInstance().userId, url)
                LiveMeetManager.getInstance().startCoBrowse(session, completionCallback)
            }
        } else {
            showInvalidUrlError()
        }
    }

    private fun updateLoadingState(loading: Boolean) {
        this.loading = loading
        if (loading) {
            // While loading, the label is blanked and the button disabled, with the progress bar
            // shown.
            startButton.setText("")
            startButton.isEnabled = false
            progressBar.visibility = View.VISIBLE
        } else {
            progressBar.visibility = View.GONE
            startButton.setText(if (openUrl) R.string.Open else R.string.Start)
            // On leaving loading, the button is enabled again only if the field still holds
            // non-blank text.
            startButton.isEnabled = !TextUtils.isEmpty(trimmedUrl)
        }
    }

    private fun showGeneralErrorDialog() {
        Log.d(TAG, "showGeneralErrorDialog")
        val activity = hostActivity ?: return
        UiUtils.showAlertDialog(activity, R.string.Something_went_wrong,
                R.string.We_were_unable_to_start_co_browsing_Please_try_again,
                R.string.Dismiss, null, 0, null, false)
    }

    /**
     * The message is shown inline on the field; onTextChanged hides it again on the next edit.
     */
    private fun showInvalidUrlError() {
        urlGroup.error = getString(R.string.Invalid_URL_or_page_doesnt_exist)
        urlGroup.isErrorEnabled = true
    }

    private fun showUnavailableDialog() {
        Log.d(TAG, "showUnavailableDialog")
        var strUnavailable: String
        val meetManager = LiveMeetManager.getInstance()
        // Checks run in order: file sharing, then screen sharing, then an existing co-browse; the
        // first that holds picks the message.
        if (meetManager.isFilePresenting) {
            strUnavailable = getString(R.string.Unable_to_co_browse_while_sharing_files)
        } else if (meetManager.isScreenSharingStarted) {
            strUnavailable = getString(R.string.Unable_to_co_browse_while_screen_sharing)
        } else if (meetManager.isCoBrowsing) {
            strUnavailable = getString(R.string.There_is_already_co_browsing_in_progress)
        } else {
            // No known cause yet: the marker is cached and no dialog shows; event 531 later
            // retries through showCacheErrorTips.
            mCacheErrorTip = "error_tip_cb_share"
            return
        }
        // Clearing the marker once a dialog is shown stops a later 531 event from showing it
        // again.
        mCacheErrorTip = ""
        val builder = ConfirmDialog.ConfirmDialogBuilder(hostActivity)
        builder.setMessage(strUnavailable)
        builder.setPositiveButton(R.string.OK, this)
        showDialog(builder.build(), "start_co_browsing_warning_dlg")
    }

    @Subscribe
    fun onSubscribeEvent(evt: EventBusHelper.QuadEvent) {
        val code = evt.type
        Log.d(TAG, "StartCoBrowseFragment onSubscribeEvent = {}", code)
        when (code) {
            // Event 529 closes the screen with RESULT_CANCELED, but only in open_url mode.
            529 -> {
                if (openUrl) {
                    val activity = hostActivity
                    if (activity != null) {
                        activity.setResult(Activity.RESULT_CANCELED)
                        activity.finish()
                    }
                }
            }
            531 -> showCacheErrorTips()
        }
    }

    private fun showCacheErrorTips() {
        Log.d(TAG, "showCacheErrorTips mCacheErrorTip = {}", mCacheErrorTip)
        // Retries only when showUnavailableDialog left its marker.
        if (TextUtils.equals(mCacheErrorTip, "error_tip_cb_share"))
            showUnavailableDialog()
    }

    companion object {

        private val TAG = StartCoBrowseFragment::class.java.simpleName
    }
}
