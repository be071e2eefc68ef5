// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk.session;

import com.belrazo.meetsdk.LiveSession;

public final class SessionMonitor {
    private SessionMonitor() {
    }

    /** Hears how long the session has run, and when it has run out of time. */
    public interface ExpirationListener {
        void onSessionExpired(LiveSession session);

        void onSessionTimeElapsed(LiveSession session, long elapsed);

        void onSessionUpToDate(LiveSession session);
    }

    /** Hears host and presenter changes. */
    public interface RoleListener {
        void onPresenterChanged();

        void onHostChanged();
    }
}
