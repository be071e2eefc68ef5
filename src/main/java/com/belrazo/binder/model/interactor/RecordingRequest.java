package com.belrazo.binder.model.interactor;

/**
 * Asks for the public view URL of a meet's recording; the answer goes to the callback.
 */
public class RecordingRequest {
    public final Callback<String> callback;

    public RecordingRequest(Callback<String> callback) {
        this.callback = callback;
    }
}
