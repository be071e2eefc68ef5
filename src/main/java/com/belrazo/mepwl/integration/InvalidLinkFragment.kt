/*
 * Shows the screen for a link that could not be used. Back navigation on the toolbar finishes the
 * host activity. The button opens an email composer addressed to the current account's support
 * address. Listeners are attached in onViewCreated as method references, after the layout from
 * onCreateView exists.
 */
package com.belrazo.mepwl.integration

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.belrazo.binder.ui.util.FragmentLauncher
import com.belrazo.binder.model.interactor.SessionManager
import com.belrazo.mepwl.R

class InvalidLinkFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_invalid_link, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.invalid_link_toolbar).apply {
            setNavigationOnClickListener(::onNavigateBack)
        }
        view.findViewById<Button>(R.id.invalid_link_button)
                .setOnClickListener(::onContactSupport)
    }

    private fun onNavigateBack(view: View) {
        activity?.finish()
    }

    private fun onContactSupport(view: View) {
        // A detached fragment has no activity, so the click is ignored.
        val activity = activity ?: return
        val supportEmail = SessionManager.getInstance().account.supportEmail
        // A null or empty support address leaves the button with no effect.
        if (TextUtils.isEmpty(supportEmail)) {
            return
        }
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            // ACTION_SENDTO with a mailto: URI limits choices to email apps and fills in the
            // recipient.
            data = Uri.parse("mailto:$supportEmail")
        }
        // startActivity runs only when canHandleIntent reports a handler, so a device with no
        // email app does nothing.
        if (FragmentLauncher.canHandleIntent(activity, intent)) {
            startActivity(intent)
        }
    }
}
