// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk;

import android.app.Application;

/** A live meet session, as its listeners see it. */
public abstract class LiveSession {
    public enum SessionStatus {
        Connecting,
        Connected,
        Reconnecting,
        Ended
    }

    public interface EventListener {
        void onComponentStarted(LiveSession session, MeetComponent.Type type);

        void onSessionStartReconnecting(LiveSession session);

        void onComponentStopped(LiveSession session, MeetComponent.Type type);

        void onRosterEnter(LiveSession session, Participant roster);

        void onSessionStatusChanged(LiveSession session, SessionStatus status);

        void onRosterLeave(LiveSession session, Participant roster);

        void onRosterUpdate(LiveSession session, Participant roster);

        void onSessionReconnectFailed(LiveSession session);

        void onNetworkStatusChanged(boolean status);

        void onSessionReconnected(LiveSession session);

        void onSessionEnded(LiveSession session);
    }

    private static Application application;

    /** Sets up the engine for the app; sessions render and route audio through its context. */
    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
