package com.belrazo.binder.model.entity;

import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.Telephony;

/**
 * One entry of a live meet's roster: item mId of the meet's session board, as the meet session
 * hands it out. Its audio is joined by VoIP, by telephone, or both.
 */
public class CoBrowseTab extends Assignee implements Participant {

    /** Where the participant stands in the meet. */
    public enum State {
        INVITED,
        JOINED,
        LEFT
    }

    @Override
    public String getParticipantId() {
        return getId();
    }

    public State getState() {
        String state = getString("state");
        return state == null ? State.INVITED : State.valueOf(state);
    }

    @Override
    public AudioStatus getAudioStatus() {
        String status = getString("audio_status");
        return status == null ? AudioStatus.None : AudioStatus.valueOf(status);
    }

    @Override
    public Telephony.TelephonyStatus getTelephonyStatus() {
        String status = getString("telephony_status");
        return status == null ? Telephony.TelephonyStatus.None : Telephony.TelephonyStatus.valueOf(status);
    }

    /** Whether the participant's audio has been reported at all, joined or not. */
    public boolean isAudioStatusKnown() {
        return isVoipJoined() || isTelephonyJoined() || getString("audio_status") != null;
    }

    public boolean isVoipJoined() {
        return getAudioStatus() != AudioStatus.None;
    }

    public boolean isVoipMuted() {
        return getAudioStatus() == AudioStatus.Mute;
    }

    public boolean isTelephonyJoined() {
        return getTelephonyStatus() == Telephony.TelephonyStatus.Joined;
    }

    public boolean isTelephonyMuted() {
        return getBoolean("telephony_muted");
    }

    /** The meet lets participants join before its host. */
    public boolean isJbhMeet() {
        return getBoolean("is_jbh_meet");
    }

    /** The participant is the meet room itself rather than a person. */
    public boolean isMeet() {
        return getBoolean("is_meet");
    }

    /** Another participant, in the meet with me now. */
    public boolean isConversation() {
        return !isMyself() && getState() == State.JOINED;
    }

    /** The participant stands in for the room's expert, so the room need not wait for its host. */
    public boolean isExpertAlternate() {
        return getBoolean("is_expert_alternate");
    }

    /** The participant holds the meet's host role. */
    public boolean isHost() {
        return getBoolean("is_host");
    }

    /** The participant presents in the meet. */
    public boolean isPresenter() {
        return getBoolean("is_presenter");
    }

    /** Where the participant's invitation stands. */
    public enum Status {
        WAIT_FOR_RESPONSE,
        NO_RESPONSE,
        JOINED,
        LEFT
    }

    /** The reported status, else the one that the participant's state implies. */
    public Status getStatus() {
        String status = getString("status");
        if (status != null) {
            return Status.valueOf(status);
        }
        State state = getState();
        return state == State.JOINED ? Status.JOINED : state == State.LEFT ? Status.LEFT : Status.WAIT_FOR_RESPONSE;
    }

    public boolean isJoined() {
        return getState() == State.JOINED;
    }

    /** The participant joined as a guest, without an account. */
    public boolean isGuest() {
        return getBoolean("is_guest");
    }

    /** The participant's kind, as the member record holds it (member_type). */
    public int getType() {
        return getMemberType();
    }

    public String getRosterId() {
        return getParticipantId();
    }

    /** The participant broadcasts the meet: its host. */
    public boolean isBroadcaster() {
        return isHost();
    }

    /** The participant may draw on a shared screen: the host, the presenter, or anyone the org lets. */
    public boolean canAnnotate() {
        return isHost() || isPresenter()
                || com.belrazo.core.BelrazoCore.getInstance().getOrgManager().getOrg().isAttendeeAnnotateEnabled();
    }

    @Override
    public VideoStatus getVideoStatus() {
        String status = getString("video_status");
        return status == null ? VideoStatus.None : VideoStatus.valueOf(status);
    }
}
