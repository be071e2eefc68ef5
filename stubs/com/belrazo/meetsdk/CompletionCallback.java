// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk;

public interface CompletionCallback<T> {
    void onCompleted(T result);

    void onFailed(MeetError error);
}
