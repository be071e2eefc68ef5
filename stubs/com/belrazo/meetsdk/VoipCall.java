// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The VoIP audio of a session, as joined by this device. */
public class VoipCall implements AudioProvider {
    public interface Listener {
        void onParticipantsUpdated(VoipCall call, List<ParticipantState> list);

        void onAudioJoined(VoipCall call);

        void onSpeakersChanged(VoipCall call, List<Participant> list);

        void onAudioStateChanged(VoipCall call);

        void onAudioLeft(VoipCall call, MeetError error);
    }

    /** The audio state of one participant. */
    public static class ParticipantState {
        public final Participant participant;
        public final boolean muted;

        public ParticipantState(Participant participant, boolean muted) {
            this.participant = participant;
            this.muted = muted;
        }
    }

    /** Tells the session about mute changes and the end of the call. */
    public interface Owner {
        void onMuteChanged(VoipCall call, boolean muted);

        void onLeft(VoipCall call);
    }

    private final Owner owner;
    private final Listener listener;
    private final Participant myself;
    private boolean muted;
    private boolean left;

    public VoipCall(Owner owner, Listener listener, Participant myself, boolean muted) {
        this.owner = owner;
        this.listener = listener;
        this.myself = myself;
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isLeft() {
        return left;
    }

    @Override
    public void mute(CompletionCallback<Void> callback) {
        setMuted(true, callback);
    }

    @Override
    public void unmute(CompletionCallback<Void> callback) {
        setMuted(false, callback);
    }

    private void setMuted(boolean muted, CompletionCallback<Void> callback) {
        if (left) {
            if (callback != null) {
                callback.onFailed(com.belrazo.meetsdk.error.MeetErrors.create(260, "audio already left"));
            }
            return;
        }
        if (this.muted != muted) {
            this.muted = muted;
            if (owner != null) {
                owner.onMuteChanged(this, muted);
            }
            if (listener != null) {
                listener.onAudioStateChanged(this);
                List<ParticipantState> states = new ArrayList<>();
                states.add(new ParticipantState(myself, muted));
                listener.onParticipantsUpdated(this, states);
            }
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /** Reports who is speaking now. */
    public void setSpeakers(List<Participant> speakers) {
        if (!left && listener != null) {
            listener.onSpeakersChanged(this, speakers == null
                    ? Collections.<Participant>emptyList() : new ArrayList<>(speakers));
        }
    }

    @Override
    public void leave(CompletionCallback<Void> callback) {
        end(null);
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /** Ends the call; the listener hears it with the given error (null for a plain leave). */
    public void end(MeetError error) {
        if (left) {
            return;
        }
        left = true;
        if (owner != null) {
            owner.onLeft(this);
        }
        if (listener != null) {
            listener.onAudioLeft(this, error);
        }
    }

    void joined() {
        if (listener != null) {
            listener.onAudioJoined(this);
        }
    }

    /** Called by the session once the call is set up. */
    public static void notifyJoined(VoipCall call) {
        call.joined();
    }
}
