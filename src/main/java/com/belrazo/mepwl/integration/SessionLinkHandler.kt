/*
 * Handles meeting links. isValid requires a join or view action and a non-empty sessioncode, and
 * handleLink opens the join-meet screen with that code, then closes.
 */
package com.belrazo.mepwl.integration

import app.link.core.LinkHandler
import android.net.Uri
import android.text.TextUtils

class SessionLinkHandler(uri: Uri, private val callback: LinkHandler.LinkCallback) : LinkHandler(uri) {

    override fun handleLink() {
        val sessionCode = uri.getQueryParameter("sessioncode")
        // The !! relies on isValid having confirmed that sessioncode is non-empty.
        MoxoSchemeActivity.openJoinMeet(uri, sessionCode!!)
        callback.onClose()
    }

    override fun isValid(): Boolean {
        val action = uri.getQueryParameter("action")
        // "join" must match exactly, but "view" ignores case, so "VIEW" passes and "JOIN" fails.
        if ("join" != action &&
                !"view".equals(action, ignoreCase = true)) {
            return false
        }
        val sessionCode = uri.getQueryParameter("sessioncode")
        return !TextUtils.isEmpty(sessionCode)
    }

    override fun requiresSession(): Boolean {
        return true
    }

    companion object {
        @Suppress("unused")
        private val TAG = SessionLinkHandler::class.java.simpleName
    }
}
