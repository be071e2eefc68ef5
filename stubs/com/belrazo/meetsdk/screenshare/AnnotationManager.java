// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk.screenshare;

import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.MeetComponent;
import com.belrazo.meetsdk.ScreenShare;
import com.belrazo.meetsdk.screen.AnnotationDrawer;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen share of a session, and its annotation layer. The session ends it through
 * {@link #end(boolean)}, which tells the listeners.
 */
public class AnnotationManager implements ScreenShare {
    public interface Listener {
        void onPaused(ScreenShare screenShare);

        void onReconnecting(ScreenShare screenShare);

        void onResumed(ScreenShare screenShare);

        void onStateChanged(ScreenShare screenShare);
    }

    /** Tells the session that a share has ended. */
    public interface Owner {
        void onShareEnded(AnnotationManager share, boolean forEveryone);
    }

    private final Owner owner;
    private final ScreenShare.Listener shareListener;
    private final List<Listener> listeners = new ArrayList<>();
    private final AnnotationDrawer drawer = new AnnotationDrawer();
    private Listener screenShareListener;
    private List<String> floatViewClassNames = new ArrayList<>();
    private boolean paused;
    private boolean ended;

    public AnnotationManager(Owner owner, ScreenShare.Listener shareListener) {
        this.owner = owner;
        this.shareListener = shareListener;
    }

    @Override
    public MeetComponent.Type getComponentType() {
        return MeetComponent.Type.ScreenShare;
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setScreenShareListener(Listener listener) {
        screenShareListener = listener;
    }

    public void setFloatViewClassNames(List<String> names) {
        floatViewClassNames = names == null ? new ArrayList<String>() : names;
    }

    public List<String> getFloatViewClassNames() {
        return floatViewClassNames;
    }

    /** The drawing layer over the shared screen. */
    public AnnotationDrawer getDrawer() {
        return drawer;
    }

    /** Ready to be annotated: running and not paused. */
    public boolean isReady() {
        return !ended && !paused;
    }

    public boolean isPaused() {
        return paused;
    }

    /** Pauses or resumes the shared screen, and tells the listeners. */
    public void setPaused(boolean paused) {
        if (ended || this.paused == paused) {
            return;
        }
        this.paused = paused;
        for (Listener l : allListeners()) {
            if (paused) {
                l.onPaused(this);
            } else {
                l.onResumed(this);
            }
            l.onStateChanged(this);
        }
    }

    @Override
    public void stop(CompletionCallback<Void> callback) {
        finish(false, callback);
    }

    @Override
    public void forceStop(CompletionCallback<Void> callback) {
        finish(true, callback);
    }

    private void finish(boolean forEveryone, CompletionCallback<Void> callback) {
        if (ended) {
            if (callback != null) {
                callback.onFailed(com.belrazo.meetsdk.error.MeetErrors.create(260, "screen share already ended"));
            }
            return;
        }
        end(forEveryone);
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /** Ends the share; the share listener hears that it stopped. */
    public void end(boolean forEveryone) {
        if (ended) {
            return;
        }
        ended = true;
        if (owner != null) {
            owner.onShareEnded(this, forEveryone);
        }
        if (shareListener != null) {
            shareListener.onScreenShareStopped(this);
        }
    }

    public boolean isEnded() {
        return ended;
    }

    private List<Listener> allListeners() {
        List<Listener> all = new ArrayList<>(listeners);
        if (screenShareListener != null && !all.contains(screenShareListener)) {
            all.add(screenShareListener);
        }
        return all;
    }

    /** Hears what the annotation toolbar can do now. */
    public interface ToolbarStateListener {
        void onToolbarStateChanged(boolean canUndo, boolean canRedo, boolean attachmentEnable);
    }

    private final List<ToolbarStateListener> toolbarListeners = new ArrayList<>();

    public void addListener(ToolbarStateListener listener) {
        if (listener != null && !toolbarListeners.contains(listener)) {
            toolbarListeners.add(listener);
        }
    }

    public void removeListener(ToolbarStateListener listener) {
        toolbarListeners.remove(listener);
    }

    /** Tells the toolbar listeners whether undo and redo are possible and the share is ready. */
    public void refreshState() {
        for (ToolbarStateListener l : new ArrayList<>(toolbarListeners)) {
            l.onToolbarStateChanged(drawer.canUndo(), drawer.canRedo(), isReady());
        }
    }
}
