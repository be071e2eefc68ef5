// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk;

public interface ScreenShare extends ComponentProvider {
    interface Listener {
        void onScreenShareStopped(ScreenShare screenShare);

        void onScreenShareDisconnected(ScreenShare screenShare, MeetError error);
    }

    /** Leaves the screen share on this side. */
    void stop(CompletionCallback<Void> callback);

    /** Ends the screen share for everyone (host only). */
    void forceStop(CompletionCallback<Void> callback);
}
