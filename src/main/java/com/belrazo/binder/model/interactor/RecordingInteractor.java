package com.belrazo.binder.model.interactor;

/**
 * The cloud recording of a running meet, as the meet session hands it out.
 */
public interface RecordingInteractor {
    void stopRecording(Callback<Void> callback);
}
