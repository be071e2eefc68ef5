package app.link.core;

import android.net.Uri;

import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.core.BelrazoCore;

/**
 * The base of the link handlers that MoxoSchemeActivity picks by a link's path. A handler checks
 * the link (isValid), then handles it (handleLink) and reports to its LinkCallback.
 */
public abstract class LinkHandler {
    protected final Uri uri;

    public LinkHandler(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public abstract void handleLink();

    public abstract boolean isValid();

    /** An async handler is run after the caller's own step returns. */
    public boolean isAsync() {
        return false;
    }

    /** Whether the link needs a logged-in session. */
    public boolean requiresSession() {
        return false;
    }

    public interface LinkCallback {
        /** Shows a closing notice, then closes the link screen. */
        void onDialogDone();

        /** The link is handled (or its flow ends): closes the link screen. */
        void onClose();

        void onInvalidLink();

        void showProgress();

        void hideProgress();
    }

    /** Finds the portal (org) that serves the link's host. */
    public static void resolve(Uri uri, Callback<OrgEntity> callback) {
        BelrazoCore.getInstance().getOrgManager().fetchOrg(uri.getHost(), callback);
    }
}
