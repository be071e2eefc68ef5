package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * One binder loaded and kept up to date: its members and signature files. What happens to it goes
 * to the listener set with any of the setters, through {@link SignatureUpdateListener}.
 */
public interface BinderInteractor {

    /**
     * Hears a binder load, its members change and its signature files change. Each screen
     * overrides the calls it needs; a load reports success under each of the names the screens
     * use (onBinderLoaded, onBinderLoadSuccess, onBinderUpToDate, onUpdateFinished, ...).
     */
    abstract class SignatureUpdateListener {
        protected static final String TAG = "BinderInteractor";

        public void onBinderLoaded() {
        }

        public void onBinderLoaded(boolean success) {
        }

        public void onBinderLoadSuccess(boolean upToDate) {
        }

        public void onBinderUpToDate() {
        }

        public void onBinderUpToDate(boolean success) {
        }

        public void onBinderLoadFailed(int code, String message) {
        }

        public void onBinderLoadError(int code, String message) {
        }

        public void onBinderUpToDateFailed(int code, String message) {
        }

        public void onBinderError(int code, String message) {
        }

        public void onLoadError(int code, String message) {
        }

        public void onActorsUpdated(List<Actor> actors) {
        }

        public void onUpdateFinished(boolean success) {
        }

        public void onMembersAdded(List<Actor> members) {
        }

        public void onMembersUpdated(List<Actor> members) {
        }

        public void onMembersDeleted(List<Actor> members) {
        }

        public void onMembersChanged(List<Actor> members) {
        }

        public void onMemberListUpdated(List<Actor> members) {
        }

        public void onMembersReloaded() {
        }

        public void onMembersReloaded(List<Actor> members) {
        }

        public void onSignatureUpdated(boolean created) {
        }

        public void onSignatureChanged(boolean removed) {
        }

        public void onBinderUpdated(boolean isFavicon) {
        }

        public void onBinderDeleted() {
        }

        public void onUpdateError(int code, String message) {
        }

        public void onSyncError(int code, String message) {
        }

        public void onRsvpUpdated() {
        }

        public void onTeamFlagChanged(boolean enable) {
        }

        public void onTeamsCreated(List<Actor> teams) {
        }

        public void onTeamsUpdated(List<Actor> teams) {
        }

        public void onTeamsDeleted(List<Actor> teams) {
        }

        public void onTeamsCleared() {
        }

        public void onTeamsReloaded() {
        }
    }

    /** The time zone a binder keeps its dates in. */
    class BinderTimezone {
        private final String id;

        public BinderTimezone(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /** Hears a binder and its members, as the assignee list does. */
    interface Callback {
        void onBinderLoaded(boolean success);

        void onBinderLoadFailed(int code, String reason);

        void onBinderUpdateFailed(int code, String reason);

        void onBinderUpdated();

        void onBinderThumbnailUpdated();

        void onBinderCoverUpdated();

        void onBinderArchived();

        void onBinderDeleted();

        void onBinderRenamed();

        void onTimezoneChanged(BinderTimezone timezone);

        void onMembersAdded(List<Actor> members);

        void onMembersUpdated(List<Actor> members);

        void onMembersLoadFailed(int code, String reason);

        void onTeamsUpdated(List<Actor> teams);

        void onMemberInvited(Actor invitee, long feedId);
    }

    void setListener(SignatureUpdateListener listener);

    void setSignatureUpdateListener(SignatureUpdateListener listener);

    /** The listener to hear the next load finish; null clears it once that has happened. */
    void setCompletionCallback(SignatureUpdateListener listener);

    void loadBinder(String binderId, com.belrazo.binder.model.interactor.Callback<Void> callback);

    void loadBinder(UserBinder userBinder, com.belrazo.binder.model.interactor.Callback<Void> callback);

    /** Loads the binder and keeps hearing its signature files. */
    void subscribe(String binderId, com.belrazo.binder.model.interactor.Callback<Void> callback);

    /** As subscribe. */
    void init(String binderId, com.belrazo.binder.model.interactor.Callback<Void> callback);

    /** The binder's members as last loaded. */
    List<Actor> getMembers();

    /**
     * The file, signature file or to-do ("file", "signature", "todo") of the loaded binder that
     * has the given number; an error when the binder holds none.
     */
    void queryEntity(String entityType, long entityNumber, com.belrazo.binder.model.interactor.Callback<Entity> callback);

    void cleanup();

    /** Whether the loaded meet binder is recorded from its start. */
    boolean isAutoRecordEnabled();

    /** Sets the loaded binder's meet settings, tags by name (such as MEET_WITHOUT_VIDEO = "1"). */
    void updateMeetSettings(java.util.Map<String, String> settings, com.belrazo.binder.model.interactor.Callback<Void> callback);
    /** Hears the binder's member list change and its teams come and go. */
    interface MembersListener {
        void onMembersChanged(List<Actor> members);

        void onTeamsRemoved(List<Actor> teams);

        void onTeamsAdded(List<Actor> teams);
    }

    /** Binds to the binder and loads it after the caller's current step, as an answer from the server comes. */
    void initialize(UserBinder binder, com.belrazo.binder.model.interactor.Callback<Void> callback);

    void setMembersListener(MembersListener listener);

    /** The binder's members, read again (all of them, or only the joined ones). */
    void fetchMembers(boolean all, com.belrazo.binder.model.interactor.Callback<List<Actor>> callback);

    /** The binder's members as last loaded. */
    void fetchCachedMembers(boolean all, com.belrazo.binder.model.interactor.Callback<List<Actor>> callback);

    /** The teams added to the binder as a whole. */
    void subscribeTeams(com.belrazo.binder.model.interactor.Callback<List<Actor>> callback);

    void removeMember(Actor member, com.belrazo.binder.model.interactor.Callback<Void> callback);

    /** Makes the member the binder's owner. */
    void updateMember(Actor member, com.belrazo.binder.model.interactor.Callback<Void> callback);

    /** The capabilities of the binder's owner (has_board_owner_delegate ...). */
    void fetchOwnerCap(com.belrazo.binder.model.interactor.Callback<java.util.Map<String, Object>> callback);

    /** The loaded binder. */
    com.belrazo.binder.model.entity.BinderInfo getBinder();

    /** The meet members' answers to its invitation (RSVP status by user id), read from the server. */
    void loadRsvpStatus(UserBinder meet, List<String> userIds, boolean refresh,
                        com.belrazo.binder.model.interactor.Callback<java.util.Map<String, Integer>> callback);

    /** Adds the invitees to the loaded binder with the access type; message, inviteDirectly and silent are the invitation's options. */
    void inviteMembers(com.belrazo.binder.model.vo.InviteesVO invitees, int type, String message, boolean inviteDirectly,
                       boolean silent, com.belrazo.binder.model.interactor.Callback<Void> callback);
}
