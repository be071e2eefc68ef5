// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk;

/** The joined audio of a session. */
public interface AudioProvider {
    void leave(CompletionCallback<Void> callback);

    void mute(CompletionCallback<Void> callback);

    void unmute(CompletionCallback<Void> callback);
}
