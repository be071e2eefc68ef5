// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk.video;

import android.view.View;

import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.error.MeetErrors;

/** The video of a session as joined by this device, rendered into the view it was joined with. */
public class VideoProvider {
    /** The capture source of my video. */
    public enum Camera {
        Front,
        Back
    }

    /** Tells the session when this device leaves video, or turns its camera on or off. */
    public interface Owner {
        void onVideoLeft(VideoProvider provider);

        void onCameraChanged(VideoProvider provider, boolean on);
    }

    /** My own video: off, or on with a capture source. */
    public class LocalVideo {
        public void turnOn(Camera source, CompletionCallback<Void> callback) {
            if (left) {
                fail(callback);
                return;
            }
            camera = source == null ? Camera.Front : source;
            cameraOn = true;
            if (owner != null) {
                owner.onCameraChanged(VideoProvider.this, true);
            }
            if (callback != null) {
                callback.onCompleted(null);
            }
        }

        public void turnOff(CompletionCallback<Void> callback) {
            if (left) {
                fail(callback);
                return;
            }
            cameraOn = false;
            if (owner != null) {
                owner.onCameraChanged(VideoProvider.this, false);
            }
            if (callback != null) {
                callback.onCompleted(null);
            }
        }

        public boolean isOn() {
            return cameraOn;
        }
    }

    /** The layout of my video: the source it shows. */
    public class LayoutInfo {
        public Camera getMode() {
            return camera;
        }
    }

    private final Owner owner;
    private final View view;
    private final LocalVideo localVideo = new LocalVideo();
    private final LayoutInfo layoutInfo = new LayoutInfo();
    private Camera camera = Camera.Front;
    private boolean cameraOn;
    private boolean left;

    public VideoProvider(Owner owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public LocalVideo getLocalVideo() {
        return localVideo;
    }

    public LayoutInfo getLayoutInfo() {
        return layoutInfo;
    }

    public void leave(CompletionCallback<Void> callback) {
        if (left) {
            fail(callback);
            return;
        }
        left = true;
        cameraOn = false;
        if (owner != null) {
            owner.onVideoLeft(this);
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public boolean isLeft() {
        return left;
    }

    private static void fail(CompletionCallback<Void> callback) {
        if (callback != null) {
            callback.onFailed(MeetErrors.create(1296, "video not joined"));
        }
    }
}
