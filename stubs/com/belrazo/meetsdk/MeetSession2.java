// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk;

/** A file-presenting session of a meet. */
public interface MeetSession2 extends ComponentProvider {
    interface Listener {
        void onClosed(MeetSession2 session);

        void onRenderImageError();
    }

    AnnotationController getAnnotationController();

    /** Deletes the page that is being presented; the result tells whether one was deleted. */
    void deleteFile(CompletionCallback<Boolean> callback);
}
